/*
 * A bare View whose only styling is the black_line drawable, set as its background by init. All
 * four constructors call init. What it draws comes from that drawable stretched to the view's
 * bounds.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class NorrivoLineWidget extends View {
    public NorrivoLineWidget(Context context) {
        super(context);
        init();
    }
    public NorrivoLineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public NorrivoLineWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoLineWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init(){
        setBackgroundResource(R.drawable.black_line);
    }
}
