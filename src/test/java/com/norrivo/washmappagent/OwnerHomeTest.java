/*
 * Checks the owner's home screen after an owner signs in. The drawer header shows the company, the
 * agent list shows three seeded agents with their state, and the subscription list shows one
 * purchase. Rows are read from RecyclerView children, so each helper measures and lays out first
 * to bind them. Activating or deactivating an agent reloads the list. The tests wait until the
 * changed state shows and the list still holds three rows, which also catches duplicates from
 * overlapping reloads. Menu items and buySubscription are called directly on the activity.
 */
package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.a1985.washmappuilibrary.NorrivoRowView;
import com.google.android.material.navigation.NavigationView;
import com.norrivo.washmappagent.auth.OwnerSubscribeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The owner's home: profile in the drawer, agents with activate and deactivate, subscriptions, buy, renew, menu. */
public class OwnerHomeTest extends AppTest {

    /**
     * Returns only after both lists hold their seeded counts: three agents and one subscription.
     */
    private OwnerMainActivity home() throws Exception {
        ownerSignedIn();
        OwnerMainActivity home = Robolectric.buildActivity(OwnerMainActivity.class).setup().get();
        waitFor("the agents and subscriptions", () -> rows(home, R.id.owner_agent_list) == 3 && rows(home, R.id.subscription_list) == 1);
        return home;
    }

    /**
     * Lays the list out in a 1080 by 3000 box so rows bind, then returns the adapter's count,
     * which can be larger than the number of rows laid out.
     */
    private static int rows(OwnerMainActivity home, int list) {
        RecyclerView view = home.findViewById(list);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 3000);
        return view.getAdapter().getItemCount();
    }

    private static NorrivoRowView agentRow(OwnerMainActivity home, String name) {
        rows(home, R.id.owner_agent_list);
        RecyclerView list = home.findViewById(R.id.owner_agent_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row view is itself the view holder, so the holder of each attached child is
            // matched by its name text.
            NorrivoRowView row = (NorrivoRowView) list.getChildViewHolder(list.getChildAt(i));
            if (row.upperText.getText().toString().equals(name)) return row;
        }
        // Null when no laid-out row has that name, as before the list loads.
        return null;
    }

    /** The state an agent's row shows, once the list has it. */
    private static String state(OwnerMainActivity home, String name) {
        NorrivoRowView row = agentRow(home, name);
        // lowerText2 holds the agent's state, such as "Activated" or "Deactivated".
        return row == null ? null : row.lowerText2.getText().toString();
    }

    @Test
    public void homeShowsTheCompanyItsAgentsAndSubscriptions() throws Exception {
        OwnerMainActivity home = home();
        assertEquals("Sparkle Wash Co", ((TextView) home.findViewById(R.id.nav_title)).getText().toString());
        assertEquals("owner@sparkle.test", ((TextView) home.findViewById(R.id.nav_desc)).getText().toString());
        NorrivoRowView cy = agentRow(home, "Cy Okafor");
        assertEquals("Deactivated", cy.lowerText2.getText().toString());
        assertEquals("+15555550103", cy.upperText2.getText().toString());
        RecyclerView subscriptions = home.findViewById(R.id.subscription_list);
        TransactionHolder bought = (TransactionHolder) subscriptions.findViewHolderForAdapterPosition(0);
        assertEquals("FOR 2 AGENTS", bought.productLabel.getText().toString());
        assertEquals("USD 9.98", bought.productPrice.getText().toString());
        // The no-subscription message stays hidden while a subscription is listed.
        assertEquals(View.GONE, home.findViewById(R.id.no_sub_message).getVisibility());
    }

    /** Each change reloads the agents; the test waits for the reload, and for each agent once. */
    private static void reloaded(OwnerMainActivity home, String name, String state) {
        // The row count check also fails if a reload added an agent twice.
        settle();
        waitFor(name + " " + state, () -> state.equals(state(home, name)) && rows(home, R.id.owner_agent_list) == 3);
    }

    @Test
    public void activationPastTheLimitIsRefusedAndDeactivationFreesAPlace() throws Exception {
        OwnerMainActivity home = home();
        // Two taps before the first reload lands still show each agent once.
        agentRow(home, "Cy Okafor").editButton.performClick();
        agentRow(home, "Cy Okafor").editButton.performClick();
        waitFor("the refusal", () -> "Could not activate agent. Do you have enough agent subscriptions?".equals(ShadowToast.getTextOfLatestToast()));
        reloaded(home, "Cy Okafor", "Deactivated");

        // Deactivating this agent frees one of the two places, so the next activation succeeds.
        agentRow(home, "Bo Chen").deleteButton.performClick();
        reloaded(home, "Bo Chen", "Deactivated");
        agentRow(home, "Cy Okafor").editButton.performClick();
        reloaded(home, "Cy Okafor", "Activated");
        // The server record must show agent 3 active, not just the row.
        assertTrue(server.record("agents", 3).getBoolean("active"));
    }

    @Test
    public void renewBuysTheAgentsBeyondTheLimitAndBuyOpensTheSubscription() throws Exception {
        OwnerMainActivity home = home();
        assertEquals(View.VISIBLE, home.findViewById(R.id.renew_agent_button).getVisibility());
        click(home, R.id.renew_agent_button);
        RenewSubscriptionActivity renew = open(RenewSubscriptionActivity.class);
        // Three agents and a subscription for two leave 1 to buy, and that number is prefilled in
        // the amount field.
        assertEquals("1", ((EditText) renew.findViewById(R.id.payment_agent_amt)).getText().toString());

        // Called as the button's handler would be, with no view.
        home.buySubscription(null);
        assertNotNull(nextStarted(OwnerSubscribeActivity.class));
    }

    @Test
    public void menuOpensAccountAgentsHelpAndSubscriptions() throws Exception {
        OwnerMainActivity home = home();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Menu items are passed to the handler directly rather than tapped in the drawer.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.my_account));
        assertNotNull(nextStarted(OwnerSettings.class));
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.my_agents));
        assertNotNull(nextStarted(AgentListActivity.class));
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.help_menu));
        assertNotNull(nextStarted(HelpActivity.class));
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.new_subscription));
        // The new subscription item opens the owner home screen again.
        assertNotNull(nextStarted(OwnerMainActivity.class));
    }
}
