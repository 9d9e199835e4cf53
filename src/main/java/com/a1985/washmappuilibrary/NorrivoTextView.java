/*
 * A text view that loads the regular rounded font from assets each time it is built and lets
 * callers swap in another font asset later.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NorrivoTextView extends AppCompatTextView {

    public NorrivoTextView(Context context) {
        super(context);
        init();
    }

    public NorrivoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorrivoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init(){
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Amelia-Rounded-Regular.ttf");
        setTypeface(font);

    }

    public void setFont(String font_name) {

        // The argument is a path relative to the assets folder, like the one in init.
        // Typeface.createFromAsset throws a RuntimeException when the file is missing.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), font_name);
        setTypeface(font);
    }
}
