/*
 * Each setter stores the part it receives and sets the matching bit in b. Then a() creates a
 * VDialog, copies over the parts that are set, runs o and installs the base show listener, which
 * runs p. The choice-list setters build a ListView at once and hand it to n, so a list and a
 * custom view share one slot and the later call wins.
 */
package com.torviria.widget.dialog;

import android.content.DialogInterface;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Builder of a VDialog: the parts set here are put on the dialog when a() creates it. j sets the
 * negative button and k the positive one.
 */
public class VDialogBuilder extends BaseDialogBuilder {
    private CharSequence title;
    private CharSequence message;
    private Drawable icon;
    private View view;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * The dialog from the latest a() call. The list click handlers read it at click time, so they
     * report that dialog.
     */
    private VDialog dialog;

    public VDialogBuilder(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public VDialog a() {
        // e is 0 when the builder was given a style code, which leaves the choice of theme to
        // AlertDialog's default for 0.
        VDialog dialog = new VDialog(d, e);
        this.dialog = dialog;
        dialog.setTitle(title);
        if (message != null) {
            dialog.setMessage(message);
        }
        if (icon != null) {
            dialog.setIcon(icon);
        }
        if (view != null) {
            dialog.setView(view);
        }
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        // o runs once here, before the dialog is shown; the show listener then runs p on every
        // show.
        o(dialog);
        dialog.setOnShowListener(w);
        return dialog;
    }

    @Override
    public VDialogBuilder g(Drawable icon) {
        b |= 2;
        this.icon = icon;
        return this;
    }

    @Override
    public VDialogBuilder h(CharSequence message) {
        b |= 16;
        this.message = message;
        return this;
    }

    @Override
    public VDialogBuilder i(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        // The bit values are 131072 for a multi-choice list, 262144 for a single-choice list,
        // 524288 for a view, 1048576 for the positive button and 2097152 for the negative button.
        // The call to n below adds the view bit as well.
        b |= 131072;
        ListView list = choiceList(items, android.R.layout.simple_list_item_multiple_choice, ListView.CHOICE_MODE_MULTIPLE);
        // A null checkedItems leaves every row unchecked, and a shorter array leaves the rows past
        // its end unchecked.
        for (int index = 0; checkedItems != null && index < checkedItems.length; index++) {
            list.setItemChecked(index, checkedItems[index]);
        }
        list.setOnItemClickListener((parent, item, position, id) -> {
            if (checkedItems != null) {
                // Writes the new state back into the caller's array, so that array holds the
                // current choices when the dialog closes.
                checkedItems[position] = list.isItemChecked(position);
            }
            if (listener != null) {
                listener.onClick(dialog, position, list.isItemChecked(position));
            }
        });
        return n(list);
    }

    @Override
    public VDialogBuilder j(CharSequence text, DialogInterface.OnClickListener listener) {
        b |= 2097152;
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    @Override
    public VDialogBuilder k(CharSequence text, DialogInterface.OnClickListener listener) {
        b |= 1048576;
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    @Override
    public VDialogBuilder l(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        b |= 262144;
        ListView list = choiceList(items, android.R.layout.simple_list_item_single_choice, ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(checkedItem, true);
        list.setOnItemClickListener((parent, item, position, id) -> {
            if (listener != null) {
                listener.onClick(dialog, position);
            }
        });
        return n(list);
    }

    @Override
    public VDialogBuilder m(CharSequence title) {
        b |= 1;
        this.title = title;
        return this;
    }

    @Override
    public VDialogBuilder n(View view) {
        b |= 524288;
        this.view = view;
        return this;
    }

    /**
     * u, x and z resolve a string id through the builder's context and pass the text on to m, j
     * and k.
     */
    public VDialogBuilder u(int titleId) {
        return m(d.getString(titleId));
    }

    public VDialogBuilder x(int textId, DialogInterface.OnClickListener listener) {
        return j(d.getString(textId), listener);
    }

    public VDialogBuilder z(int textId, DialogInterface.OnClickListener listener) {
        return k(d.getString(textId), listener);
    }

    private ListView choiceList(CharSequence[] items, int itemLayout, int choiceMode) {
        ListView list = new ListView(d);
        list.setAdapter(new ArrayAdapter<>(d, itemLayout, items));
        list.setChoiceMode(choiceMode);
        return list;
    }
}
