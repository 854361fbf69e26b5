package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Base of the dialog builders: each setter records one part of the dialog and returns the
 * builder, a() creates the dialog. A theme of 0 or less is a style code, not a resource.
 */
public abstract class a_2 {
    protected int a;
    /** Bits of the parts set so far: 1 title, 2 icon, 16 message, and the button and list bits. */
    protected int b;
    protected Context d;
    protected int e;
    protected View f;
    protected DialogInterface.OnShowListener w;

    public a_2(Context context, int theme) {
        d = context;
        e = theme > 0 ? theme : 0;
        w = dialog -> p((Dialog) dialog);
    }

    public Context b() {
        return d;
    }

    /** True when the dialog has a message and no title, so its content starts at the top. */
    public boolean e() {
        return (b & 17) == 16;
    }

    /** True when the dialog has no title. */
    public boolean f() {
        return (b & 1) == 0;
    }

    /** Runs once the dialog is created. */
    public void o(Dialog dialog) {
    }

    /** Runs each time the dialog is shown. */
    public void p(Dialog dialog) {
    }

    public abstract Dialog a();

    public abstract a_2 g(Drawable icon);

    public abstract a_2 h(CharSequence message);

    public abstract a_2 i(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener);

    public abstract a_2 j(CharSequence text, DialogInterface.OnClickListener listener);

    public abstract a_2 k(CharSequence text, DialogInterface.OnClickListener listener);

    public abstract a_2 l(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener);

    public abstract a_2 m(CharSequence title);

    public abstract a_2 n(View view);
}
