/*
 * Button used as a radio indicator. It keeps a selected flag and swaps its background drawable to
 * match. It handles no clicks itself; NorrivoOptionButton and NorrivoOptionView drive it through
 * setRadioSelected.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class NorrivoRadioButton extends AppCompatButton {

    boolean selected=false;

    public NorrivoRadioButton(Context context) {
        super(context);
        init();
    }

    public NorrivoRadioButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public NorrivoRadioButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    void init(){
        // The initial background is black_ring, while the unselected state set later is
        // black_ring_white_fill, so a view that has never been set can look different from one
        // that was deselected.
        setBackgroundResource(R.drawable.black_ring);
    }
    public void setRadioSelected(boolean isSelected){
        selected=isSelected;
        if(selected){
            setBackgroundResource(R.drawable.blue_circle);
        }else{
            setBackgroundResource(R.drawable.black_ring_white_fill);
        }
    }
    public boolean isRadioSelected(){
        return selected;
    }


}
