/*
 * Robolectric tests for the UI library's widgets, run in a themed context. They build every listed
 * widget through both its plain constructor and its attribute-set constructor. They then drive the
 * rating stars, option views, row adapter, text input, image views, drawer activity and dialogs
 * through clicks and setters, and check the visible state that results.
 */
package com.a1985.washmappuilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1985.washmappuilibrary.adapters.RowViewAdapter;
import com.google.android.material.navigation.NavigationView;
import com.a1985.washmappuilibrary.helpers.NorrivoRowItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The UI library's widgets: each builds from code and from XML attributes, and their rules hold. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Every widget in these tests is built with this context, which applies the app's AppTheme to
     * the application.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.norrivo.washmappagent.R.style.AppTheme);

    @Test
    public void everyWidgetBuildsFromCodeAndFromXml() throws Exception {
        // getConstructor throws for a missing public constructor, so a widget that lacks either
        // the plain or the attribute-set constructor fails the test.
        List<Class<? extends View>> widgets = Arrays.asList(NorrivoButton.class, NorrivoButtonInverse.class,
                NorrivoCardImageView.class, NorrivoCardView.class, NorrivoCircleButton.class, NorrivoCircleImageView.class,
                NorrivoCircleMapView.class, NorrivoCloseButton.class, NorrivoCompactRate.class, NorrivoCompositeWidget.class,
                NorrivoConfirmButton.class, NorrivoDeleteButton.class, NorrivoEditButton.class, NorrivoLineWidget.class,
                NorrivoNumberPicker.class, NorrivoOptionButton.class, NorrivoOptionView.class, NorrivoRadioButton.class,
                NorrivoRatingStars.class, NorrivoRedButton.class, NorrivoRowLayout.class, NorrivoSearchBar.class,
                NorrivoSkewedImage.class, NorrivoSkewedImageFlipped.class, NorrivoSquareCell.class, NorrivoStarButton.class,
                NorrivoTextInput.class, NorrivoTextInputInverse.class, NorrivoTextView.class);
        // An attribute set with no attributes, so the attribute-set constructor runs with every
        // attribute at its default.
        AttributeSet xml = Robolectric.buildAttributeSet().build();
        for (Class<? extends View> widget : widgets) {
            // newInstance throws if a constructor fails, so these checks prove that both
            // constructors ran.
            assertNotNull(widget.getConstructor(Context.class).newInstance(context));
            assertNotNull(widget.getConstructor(Context.class, AttributeSet.class).newInstance(context, xml));
        }
        // The composite widgets find their parts in their layouts.
        NorrivoSearchBar bar = new NorrivoSearchBar(context);
        assertNotNull(bar.searchText);
        assertNotNull(bar.startImage);
        assertNotNull(bar.endImage);
        NorrivoSquareCell cell = new NorrivoSquareCell(context, xml);
        assertNotNull(cell.carPhoto);
        assertNotNull(cell.orderId);
        NorrivoCompositeWidget composite = new NorrivoCompositeWidget(context);
        assertNotNull(composite.etaText);
        assertNotNull(composite.mainText);
        NorrivoCompactRate rate = new NorrivoCompactRate(context);
        // setRatingText writes into the rating_text view inside the widget's layout.
        rate.setRatingText("4.5");
        assertEquals("4.5", ((TextView) rate.findViewById(R.id.rating_text)).getText().toString());
    }

    /**
     * setup runs the activity through create, start and resume, as a launch would.
     */
    @Test
    public void ratingStarsFollowTheirTaps() {
        NorrivoRatingStars stars = new NorrivoRatingStars(context);
        // Tapping the third star from zero sets the rating to 3 and lights the stars below it as
        // well.
        stars.findViewById(R.id._3star).performClick();
        assertEquals(3, stars.getRating());
        assertTrue(((NorrivoStarButton) stars.findViewById(R.id._1star)).isClicked());
        // A tap below the rating keeps it; a tap on the top lit star lowers it by one.
        stars.findViewById(R.id._1star).performClick();
        assertEquals(3, stars.getRating());
        stars.findViewById(R.id._3star).performClick();
        assertEquals(2, stars.getRating());
        assertFalse(((NorrivoStarButton) stars.findViewById(R.id._3star)).isClicked());
        // A tap above the rating jumps straight to that star: from 2 to 5.
        stars.findViewById(R.id._5star).performClick();
        assertEquals(5, stars.getRating());
        stars.findViewById(R.id._5star).performClick();
        assertEquals(4, stars.getRating());
        // Example: setRating(1) followed by a tap on the first star gives 0, so the rating can
        // reach zero.
        stars.setRating(1);
        stars.findViewById(R.id._1star).performClick();
        assertEquals(0, stars.getRating());
    }

    @Test
    public void optionViewTogglesOnItsRadioAndOptionButtonFollowsItsSelection() {
        NorrivoOptionView view = new NorrivoOptionView(context);
        // A click on the radio selects both the view and its radio.
        view.optionRadioButton.performClick();
        assertTrue(view.getWSelected());
        assertTrue(view.optionRadioButton.isRadioSelected());
        // Clicking the view itself left it selected; the radio is what toggles it.
        view.performClick();
        assertTrue(view.getWSelected());
        view.optionRadioButton.performClick();
        assertFalse(view.getWSelected());
        assertFalse(view.optionRadioButton.isRadioSelected());
        // setContainer inflates the given layout into the option's container, which is checked
        // here by finding rating_text in it.
        view.setContainer(R.layout.norrivo_compact_rate);
        assertNotNull(view.getContainer().findViewById(R.id.rating_text));

        NorrivoOptionButton button = new NorrivoOptionButton(context);
        button.setButtonText("Premium");
        // setWSelected also drives the inner radio, and a click on an already selected button
        // keeps it selected.
        button.setWSelected(true);
        assertTrue(button.getWSelected());
        assertTrue(button.optionRadio.isRadioSelected());
        button.performClick();
        assertTrue(button.getWSelected());
        button.setWSelected(false);
        assertFalse(button.optionRadio.isRadioSelected());
    }

    @Test
    public void aRowsOptionsPanelSlidesInAndOutAndBindingDoesNotFireTheSwitch() {
        NorrivoRowItem item = new NorrivoRowItem(context);
        item.setUpperText("Alex");
        item.toggleSwitchVisibility(true);
        item.toggleSwitch(true);
        // An array, so the lambda can record that it was called.
        boolean[] fired = {false};
        item.setSwitchListener((CompoundButton b, boolean on) -> fired[0] = true);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RowViewAdapter(context, new ArrayList<>(Arrays.asList(item))));
        // Measuring and laying out the list makes the RecyclerView create and bind the row for
        // position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        NorrivoRowView row = (NorrivoRowView) list.findViewHolderForAdapterPosition(0);
        assertEquals("Alex", row.upperText.getText().toString());
        assertTrue(row.activateSwitch.isChecked());
        // Binding a checked switch must not fire the item's listener, while a change after binding
        // does fire it.
        assertFalse(fired[0]);
        row.activateSwitch.setChecked(false);
        assertTrue(fired[0]);

        View panel = row.itemView.findViewById(R.id.row_options_container);
        // The row's layout params from the RecyclerView are margin params, so the slide can be
        // read from leftMargin.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) row.itemView.getLayoutParams();
        assertEquals(View.GONE, panel.getVisibility());
        row.itemView.findViewById(R.id.selector_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The open row moves 300dp to the left: at density 1 that is -300 pixels, and at density 2
        // it is -600.
        assertEquals(Math.round(-300 * context.getResources().getDisplayMetrics().density), margins.leftMargin);
        row.itemView.findViewById(R.id.selector_button).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, margins.leftMargin);
    }

    @Test
    public void textInputShowsItsErrorState() {
        NorrivoTextInput input = new NorrivoTextInput(context);
        // getCreatedFromResId tells which drawable resource the background was made from.
        assertEquals(R.drawable.norrivo_text_states, shadowOf(input.getBackground()).getCreatedFromResId());
        // An argument of false shows the error background, and true restores the normal one.
        input.setTextError(false);
        assertEquals(R.drawable.norrivo_text_error, shadowOf(input.getBackground()).getCreatedFromResId());
        input.setTextError(true);
        assertEquals(R.drawable.norrivo_text_states, shadowOf(input.getBackground()).getCreatedFromResId());
        NorrivoTextInput inverse = new NorrivoTextInputInverse(context);
        inverse.setTextError(false);
        inverse.setTextError(true);
        // The inverse input restores its own _inv background, not the plain one.
        assertEquals(R.drawable.norrivo_text_states_inv, shadowOf(inverse.getBackground()).getCreatedFromResId());
    }

    @Test
    public void imageViewsGiveABlankImageBeforeTheirPictureArrives() {
        // Each image view gives non-null bytes before any picture is set.
        assertNotNull(new NorrivoSkewedImage(context).getByteImage());
        assertNotNull(new NorrivoSkewedImageFlipped(context).getByteImage());
        assertNotNull(new NorrivoCircleImageView(context).getByteImage());
    }

    @Test
    public void eachDrawerActivityChangesItsOwnMenu() {
        NorrivoMainActivity first = Robolectric.buildActivity(NorrivoMainActivity.class).setup().get();
        NorrivoMainActivity second = Robolectric.buildActivity(NorrivoMainActivity.class).setup().get();
        first.setNavMenuItem("Orders");
        // Adding one item to the first activity's menu leaves the second activity at 0, so the
        // menu state is not shared between instances.
        assertEquals(1, ((NavigationView) first.findViewById(R.id.nav_view)).getMenu().size());
        assertEquals(0, second.getNavMenuSize());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dialogsLayTheirButtonsOutEvenlyAndTheProgressDialogShowsItsMessage() {
        NorrivoDialog dialog = new NorrivoDialog(context);
        dialog.setDialogMessage("Cancel the wash?");
        Button yes = new Button(context), no = new Button(context);
        // Both buttons join the button bar, each with weight 1, so they share its width evenly.
        dialog.addDialogButtons(new ArrayList<>(Arrays.asList(yes, no)));
        LinearLayout bar = dialog.findViewById(R.id.dialog_button_bar);
        assertEquals(2, bar.getChildCount());
        assertEquals(1f, ((LinearLayout.LayoutParams) no.getLayoutParams()).weight, 0);
        // 50dp at density 2, so the label is not cut.
        assertEquals(100, no.getLayoutParams().height);
        // setDialogMessage writes into dialog_text_view.
        assertEquals("Cancel the wash?", ((TextView) dialog.findViewById(R.id.dialog_text_view)).getText().toString());
        NorrivoInfoDialog info = new NorrivoInfoDialog(context);
        Button gotIt = new Button(context);
        // The info dialog takes a single button and gives it the same 100-pixel height.
        info.addDialogButton(gotIt);
        assertEquals(100, gotIt.getLayoutParams().height);
        assertEquals(1, ((LinearLayout) info.findViewById(R.id.dialog_button_bar)).getChildCount());

        NorrivoProgressDialog progress = new NorrivoProgressDialog(context);
        progress.setMessage("Loading...");
        // The message set before show is still the one shown after it.
        progress.show();
        assertEquals("Loading...", ((TextView) progress.findViewById(R.id.wmprogresstext)).getText().toString());
    }
}
