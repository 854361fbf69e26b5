/*
 * Wraps one of two dialog builders, picked in the constructor, and passes each setter call on to
 * it, returning itself so calls can be chained. The VDialogBuilder is used when
 * DialogUtils.isSupportedPlatform() is true or the merged ROM version is at least 13; otherwise
 * ThemedAlertDialogBuilder is used. create() builds the dialog from the wrapped builder, then
 * hands it to onDialogCreated before returning it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.display.util.RomVersionUtils;

public class DialogBuilder {
	private com.torviria.widget.dialog.BaseDialogBuilder dialog = null;
	/**
	 * Stays -1 until the constructor reads the merged ROM version; the constructor compares it
	 * against 13.
	 */
	private float osVersion = -1f;

	public DialogBuilder(Context context,int themeId) {
		osVersion = RomVersionUtils.getMergedRomVersion(context);
		if (DialogUtils.isSupportedPlatform()){
			dialog =  new com.torviria.widget.dialog.VDialogBuilder(context,themeId);
		} else {
			if (osVersion >= 13){
				dialog =  new com.torviria.widget.dialog.VDialogBuilder(context,themeId);
			} else{
				dialog = new ThemedAlertDialogBuilder(context,themeId);
			}
		}
	}

	public Dialog create() {
		// Subclass code in onDialogCreated sees the dialog before the caller receives it.
		Dialog d = dialog.a();
		onDialogCreated(d);
		return d;
	}

	/**
	 * Does nothing by default; override it to adjust each dialog that create() returns.
	 */
	public void onDialogCreated(Dialog dialog) {}

	/**
	 * Each setter below forwards its arguments unchanged to the wrapped builder and returns this.
	 */
	public DialogBuilder setIcon(Drawable drawable) { dialog.g(drawable); return this; }
	public DialogBuilder setMessage(CharSequence charSequence) { dialog.h(charSequence); return this; }
	public DialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener) { dialog.i(items, checkedItems, onMultiChoiceClickListener); return this; }
	public DialogBuilder setPositiveButton(CharSequence charSequence, DialogInterface.OnClickListener onClickListener) { dialog.k(charSequence, onClickListener); return this; }
	public DialogBuilder setNegativeButton(CharSequence charSequence, DialogInterface.OnClickListener onClickListener) {dialog.j(charSequence, onClickListener); return this; }
	public DialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener onClickListener) { dialog.l(items, checkedItem, onClickListener); return this; }
	public DialogBuilder setTitle(CharSequence charSequence) { dialog.m(charSequence); return this; }
	public DialogBuilder setCustomView(View view) { dialog.n(view); return this; }
}
