/*
 * A text input with inverse backgrounds and colors, built by overriding the parent's init. The
 * parent constructor already dispatches to this init, and each constructor here calls it again, so
 * it runs twice per instance.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

public class NorrivoTextInputInverse extends NorrivoTextInput {

    public NorrivoTextInputInverse(Context context) {
        super(context);
        init();
    }

    public NorrivoTextInputInverse(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init on the next line sets this same background again, so this line does not change the
        // final state.
        setBackgroundResource(R.drawable.norrivo_text_states_inv);
        init();

    }

    public NorrivoTextInputInverse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    void init(){
        setBackgroundResource(R.drawable.norrivo_text_states_inv);

        //set colors
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv, getContext().getTheme()));
            setHintTextColor(getResources().getColorStateList(R.color.norrivo_hint_colors_inv, getContext().getTheme()));
        } else {
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv));
            setHintTextColor(getResources().getColorStateList(R.color.norrivo_hint_colors_inv));
        }

        //Set Padding
        setPadding(20, 10, 10, 10);

        //set compound padding
        setCompoundDrawablePadding(15);

        //set font
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Amelia-Rounded-Regular.ttf");
        setTypeface(font);

    }

    /**
     * Clearing the error puts the inverse background back.
     */
    @Override
    public void setTextError(boolean correct) {
        // An error still uses the parent's shared error background; only clearing the error
        // differs.
        if (correct) setBackgroundResource(R.drawable.norrivo_text_states_inv);
        else super.setTextError(false);
    }
}
