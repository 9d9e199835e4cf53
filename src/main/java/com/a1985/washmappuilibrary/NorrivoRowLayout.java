/*
 * LinearLayout whose constructors all give it a rounded black border background. The other
 * LinearLayout behaviour is unchanged, and a later setBackground call made by layout XML or code
 * replaces the border.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NorrivoRowLayout extends LinearLayout {

    public NorrivoRowLayout(Context context) {
        super(context);
        init();
    }

    public NorrivoRowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public NorrivoRowLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoRowLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }
    void init(){
        setBackgroundResource(R.drawable.black_border_rounded);
    }

}
