/*
 * A star image that shows a filled or outline icon according to a clicked flag. The flag changes
 * only through setClicked, so taps alone do not toggle it.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NorrivoStarButton extends ImageView {

    boolean clicked = false;

    public NorrivoStarButton(Context context) {
        super(context);
        init();
    }

    public NorrivoStarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorrivoStarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init(){

        setImageResource(R.mipmap.ic_rating_big_blue);
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;

        // The icon follows the flag on each call, so passing the current value again just sets the
        // same image.
        if (this.clicked == true){

            setImageResource(R.mipmap.ic_rating_big_filled_blue);
        }
        else setImageResource(R.mipmap.ic_rating_big_blue);
    }
}
