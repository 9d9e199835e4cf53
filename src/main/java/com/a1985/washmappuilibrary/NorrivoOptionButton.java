/*
 * Compound option tile made of an icon, a text and a NorrivoRadioButton, inflated into this
 * LinearLayout. The selected flag, the radio's state and the border drawable are changed together
 * only through setWSelected. The view sets no click listener of its own, so the owning screen has
 * to call setWSelected, for example to clear the other tiles in a group.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

public class NorrivoOptionButton extends LinearLayout {
    public ImageView optionIcon;
    public NorrivoTextView textView;
    NorrivoRadioButton optionRadio;
    boolean selected=false;
    public NorrivoOptionButton(Context context) {
        super(context);
        init();
    }

    public NorrivoOptionButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public NorrivoOptionButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoOptionButton(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }
    void init(){
        // Inflating with this as the root attaches the layout's views to this view, so the
        // following findViewById calls search them.
        inflate(getContext(),R.layout.option_button,this);
        optionIcon=findViewById(R.id.option_button_icon);
        textView=findViewById(R.id.option_button_text);
        optionRadio=findViewById(R.id.option_button_radio);
        // Starts in the unselected look: a black border while the flag is false.
        setBackgroundResource(R.drawable.option_button_border_black);
    }
    public void setButtonText(String pText){
        textView.setText(pText);
    }
    public void setOptionIcon(@DrawableRes int pIcon){
        optionIcon.setImageResource(pIcon);
    }

    public void setOptionIcon(Bitmap pBitmap) {
        optionIcon.setImageBitmap(pBitmap);
    }
    /**
     * Example: setWSelected(true) selects the radio and switches to the non-black border;
     * setWSelected(false) restores the black border.
     */
    public void setWSelected(boolean isSelected){
        selected=isSelected;
        optionRadio.setRadioSelected(selected);
        if(selected==true){
            setBackgroundResource(R.drawable.option_button_border);
        }else{
            setBackgroundResource(R.drawable.option_button_border_black);
        }

    }
    /**
     * Returns the stored flag, which only setWSelected changes.
     */
    public boolean getWSelected(){
        return selected;
    }


}
