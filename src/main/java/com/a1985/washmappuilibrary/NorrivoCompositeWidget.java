/*
 * A LinearLayout that sets a button background and inflates the composite widget layout into
 * itself. Its two text views become public fields that callers fill directly.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NorrivoCompositeWidget extends LinearLayout {
    public NorrivoTextView etaText;
    public NorrivoTextView mainText;

    public NorrivoCompositeWidget(Context context) {
        super(context);
        init();
    }
    public NorrivoCompositeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public NorrivoCompositeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoCompositeWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The lookups need the inflated children, so they stay after inflate. A missing id leaves its
     * field null, and nothing fails until a caller uses that field.
     */
    void init(){
        setBackgroundResource(R.drawable.norrivo_button);
        inflate(getContext(), R.layout.norrivo_composite_widget, this);
        etaText = findViewById(R.id.wcv_eta);
        mainText = findViewById(R.id.cvw_main_text);
    }
}
