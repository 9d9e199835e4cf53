/*
 * An AppCompat image view whose downloadImage overloads hand a URL to Picasso's shared instance,
 * which fetches the image and sets it on this view.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class NorrivoCardImageView extends AppCompatImageView {
    public NorrivoCardImageView(Context context) {
        super(context);
    }

    public NorrivoCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorrivoCardImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void downloadImage(String url){
        Picasso.get().load(url).into(this);
    }
    /**
     * Picasso calls the callback with success or error once the load into this view ends.
     */
    public void downloadImage(String url, Callback callback){
        Picasso.get().load(url).into(this, callback);
    }
}
