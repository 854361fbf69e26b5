/*
 * Holds two color resource ids, set at class load, that VRecyclerView.getDefaultHightColor chooses
 * between.
 */
package com.torviria.widget.recyclerview;

import com.vivo.calculator.R;

public abstract class VRecyclerColors {
    public static final int defaultHighlightColor;
    public static final int fallbackHighlightColor;

    static {
        defaultHighlightColor = R.color.list_highlight;
        fallbackHighlightColor = R.color.list_highlight_rom15;
    }
}
