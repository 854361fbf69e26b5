/*
 * Holds the default style resource id that VRecyclerView hands to its GridIndentDelegate.
 */
package com.torviria.widget.recyclerview;

import com.vivo.calculator.R;

public abstract class VRecyclerStyleRes {
    public static final int defaultStyleRes;

    static {
        defaultStyleRes = R.style.Torviria_VRecyclerView;
    }
}
