/*
 * Selectable card with a circular picture, a radio button, a hidden progress bar and a central
 * container that callers fill with their own layout. Tapping the radio flips the selection through
 * setWSelected, which keeps the flag, the radio and the blue or black rounded border in step.
 * Unlike NorrivoOptionButton, the view toggles itself, so a caller that wants only one card
 * selected at a time must clear the others.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.LayoutRes;

public class NorrivoOptionView extends LinearLayout {
    public NorrivoCircleImageView optionPicture;
    public NorrivoRadioButton optionRadioButton;
    boolean selected=false;
    LinearLayout container;
    public ProgressBar mProgressBarVehicalList;

    public NorrivoOptionView(Context context) {
        super(context);
        init();
    }

    public NorrivoOptionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public NorrivoOptionView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoOptionView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }
    void init(){
        // The background is set before inflating; it starts black, matching the false flag.
        setBackgroundResource(R.drawable.black_border_rounded);
        inflate(getContext(),R.layout.norrivo_option_view,this);
        optionPicture=findViewById(R.id.option_picture);
        mProgressBarVehicalList=findViewById(R.id.progressBarVehicalList);
        // The progress bar starts hidden; callers reach it through the public field to show it.
        mProgressBarVehicalList.setVisibility(View.GONE);
        optionRadioButton=findViewById(R.id.option_radio_button);
        container=findViewById(R.id.central_container);
        // Only the radio reacts to taps, not the whole card. Each tap inverts the current flag.
        optionRadioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected){
                    setWSelected(false);
                }else{
                    setWSelected(true);
                }
            }
        });
    }
    public void setWSelected(boolean isSelected){
        selected=isSelected;
        optionRadioButton.setRadioSelected(selected);
        if(selected){
            setBackgroundResource(R.drawable.blue_border_rounded);
        }else{
            setBackgroundResource(R.drawable.black_border_rounded);
        }
    }
    public boolean getWSelected(){
        return selected;
    }
    /**
     * The layout is inflated and attached inside central_container. Repeated calls append more
     * children rather than replacing the earlier ones.
     */
    public void setContainer(@LayoutRes int pContainer){
        inflate(getContext(),pContainer,container);
    }
    public LinearLayout getContainer(){
        return container;
    }

}
