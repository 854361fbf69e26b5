package com.torviria.widget.dialog;

import android.content.DialogInterface;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Builder of a d_2: the parts set here are put on the dialog when a() creates it. j sets the
 * negative button and k the positive one.
 */
public class e_2 extends a_2 {
    private CharSequence title;
    private CharSequence message;
    private Drawable icon;
    private View view;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private d_2 dialog;

    public e_2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public d_2 a() {
        d_2 dialog = new d_2(d, e);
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
        o(dialog);
        dialog.setOnShowListener(w);
        return dialog;
    }

    @Override
    public e_2 g(Drawable icon) {
        b |= 2;
        this.icon = icon;
        return this;
    }

    @Override
    public e_2 h(CharSequence message) {
        b |= 16;
        this.message = message;
        return this;
    }

    @Override
    public e_2 i(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        b |= 131072;
        ListView list = choiceList(items, android.R.layout.simple_list_item_multiple_choice, ListView.CHOICE_MODE_MULTIPLE);
        for (int index = 0; checkedItems != null && index < checkedItems.length; index++) {
            list.setItemChecked(index, checkedItems[index]);
        }
        list.setOnItemClickListener((parent, item, position, id) -> {
            if (checkedItems != null) {
                checkedItems[position] = list.isItemChecked(position);
            }
            if (listener != null) {
                listener.onClick(dialog, position, list.isItemChecked(position));
            }
        });
        return n(list);
    }

    @Override
    public e_2 j(CharSequence text, DialogInterface.OnClickListener listener) {
        b |= 2097152;
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    @Override
    public e_2 k(CharSequence text, DialogInterface.OnClickListener listener) {
        b |= 1048576;
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    @Override
    public e_2 l(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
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
    public e_2 m(CharSequence title) {
        b |= 1;
        this.title = title;
        return this;
    }

    @Override
    public e_2 n(View view) {
        b |= 524288;
        this.view = view;
        return this;
    }

    public e_2 u(int titleId) {
        return m(d.getString(titleId));
    }

    public e_2 x(int textId, DialogInterface.OnClickListener listener) {
        return j(d.getString(textId), listener);
    }

    public e_2 z(int textId, DialogInterface.OnClickListener listener) {
        return k(d.getString(textId), listener);
    }

    private ListView choiceList(CharSequence[] items, int itemLayout, int choiceMode) {
        ListView list = new ListView(d);
        list.setAdapter(new ArrayAdapter<>(d, itemLayout, items));
        list.setChoiceMode(choiceMode);
        return list;
    }
}
