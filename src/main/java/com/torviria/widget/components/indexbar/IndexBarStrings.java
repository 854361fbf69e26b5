package com.torviria.widget.components.indexbar;

import com.vivo.calculator.R;

/**
 * String ids of the index bar's accessibility texts.
 */
public abstract class IndexBarStrings {
    /**
     * Resource ids; resolve them with a Context before handing them to accessibility.
     */
    public static final int FORMAT_ACCESSIBILITY_ACTION = R.string.index_bar_selected;
    public static final int ROLE_DESCRIPTION = R.string.index_bar_role;
}
