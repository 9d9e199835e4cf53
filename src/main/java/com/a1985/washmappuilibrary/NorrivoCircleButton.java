/*
 * An AppCompat image view that sets the library's circle background drawable in each of its three
 * constructors. Each call comes after super(), so it replaces any background given in XML.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NorrivoCircleButton extends AppCompatImageView {
    public NorrivoCircleButton(Context context) {
        super(context);
        setBackgroundResource(R.drawable.norrivo_circle_image_bg);
    }

    public NorrivoCircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.norrivo_circle_image_bg);

    }

    public NorrivoCircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.norrivo_circle_image_bg);
    }


}
