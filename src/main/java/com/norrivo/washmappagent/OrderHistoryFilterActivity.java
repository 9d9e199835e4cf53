/*
 * Lets the user pick a start and end date for the order history and passes the choice back through
 * the static OrderFilter.FILTER_STRING before closing. Both pickers start on today's date. Each
 * change stores the year, month and day in fields and rebuilds the matching formatted string
 * (startDate or endDate). Apply URL-encodes the two strings into a query, and clear writes a fixed
 * tab query instead.
 */
package com.norrivo.washmappagent;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.a1985.washmappuilibrary.NorrivoButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OrderHistoryFilterActivity extends Activity{
    DatePicker fromDatePicker, toDatePicker;
    /**
     * Captured once at creation; only its date part is used, to seed both pickers in init.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * All month fields are 1-based, unlike DatePicker's 0-based months, so every read from a
     * picker adds 1.
     */
    int fromYear;
    int fromMonth;
    int fromDay;
    int toYear;
    int toMonth;
    int toDay;
    NorrivoButton applyFilterButton, clearFilterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history_filter);

        fromDatePicker=findViewById(R.id.of_start_date);
        toDatePicker = findViewById(R.id.of_end_date);

        // Below API 24 (N) the pickers are forced into spinner mode with the calendar view hidden;
        // from N on the layout decides.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            fromDatePicker.setSpinnersShown(true);
            fromDatePicker.setCalendarViewShown(false);

            toDatePicker.setSpinnersShown(true);
            toDatePicker.setCalendarViewShown(false);
        }

        // Read before init, so these are whatever dates the pickers show from the layout.
        fromYear = fromDatePicker.getYear();
        fromMonth = fromDatePicker.getMonth() + 1;
        fromDay = fromDatePicker.getDayOfMonth();

        toYear = toDatePicker.getYear();
        toMonth = toDatePicker.getMonth() + 1;
        toDay = toDatePicker.getDayOfMonth();

        applyFilterButton = findViewById(R.id.of_apply_filters);
        clearFilterButton = findViewById(R.id.of_clear_filters);

        // Fills startDate and endDate up front, so apply has values even if the user never touches
        // a picker.
        setStartDate();
        setEndDate();

        fromDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                        // Converts the 0-based month, so January arrives as 0 and is stored as 1.
                        int month = monthOfYear + 1;
                        Log.e("Date", "Year=" + year + " Month=" + month + " day=" + dayOfMonth);
                        fromYear = year;
                        fromMonth = month;
                        fromDay = dayOfMonth;
                        setStartDate();

                    }
                });

        toDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                        int month = monthOfYear + 1;
                        Log.e("Date", "Year=" + year + " Month=" + month + " day=" + dayOfMonth);
                        toYear = year;
                        toMonth = month;
                        toDay = dayOfMonth;
                        setEndDate();
                    }
                });

        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Always resets to page 1; URL-encoding turns the spaces in the formatted
                    // dates into '+'.
                    OrderFilter.FILTER_STRING = "page_no=1&filter=true&start_date="+ URLEncoder.encode(startDate, "UTF-8") + "&end_date="+URLEncoder.encode(endDate, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // On failure FILTER_STRING keeps its previous value, and the activity still
                    // finishes.
                    e.printStackTrace();
                }
                finish();
            }
        });

        clearFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing drops the date parameters entirely and selects a fixed tab.
                OrderFilter.FILTER_STRING = "tab=today";
                finish();
            }
        });


    }



    String startDate, endDate;
    /**
     * Rebuilds startDate from the from* fields. A string such as "2024-3-7" still parses against
     * yyyy-MM-dd because the fields are split by '-', so single-digit months and days work. The
     * parsed time is local midnight, so the HH:mm:ss part always prints as 00:00:00.
     */
    private void setStartDate(){
        final SimpleDateFormat prettyDateFormat = new SimpleDateFormat("E dd MMM yyyy HH:mm:ss", Locale.getDefault());
        prettyDateFormat.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String fromDate = fromYear + "-" + fromMonth + "-" + fromDay;

        try {
            Date date = dateFormat.parse(fromDate);
            Log.e("FROM-DATE::::", String.valueOf(fromDay));
            Log.e("PRETTY-FROM-DATE", prettyDateFormat.format(date));
            startDate = prettyDateFormat.format(date);
        } catch (ParseException e) {
            // On a parse failure startDate keeps its earlier value.
            e.printStackTrace();
        }
    }

    private void setEndDate(){
        // Unlike the start format, this one has no time part, so endDate holds only the weekday
        // and date.
        final SimpleDateFormat prettyDateFormat = new SimpleDateFormat("E dd MMM yyyy", Locale.getDefault());
        prettyDateFormat.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String toDate = toYear + "-" + toMonth + "-" + toDay;
        try {
            Date date = dateFormat.parse(toDate);
            Log.e("PRETTY-TO-DATE", prettyDateFormat.format(date));
            endDate = prettyDateFormat.format(date);
        } catch (ParseException e) {
            // On a parse failure endDate keeps its earlier value.
            e.printStackTrace();
        }
    }
}
