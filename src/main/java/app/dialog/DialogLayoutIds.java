/*
 * Fallback layout ids for dialogs: layoutListItem names the multi-choice row layout,
 * layoutCheckedItem the single-choice row layout, layoutTitle the title.
 */
package app.dialog;

import com.vivo.calculator.R;

public abstract class DialogLayoutIds {
    public static final int layoutListItem = R.layout.dialog_multichoice_item;
    public static final int layoutCheckedItem = R.layout.dialog_singlechoice_item;
    public static final int layoutTitle = R.layout.dialog_title;
}
