/*
 * A LinearLayout that inflates a compact rating layout into itself, gives its rating text a bold
 * font from assets and sets a button background. setRatingText then writes the shown value.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NorrivoCompactRate extends LinearLayout {
    NorrivoTextView ratingText;
    public NorrivoCompactRate(Context context) {
        super(context);
        init();
    }

    public NorrivoCompactRate(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public NorrivoCompactRate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoCompactRate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * findViewById works only after inflate attaches the layout. A layout without rating_text
     * leaves the field null, and the setTypeface call below throws.
     */
    void init(){
        inflate(getContext(), R.layout.norrivo_compact_rate, this);
        ratingText = findViewById(R.id.rating_text);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/AmeliaRounded-Bold.ttf");
        ratingText.setTypeface(typeface);
        setBackgroundResource(R.drawable.norrivo_button);
    }

    public void setRatingText(String text){
        ratingText.setText(text);
    }
}
