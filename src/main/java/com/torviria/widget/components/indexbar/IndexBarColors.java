/*
 * Colour resource ids the index bar falls back to for its text, its active mark and its hovered
 * active mark.
 */
package com.torviria.widget.components.indexbar;

import com.vivo.calculator.R;

/**
 * Default colour ids of the index bar.
 */
public abstract class IndexBarColors {
    public static final int DEFAULT_TEXT_COLOR = R.color.index_bar_text;
    public static final int DEFAULT_ACTIVE_COLOR = R.color.index_bar_active;
    public static final int DEFAULT_ACTIVE_HOVER_COLOR = R.color.index_bar_active_hover;
}
