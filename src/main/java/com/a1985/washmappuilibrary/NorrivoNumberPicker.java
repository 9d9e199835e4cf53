/*
 * Year chooser. Every constructor limits the wheel to the years from 1800 up to the current
 * calendar year, starts at the current year and does not wrap. A later year therefore cannot be
 * picked, and scrolling stops at either end instead of jumping from the first year to the last.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Calendar;

public class NorrivoNumberPicker extends NumberPicker {

    public NorrivoNumberPicker(Context context) {
        super(context);
        init();
    }

    public NorrivoNumberPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public NorrivoNumberPicker(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoNumberPicker(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }

    void init() {
        setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        setMinValue(1800);
        setValue(Calendar.getInstance().get(Calendar.YEAR));
        setWrapSelectorWheel(false);
    }
}
