package com.torviria.widget.components.indexbar;

import com.vivo.calculator.R;

/**
 * Default style of the index bar.
 */
public abstract class OverlayOwner {
    /**
     * A style resource id; pass it as a default style, not as an attribute id.
     */
    public static final int DEFAULT_STYLE_RES = R.style.Torviria_IndexBar;
}
