/*
 * Overlays its children with a cached frame bitmap. dispatchDraw first draws the children, then
 * builds the frame at the view's current size if none is cached, then paints the frame on top.
 * onLayout drops the cache, so the next draw rebuilds the frame at the new size.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Draws a translucent dark frame with a transparent circular window over its children.
 */
public class NorrivoCircleMapView extends LinearLayout{
    Bitmap windowFrame;
    public boolean isInEditMode(){return true;}

    public NorrivoCircleMapView(Context context) {
        super(context);
    }

    public NorrivoCircleMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorrivoCircleMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoCircleMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(windowFrame ==null){
            createWindowFrame();
        }
        canvas.drawBitmap(windowFrame, 0, 0, null);
    }

    /**
     * createBitmap throws on a zero width or height, so this relies on layout having given the
     * view a size.
     */
    protected void createWindowFrame(){
        windowFrame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas osCanvas = new Canvas(windowFrame);
        RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.colorDarkAlphaOld));
        // Alpha 84 of 255, about 33% opacity, replaces the color resource's own alpha.
        paint.setAlpha(84);
        osCanvas.drawRect(outerRectangle, paint);

        paint.setColor(Color.TRANSPARENT);
        // SRC_OUT with a transparent source turns the circle's pixels transparent, cutting a hole
        // through the dark fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // The radius is half the shorter side minus a small margin; e.g. a 400x300 view with a
        // 10px margin gets radius 140, centred at (200,150).
        osCanvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth(), getHeight()) / 2 - getResources().getDimensionPixelSize(R.dimen.view_margin_small2), paint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        windowFrame = null;
    }
}
