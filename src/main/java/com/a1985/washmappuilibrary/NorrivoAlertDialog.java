/*
 * Builds AppCompat alert dialogs styled with the library's NorrivoTheme_AlertDialog by default, or
 * with a theme the caller passes in.
 */
package com.a1985.washmappuilibrary;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

public class NorrivoAlertDialog extends AlertDialog.Builder {

    public NorrivoAlertDialog(@NonNull Context context) {
        // The builder keeps this style and applies it to the dialog it creates.
        super(context, R.style.NorrivoTheme_AlertDialog);
    }

    /**
     * The given theme replaces NorrivoTheme_AlertDialog entirely.
     */
    public NorrivoAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
