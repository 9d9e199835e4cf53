/*
 * Drives OwnerSubscribeActivity with a signed-in owner. Each test types an agent count and presses
 * buy, then checks the toast, the next started activity and the company's agent_limit on the
 * server. Billing answers unpaid unless a test opens PaidStore, and closeStore() resets the store
 * after every test so a paid store never carries into the next one.
 */
package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.norrivo.washmappagent.auth.OwnerSubscribeActivity;
import com.norrivo.washmappagent.payutil.PaidStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Buying agents: the number's checks, billing that answers unpaid, and a purchase in a paid store. */
public class SubscribeTest extends AppTest {

    @After
    public void closeStore() {
        // JUnit runs @After methods after each test, failed ones included, so the store is closed
        // even when an assertion throws.
        PaidStore.close();
    }

    private OwnerSubscribeActivity subscribe() throws Exception {
        ownerSignedIn();
        return Robolectric.buildActivity(OwnerSubscribeActivity.class).setup().get();
    }

    /**
     * The count is typed as text, so a word such as two reaches the screen's own checks.
     */
    private static void buy(OwnerSubscribeActivity subscribe, String agents) {
        ((EditText) subscribe.findViewById(R.id.payment_agent_amt)).setText(agents);
        click(subscribe, R.id.payment_buy_sub);
    }

    @Test
    public void theNumberOfAgentsMustBeFromOneToTen() throws Exception {
        OwnerSubscribeActivity subscribe = subscribe();
        // 0 and two both get the range message, while 11 gets its own message about the ten-agent
        // maximum.
        buy(subscribe, "0");
        assertEquals("Please enter a valid number between 1 and 10", ShadowToast.getTextOfLatestToast());
        buy(subscribe, "11");
        assertEquals("You cannot purchase more than 10 agents", ShadowToast.getTextOfLatestToast());
        buy(subscribe, "two");
        assertEquals("Please enter a valid number between 1 and 10", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidBillingBuysNothing() throws Exception {
        OwnerSubscribeActivity subscribe = subscribe();
        // Products and billing set-up answer first, as they do before a user types.
        settle();
        buy(subscribe, "3");
        settle();
        // Nothing is started and the limit stays at 2, its value before the attempt.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, server.record("companies", 1).getInt("agent_limit"));
    }

    @Test
    public void aPurchaseInAPaidStoreIsReportedAndRaisesTheLimit() throws Exception {
        PaidStore.open();
        OwnerSubscribeActivity subscribe = subscribe();
        settle();
        buy(subscribe, "3");
        assertNotNull(nextStarted(OwnerMainActivity.class));
        // The limit rises from 2 to 5, by the three agents bought.
        assertEquals(5, server.record("companies", 1).getInt("agent_limit"));
        // getJSONObject(1) takes the second transaction in the list, where the purchase just made
        // is expected.
        JSONObject bought = get("api/v1/company/me/transaction", ownerSignedIn()).getJSONArray("transactions").getJSONObject(1);
        assertEquals("norrivo_agents_3", bought.getString("product_identifier"));
        // 14.97 is 3 × 4.99, the price PaidStore gives a pack of three agents.
        assertEquals("14.97", bought.getString("product_price"));
        assertEquals("USD", bought.getString("product_price_locale"));
    }
}
