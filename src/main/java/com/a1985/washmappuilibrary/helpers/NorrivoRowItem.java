/*
 * A plain holder for what one row shows. The setters store values in public fields that
 * RowViewAdapter reads at bind time. The only work done here is turning drawable resources into
 * drawables through the stored context.
 */
package com.a1985.washmappuilibrary.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * What one row of RowViewAdapter shows: an image URL, four texts, an optional switch, and the edit
 * and delete images with their listeners.
 */
public class NorrivoRowItem {
    /**
     * Used only by the two image setters, to look up drawables.
     */
    private final Context context;
    public String imageUrl, upperText, lowerText, upperText2, lowerText2;
    /**
     * Left null, the adapter keeps the row's own edit and delete images.
     */
    public Drawable editImage, deleteImage;
    public View.OnClickListener editListener, deleteListener;
    /**
     * Both start false, so a row shows no switch until toggleSwitchVisibility(true) is called.
     */
    public boolean switchVisible, switchChecked;
    public CompoundButton.OnCheckedChangeListener switchListener;

    public NorrivoRowItem(Context context) {
        this.context = context;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUpperText(String upperText) {
        this.upperText = upperText;
    }

    public void setLowerText(String lowerText) {
        this.lowerText = lowerText;
    }

    public void setUpperText2(String upperText2) {
        this.upperText2 = upperText2;
    }

    public void setLowerText2(String lowerText2) {
        this.lowerText2 = lowerText2;
    }

    public void setEditBitmap(@DrawableRes int image) {
        // Resolved now rather than at bind time, so every bind reuses the same drawable.
        editImage = ContextCompat.getDrawable(context, image);
    }

    public void setDeleteBitmap(@DrawableRes int image) {
        deleteImage = ContextCompat.getDrawable(context, image);
    }

    public void setEditListener(View.OnClickListener editListener) {
        this.editListener = editListener;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void toggleSwitchVisibility(boolean visible) {
        switchVisible = visible;
    }

    public void toggleSwitch(boolean checked) {
        // Only stores the state that the adapter applies at bind; a row already on screen changes
        // after the adapter is notified.
        switchChecked = checked;
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener switchListener) {
        this.switchListener = switchListener;
    }
}
