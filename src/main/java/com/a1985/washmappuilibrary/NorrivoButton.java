/*
 * A Button restyled in code: each constructor calls init, which sets the library's background
 * drawable, the inverse text color list, a font loaded from assets and all-caps text.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

public class NorrivoButton extends Button {

    public NorrivoButton(Context context) {
        super(context);
        init();
    }

    public NorrivoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorrivoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs after super(), so these values override whatever XML attributes or styles set; a
     * subclass wanting other colors must set them after this returns.
     */
    void init(){
        setBackgroundResource(R.drawable.norrivo_button);
        //if build is lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setStateListAnimator(null);
        //if build is marshmallow
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv, getContext().getTheme()));
        else
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv));
        // createFromAsset throws if the font file is missing from assets, so construction would
        // fail.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Amelia-Rounded-Regular.ttf");
        setTypeface(typeface);
        setAllCaps(true);
    }
}
