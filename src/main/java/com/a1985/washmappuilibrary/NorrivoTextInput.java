package com.a1985.washmappuilibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class NorrivoTextInput extends AppCompatEditText {

    public NorrivoTextInput(Context context) {
        super(context);
        init();
    }

    public NorrivoTextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorrivoTextInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This is package-private so NorrivoTextInputInverse can override it. The constructors call
     * it through dynamic dispatch, so the subclass version runs instead.
     */
    void init(){
        setBackgroundResource(R.drawable.norrivo_text_states);

        //set colors
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors, getContext().getTheme()));
            setHintTextColor(getResources().getColorStateList(R.color.norrivo_hint_colors, getContext().getTheme()));
        } else {
            setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors));
            setHintTextColor(getResources().getColorStateList(R.color.norrivo_hint_colors));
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
     * Passing false shows the error background. Passing true sets norrivo_text_states back; the
     * inverse subclass puts its own background back instead.
     */
    public void setTextError(boolean correct){

        if (correct == false){

            setBackgroundResource(R.drawable.norrivo_text_error);
        }

        else setBackgroundResource(R.drawable.norrivo_text_states);


    }
}
