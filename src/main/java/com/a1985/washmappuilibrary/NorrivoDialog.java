/*
 * A themed Dialog built on a shared layout with an image, a message and a button bar. The
 * constructor sets the content view and caches those three views, so the setters can run at once.
 * addDialogButton restyles a given button and appends it to the bar, and addDialogButtons does
 * this for a list in order.
 */
package com.a1985.washmappuilibrary;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.ArrayList;

public class NorrivoDialog extends Dialog {
    ImageView dialogImageView;
    TextView dialogTextView;
    LinearLayout dialogButtonBarLayout;
    /**
     * Kept to look up resources and screen density when buttons are added later.
     */
    Context defaultContext;

    public NorrivoDialog(Context context) {
        super(context, R.style.NorrivoTheme_AlertDialog);
        defaultContext = context;
        setContentView(R.layout.dialog_layout);
        dialogImageView = findViewById(R.id.dialog_image_view);
        dialogTextView = findViewById(R.id.dialog_text_view);
        dialogButtonBarLayout = findViewById(R.id.dialog_button_bar);
        // Read as scaled pixels, the default unit of TextView.setTextSize.
        dialogTextView.setTextSize(20);
    }

    public void setDialogImage(@DrawableRes int resId){
        dialogImageView.setImageResource(resId);
    }

    public void setDialogImage(Uri imageUri){
        dialogImageView.setImageURI(imageUri);
    }

    public void setDialogMessage(@StringRes int resId){
        dialogTextView.setText(resId);
    }

    public void setDialogMessage(CharSequence textSeq){
        dialogTextView.setText(textSeq);
    }

    /**
     * Width 0 with weight 1 makes all added buttons share the bar equally. The height is 50dp.
     */
    public void addDialogButton(Button button){
        button.setBackgroundResource(R.drawable.norrivo_dialog_button);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
                Math.round(50 * defaultContext.getResources().getDisplayMetrics().density));
        buttonParams.weight = 1;
        button.setLayoutParams(buttonParams);
        button.setTextColor(defaultContext.getResources().getColorStateList(R.color.norrivo_text_colors_inv));
        // A button that already has a parent makes addView throw.
        dialogButtonBarLayout.addView(button);
    }

    public void addDialogButtons(ArrayList<Button> buttonArrayList){
        for (Button button:
                buttonArrayList) {
            addDialogButton(button);
        }
    }
}
