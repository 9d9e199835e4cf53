/*
 * An AppCompat image view that shows the library's edit icon drawable. init sets it from each
 * constructor after super(), so it replaces any src given in XML.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NorrivoEditButton extends AppCompatImageView {
    public NorrivoEditButton(Context context) {
        super(context);
        init();
    }

    public NorrivoEditButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorrivoEditButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init(){
        setImageResource(R.drawable.ic_edit_big_blue);
    }
}
