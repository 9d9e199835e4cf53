package com.a1985.washmappuilibrary.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a horizontal swipe to the right. A swipe is a press and release at
 * least SWIPE_DP to the right of where it went down, more across than up or down.
 */
public class OnSwipeListener implements View.OnTouchListener {
    static final int SWIPE_DP = 50;
    private final float swipeDistance;
    private float downX, downY;

    public OnSwipeListener(Context context) {
        swipeDistance = SWIPE_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (dx >= swipeDistance && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                onSwipeRight();
            }
        }
        return true;
    }

    /**
     * Called for each right swipe; override to act on it.
     */
    public void onSwipeRight() {
    }
}
