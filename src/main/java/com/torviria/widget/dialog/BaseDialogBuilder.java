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
public abstract class BaseDialogBuilder {
    protected int a;
    /** Bits of the parts set so far: 1 title, 2 icon, 16 message, and the button and list bits. */
    protected int b;
    protected Context d;
    protected int e;
    protected View f;
    protected DialogInterface.OnShowListener w;

    public BaseDialogBuilder(Context context, int theme) {
        d = context;
        // Any theme of 0 or less becomes 0, so the dialog takes the context's default alert dialog
        // theme.
        e = theme > 0 ? theme : 0;
        // Every dialog built shares this one listener, which routes each show to p.
        w = dialog -> p((Dialog) dialog);
    }

    public Context b() {
        return d;
    }

    /** True when the dialog has a message and no title, so its content starts at the top. */
    public boolean e() {
        // 17 is bits 1 and 16. For example, b = 18 (icon and message) passes, while b = 17 (title
        // and message) fails.
        return (b & 17) == 16;
    }

    /** True when the dialog has no title. */
    public boolean f() {
        // Reads only bit 1, which m sets; any other parts do not matter.
        return (b & 1) == 0;
    }

    /** Runs once the dialog is created. */
    public void o(Dialog dialog) {
    }

    /** Runs each time the dialog is shown. */
    public void p(Dialog dialog) {
    }

    public abstract Dialog a();

    public abstract BaseDialogBuilder g(Drawable icon);

    public abstract BaseDialogBuilder h(CharSequence message);

    public abstract BaseDialogBuilder i(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder j(CharSequence text, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder k(CharSequence text, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder l(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder m(CharSequence title);

    public abstract BaseDialogBuilder n(View view);
}
