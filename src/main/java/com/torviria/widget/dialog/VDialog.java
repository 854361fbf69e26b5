/*
 * An AlertDialog that passes its context and theme to the platform unchanged.
 */
package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog that VDialogBuilder builds.
 */
public class VDialog extends AlertDialog {
    public VDialog(Context context, int theme) {
        super(context, theme);
    }
}
