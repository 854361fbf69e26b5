package com.torviria.resmap.attr;

import android.view.View;

/**
 * Theme values recorded for one view.
 */
public class BaseViewAttr {
    /**
     * The view this record is stored on, as its resmap_view_attr tag.
     */
    protected final View view;

    public BaseViewAttr(View view) {
        this.view = view;
    }
}
