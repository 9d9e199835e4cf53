/*
 * Sets a background drawable, inflates the card layout into this LinearLayout, stores each child
 * view found by id in its public field, and gives the middle text line a bold font from assets.
 * All four constructors run init, so the fields are filled as soon as construction returns and
 * callers can set text and images on them directly.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Card row inflated from norrivo_card_view_layout. The public fields expose its parts so callers
 * can fill them directly.
 */
public class NorrivoCardView extends LinearLayout {
    public NorrivoCardImageView cardImageView;
    public NorrivoCircleImageView frontCircleImage;
    public NorrivoTextView middleTopText;
    public NorrivoTextView middleMiddleText;
    public NorrivoTextView middleBottomText;
    public NorrivoTextView endText;
    public NorrivoCircleImageView endCircleButton;

    public NorrivoCardView(Context context) {
        super(context);
        init();
    }

    public NorrivoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorrivoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * findViewById only finds the children once inflate has attached them to this view, so the
     * lookups must stay after it.
     */
    void init(){
        setBackgroundResource(R.drawable.shape1_grey);
        inflate(getContext(), R.layout.norrivo_card_view_layout, this);
        cardImageView = findViewById(R.id.card_image_view);
        frontCircleImage = findViewById(R.id.front_circle_image);
        middleTopText = findViewById(R.id.middle_top_text);
        middleMiddleText = findViewById(R.id.middle_middle_text);
        middleBottomText = findViewById(R.id.middle_bottom_text);
        endText = findViewById(R.id.end_text);
        endCircleButton = findViewById(R.id.end_circle_button);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/AmeliaRounded-Bold.ttf");
        // A layout without one of these ids leaves that field null, and this call or the next one
        // then throws a NullPointerException.
        middleMiddleText.setTypeface(typeface);
        // Lets the image view resize its bounds to keep the drawable's aspect ratio.
        cardImageView.setAdjustViewBounds(true);
    }

}
