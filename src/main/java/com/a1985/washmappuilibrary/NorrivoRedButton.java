/*
 * Red-backed variant of NorrivoButton. It overrides the base init hook to apply an error
 * background, the inverse text colours (with the theme-aware lookup from Android M onwards), a
 * rounded font loaded from the assets folder, and all-caps text. Each constructor here calls init
 * again after the superclass constructor.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

public class NorrivoRedButton extends NorrivoButton {
    public NorrivoRedButton(Context context) {
        super(context);
        init();
    }

    public NorrivoRedButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public NorrivoRedButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }
    @Override
    void init(){
        setBackgroundResource(R.drawable.norrivo_text_error);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv,getContext().getTheme()));
        }
        else{
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv));
        }
        // Reads the font from assets on every instance. Typeface.createFromAsset throws if that
        // asset path is missing from the app.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/Amelia-Rounded-Regular.ttf"));
        setAllCaps(true);
    }
}
