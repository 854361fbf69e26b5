package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The dialog that e_2 builds.
 */
public class d_2 extends AlertDialog {
    public d_2(Context context, int theme) {
        super(context, theme);
    }
}
