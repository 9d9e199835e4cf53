package com.a1985.washmappuilibrary;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

/**
 * Same as NorrivoButton but with the inverse background and text colors. These must be applied
 * after super(), because init would otherwise overwrite them.
 */
public class NorrivoButtonInverse extends NorrivoButton {

    public NorrivoButtonInverse(Context context) {
        super(context);
        setBackgroundResource(R.drawable.norrivo_button_inv);
        //if build is marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors, context.getTheme()));
        else
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors));
    }

    public NorrivoButtonInverse(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.norrivo_button_inv);
        //if build is marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors, context.getTheme()));
        else
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors));
    }

    public NorrivoButtonInverse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.norrivo_button_inv);
        //if build is marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors, context.getTheme()));
        else
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors));
    }
}
