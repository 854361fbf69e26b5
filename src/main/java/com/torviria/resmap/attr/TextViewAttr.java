package com.torviria.resmap.attr;

import android.widget.TextView;

/**
 * Theme values recorded for a text view: the whole theme's text colour, 0 when it has none.
 */
public class TextViewAttr extends BaseViewAttr {
    private int globalTextColor;

    public TextViewAttr(TextView view) {
        super(view);
    }

    /**
     * Takes a colour resource id, not a colour value; 0 means none.
     */
    public void setGlobalTextColor(int colorResId) {
        this.globalTextColor = colorResId;
    }
}
