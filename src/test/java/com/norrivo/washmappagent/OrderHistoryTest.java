/*
 * Checks the agent's order history screen against seeded orders. The today, week and month tabs
 * list one, two and three orders, and a card opens OrderDetailsActivity with that order's fields.
 * The filter screen writes the query it builds into the static OrderFilter.FILTER_STRING, and the
 * history screen then reads it. FILTER_STRING is static and survives between tests, so each test
 * first resets it to today's tab and signs an agent in. Cards are bound only once the RecyclerView
 * is measured and laid out, so counts are read after a forced layout.
 */
package com.norrivo.washmappagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The agent's order history: tabs, the date filter and the details of an order. */
public class OrderHistoryTest extends AppTest {

    @Before
    public void todayFirst() throws Exception {
        // FILTER_STRING is static, so a value left by an earlier test would otherwise change which
        // orders the screen asks for.
        OrderFilter.FILTER_STRING = "tab=today";
        agentSignedIn();
    }

    /**
     * Waits until the adapter holds the expected count, then lays the list out in a 1080 by 5000
     * box so the cards bind. It returns how many cards were laid out, which the tests compare with
     * that count.
     */
    private static int shownOrders(OrderHistoryActivity history, int expected) {
        RecyclerView list = history.findViewById(R.id.history_container);
        waitFor(expected + " orders", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == expected);
        // Lays the cards out, which binds each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildCount();
    }

    @Test
    @Config(shadows = KnownPlaces.class)
    public void tabsListTheOrdersOfTheirPeriodAndACardOpensItsDetails() {
        // The flag is static, so clearing it keeps a lookup from an earlier test from failing the
        // check below.
        KnownPlaces.askedOnTheMainThread = false;
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        assertEquals(1, shownOrders(history, 1));
        click(history, R.id.week_tab);
        // The second order's customer has no photo.
        assertEquals(2, shownOrders(history, 2));
        click(history, R.id.month_tab);
        assertEquals(3, shownOrders(history, 3));
        // Choosing the month tab must also leave the filter string set to that tab.
        assertEquals("tab=month", OrderFilter.FILTER_STRING);

        RecyclerView list = history.findViewById(R.id.history_container);
        // Position 0 has a holder only because shownOrders has just laid the list out.
        CardViewHolder first = (CardViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Honda Civic", first.cardview.middleMiddleText.getText().toString());
        assertEquals("$35.00", first.cardview.endText.getText().toString());
        first.cardview.performClick();
        Intent details = nextStarted(OrderDetailsActivity.class);
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, details).setup().get();
        assertEquals("Casey Morgan", ((TextView) order.findViewById(R.id.od_user_name)).getText().toString());
        assertEquals("7ABC123", ((TextView) order.findViewById(R.id.od_vehicle_numberplate)).getText().toString());
        assertEquals("Premium wash", ((TextView) order.findViewById(R.id.od_wash_name)).getText().toString());
        assertEquals("Lot B", ((TextView) order.findViewById(R.id.od_location_note)).getText().toString());
        // The address is looked up off the main thread.
        waitFor("the address", () -> "pin Location".equals(((TextView) order.findViewById(R.id.od_address)).getText().toString()));
        // The geocoder shadow must have seen no getFromLocation call on the main looper.
        assertFalse(KnownPlaces.askedOnTheMainThread);

        // The second order's customer has no photo; her details still show.
        ((CardViewHolder) list.findViewHolderForAdapterPosition(1)).cardview.performClick();
        // Each card click starts a new details intent, and that intent is used to build the second
        // screen.
        OrderDetailsActivity noPhoto = Robolectric.buildActivity(OrderDetailsActivity.class, nextStarted(OrderDetailsActivity.class)).setup().get();
        assertEquals("Dana Lee", ((TextView) noPhoto.findViewById(R.id.od_user_name)).getText().toString());
        assertEquals("dana@example.test", ((TextView) noPhoto.findViewById(R.id.od_user_email)).getText().toString());
        assertEquals("Toyota Corolla", ((TextView) noPhoto.findViewById(R.id.od_vehicle_name)).getText().toString());
    }

    @Test
    public void quickTabTapsShowTheLastPeriodOnce() {
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        click(history, R.id.week_tab);
        click(history, R.id.month_tab);
        settle();
        // After two quick taps and settle, the list must hold exactly the month's three orders,
        // with no leftover or doubled cards from the week's request.
        assertEquals(3, shownOrders(history, 3));
    }

    @Test
    public void theFilterSendsTheChosenDatesAndClearGoesBackToToday() throws Exception {
        OrderHistoryFilterActivity filter = Robolectric.buildActivity(OrderHistoryFilterActivity.class).setup().get();
        ((DatePicker) filter.findViewById(R.id.of_start_date)).updateDate(2026, Calendar.JANUARY, 1);
        ((DatePicker) filter.findViewById(R.id.of_end_date)).updateDate(2099, Calendar.DECEMBER, 31);
        click(filter, R.id.of_apply_filters);
        // The start date is encoded with its time of day and the end date without it. The exact
        // string is pinned, so any change to the date format or the parameters breaks this check.
        assertEquals("page_no=1&filter=true&start_date=Thu+01+Jan+2026+00%3A00%3A00&end_date=Thu+31+Dec+2099",
                OrderFilter.FILTER_STRING);
        // Applying the filter must also close the filter screen.
        assertTrue(filter.isFinishing());

        // The three seeded orders fall in those dates.
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        // A new history screen reads the filter string left by the filter screen.
        assertEquals(3, shownOrders(history, 3));

        OrderHistoryFilterActivity again = Robolectric.buildActivity(OrderHistoryFilterActivity.class).setup().get();
        click(again, R.id.of_clear_filters);
        // Clearing resets the shared filter string to today's tab.
        assertEquals("tab=today", OrderFilter.FILTER_STRING);
    }
}
