/*
 * Builds a bordered cell that inflates its own layout and exposes a photo view and four text views
 * as public fields for callers to fill. Each constructor runs init, so the fields are ready once
 * construction returns.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NorrivoSquareCell extends LinearLayout{

    public NorrivoCircleImageView carPhoto;

    public TextView carModel, carColor, orderDate, orderId;

    public NorrivoSquareCell(Context context) {
        super(context);
        init();
    }

    public NorrivoSquareCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorrivoSquareCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoSquareCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        inflate(getContext(), R.layout.norrivo_squarecell_layout, this);

        carPhoto = findViewById(R.id.car_photo);
        carModel = findViewById(R.id.car_model);
        carColor = findViewById(R.id.car_color);
        orderDate = findViewById(R.id.order_date);
        orderId = findViewById(R.id.order_id);

        // The background goes on before the padding because a drawable with its own padding
        // replaces the view's padding when applied. Calling setPadding afterwards keeps 10 raw
        // pixels, not dp, on every side.
        setBackgroundResource(R.drawable.black_border_alpha);

        setPadding(10, 10, 10, 10);
    }
}
