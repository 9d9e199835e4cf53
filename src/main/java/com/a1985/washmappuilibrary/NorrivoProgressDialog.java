/*
 * Alert dialog that shows a spinner and a message from its own layout. Its views are only created
 * in onCreate, which runs when the dialog is first shown. setMessage therefore just stores the
 * text, and init copies it into the view at that point.
 */
package com.a1985.washmappuilibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StyleRes;

public class NorrivoProgressDialog extends AlertDialog {
    private TextView        messageText;
    private ProgressBar     progressBar;
    /**
     * Starts empty, so a dialog shown without setMessage displays no text.
     */
    private String myMessage = "";

    public NorrivoProgressDialog(Context context) {
        super(context);
    }

    public NorrivoProgressDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public NorrivoProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    void init() {
        setContentView(R.layout.norrivo_progress_dialog);
        messageText = findViewById(R.id.wmprogresstext);
        progressBar = findViewById(R.id.wmprogressbar);

        // Tints the indeterminate spinner drawable with a fixed colour, using SRC_IN so the colour
        // replaces the drawable's own.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#00ddf2"), PorterDuff.Mode.SRC_IN);
        messageText.setText(myMessage);
    }

    /**
     * Only the stored field changes; the text reaches the screen in init. A call made after the
     * first show does not update the visible text.
     */
    public void setMessage(String pMessage) {
        myMessage = pMessage;
    }
    /**
     * progressBar is null until onCreate, so this may only be called after the dialog has been
     * shown.
     */
    public void setProgress(int i){
        progressBar.setProgress(i);
    }
}
