/*
 * An AppCompat image view that shows the library's done icon drawable. init sets it from each
 * constructor after super(), so it replaces any src given in XML.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NorrivoConfirmButton extends AppCompatImageView {
    public NorrivoConfirmButton(Context context) {
        super(context);
        init();
    }

    public NorrivoConfirmButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorrivoConfirmButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init(){
        setImageResource(R.drawable.ic_done_big_blue);
    }
}
