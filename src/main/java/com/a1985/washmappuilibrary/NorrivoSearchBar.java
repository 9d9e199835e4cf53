/*
 * Builds a search bar as a LinearLayout that inflates its own child layout and exposes the text
 * and two images as public fields. Each constructor calls init, so the fields are set however the
 * view is created.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NorrivoSearchBar extends LinearLayout {

    public TextView searchText;
    public ImageView startImage, endImage;

    public NorrivoSearchBar(Context context) {
        super(context);
        init();
    }

    public NorrivoSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorrivoSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoSearchBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    void init(){

        setBackgroundResource(R.drawable.option_button_border_black);
        // The layout must be inflated into this view before the lookups below. Otherwise
        // findViewById would find none of the three children.
        inflate(getContext(), R.layout.search_bar, this);

        searchText = findViewById(R.id.search_bar_text);
        startImage = findViewById(R.id.search_start_image);
        endImage = findViewById(R.id.search_end_image);

    }
}
