/*
 * An AppCompat image view that shows the library's cancel icon drawable. init sets it from each
 * constructor after super(), so it replaces any src given in XML.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NorrivoCloseButton extends AppCompatImageView {
    public NorrivoCloseButton(Context context) {
        super(context);
        init();
    }

    public NorrivoCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorrivoCloseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init(){
        setImageResource(R.drawable.ic_cancel_blue);
    }
}
