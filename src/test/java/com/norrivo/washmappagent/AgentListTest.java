/*
 * Drives AgentListActivity as a signed-in owner against the backend. It checks the allowed and
 * active counters, the activate switch against the subscription limit, and adding then editing an
 * agent through their own screens. It also checks deletion behind a confirmation dialog and the
 * empty state that offers only buying. The rows helper forces a 720 by 1280 pixel measure and
 * layout so the RecyclerView creates its row views before they are counted or searched; the list
 * and row helpers build on it. Effects of each action are checked in the server's records as well
 * as on screen.
 */
package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.a1985.washmappuilibrary.NorrivoRowView;
import com.norrivo.washmappagent.auth.OwnerSubscribeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The owner's agent list: counts, the activate switch, add, edit, delete, and the empty state. */
public class AgentListTest extends AppTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the laid-out row count equals agents. getChildCount counts only laid-out
     * children, so this holds only while every row fits in the 1280-pixel height.
     */
    private AgentListActivity list(int agents) {
        AgentListActivity list = Robolectric.buildActivity(AgentListActivity.class).setup().get();
        waitFor(agents + " agents", () -> rows(list) == agents);
        return list;
    }

    /**
     * Returns -1 before the adapter is set, so waiting for 0 agents cannot pass before the list
     * has loaded.
     */
    private static int rows(AgentListActivity list) {
        RecyclerView view = list.findViewById(R.id.vehicle_recycler);
        if (view.getAdapter() == null) return -1;
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        return view.getChildCount();
    }

    /**
     * Lays the list out first so the children are current, then matches a row by its upper text.
     * It returns null when no shown row has that name.
     */
    private static NorrivoRowView row(AgentListActivity list, String name) {
        rows(list);
        RecyclerView view = list.findViewById(R.id.vehicle_recycler);
        for (int i = 0; i < view.getChildCount(); i++) {
            NorrivoRowView row = (NorrivoRowView) view.getChildViewHolder(view.getChildAt(i));
            if (row.upperText.getText().toString().equals(name)) return row;
        }
        return null;
    }

    @Test
    public void theSwitchActivatesWithinTheLimitOnly() throws Exception {
        ownerSignedIn();
        AgentListActivity list = list(3);
        // Two agents may be active and two already are, so the third cannot be switched on.
        assertEquals("2", text(list, R.id.allowed_agents));
        assertEquals("2", text(list, R.id.active_agents));
        assertTrue(row(list, "Bo Chen").activateSwitch.isChecked());

        row(list, "Cy Okafor").activateSwitch.setChecked(true);
        waitFor("the refusal", () -> "Could not activate agent. Do you have enough agent subscriptions?".equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up again on every poll because the reload after the refusal may
        // replace the row views; the switch must end unchecked.
        waitFor("the reload", () -> row(list, "Cy Okafor") != null && !row(list, "Cy Okafor").activateSwitch.isChecked());

        // Switching an active agent off stays within the limit, so it succeeds: the counter drops
        // to 1 and the server's agents record 2 turns inactive.
        row(list, "Bo Chen").activateSwitch.setChecked(false);
        waitFor("one active agent", () -> "1".equals(text(list, R.id.active_agents)));
        assertFalse(server.record("agents", 2).getBoolean("active"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anAgentIsAddedThenEdited() throws Exception {
        ownerSignedIn();
        AgentListActivity list = list(3);
        click(list, R.id.add_vehicle_button);
        ShadowActivity.IntentForResult add = nextStartedForResult(list, CreateAgentActivity.class.getName());
        // The add screen must be started for a result with request code 4000.
        assertEquals(4000, add.requestCode);
        CreateAgentActivity create = Robolectric.buildActivity(CreateAgentActivity.class, add.intent).setup().get();
        ((EditText) create.findViewById(R.id.agent_name)).setText("Dee Park");
        ((EditText) create.findViewById(R.id.agent_email)).setText("dee.sparkle.test");
        ((EditText) create.findViewById(R.id.agent_phone)).setText("+15555550104");
        ((EditText) create.findViewById(R.id.agent_password)).setText("agent000");
        // An address without "@" is refused on the screen with a toast, before any request is
        // sent.
        click(create, R.id.agent_save_button);
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.agent_email)).setText("dee@sparkle.test");
        click(create, R.id.agent_save_button);
        // On a successful save the add screen finishes with RESULT_OK. The result is then
        // delivered to the list by hand, which is what makes the list reload.
        waitFor("the new agent", create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null);
        waitFor("the new agent in the list", () -> row(list, "Dee Park") != null);

        NorrivoRowView open = row(list, "Dee Park");
        // The selector button opens the row's edit and delete panel, and a new layout places its
        // buttons before their positions are read.
        open.itemView.findViewById(R.id.selector_button).performClick();
        rows(list);
        int[] listAt = new int[2], editAt = new int[2], deleteAt = new int[2];
        list.findViewById(R.id.vehicle_recycler).getLocationInWindow(listAt);
        open.editButton.getLocationInWindow(editAt);
        open.deleteButton.getLocationInWindow(deleteAt);
        // The edit button must start at or right of the list's left edge and have a width. The
        // delete button's right edge must not pass the list's 720-pixel width.
        assertTrue("the open panel lies within the list", editAt[0] >= listAt[0] && open.editButton.getWidth() > 0
                && deleteAt[0] + open.deleteButton.getWidth() <= listAt[0] + 720);
        open.editButton.performClick();
        ShadowActivity.IntentForResult edit = nextStartedForResult(list, EditAgentActivity.class.getName());
        EditAgentActivity editor = Robolectric.buildActivity(EditAgentActivity.class, edit.intent).setup().get();
        assertEquals("dee@sparkle.test", ((EditText) editor.findViewById(R.id.agent_email)).getText().toString());
        ((EditText) editor.findViewById(R.id.agent_name)).setText("Dee Park-Lee");
        click(editor, R.id.agent_save_button);
        waitFor("the update", editor::isFinishing);
        // The new agent is server record 100. Editing only the name must leave the stored password
        // as it was set at creation.
        assertEquals("Dee Park-Lee", server.record("agents", 100).getString("name"));
        assertEquals("agent000", server.record("agents", 100).getString("password"));
    }

    @Test
    public void deletingAsksFirstAndAnEmptyListOffersToBuy() throws Exception {
        // A fresh company with one agent is made through the backend instead of the seeded owner.
        // Its session is stored directly, so the list opens with no agents allowed.
        String token = post("api/v1/company/new", "name=Bubbles&email=hello%40bubbles.test&phone=%2B15555550111&password=bubbles1").getString("token");
        post("api/v1/company/me/agent/new", "name=Eve&email=eve%40bubbles.test&phone_number=%2B15555550105&password=agent000", token);
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("owner-session", token).commit();
        AgentListActivity list = list(1);

        // Delete does nothing until the confirmation dialog's positive button is clicked.
        row(list, "Eve").deleteButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the empty list", () -> list.findViewById(R.id.empty_vehicles_icon).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
        // The agent created above, record 101, must be gone from the server.
        assertNull(server.record("agents", 101));
        // With no agents allowed, only buying is offered.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.add_vehicle_button).getVisibility());
        click(list, R.id.agent_list_buy_sub);
        assertNotNull(nextStarted(OwnerSubscribeActivity.class));
    }
}
