/*
 * Defines a status-change callback for compound buttons and a default drawable hook. The hook
 * returns null for every background type unless an implementer overrides it.
 */
package com.torviria.widget.selection;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public interface SelectionThemeProvider {

    interface StatusChangeListener {
        void onStatusChanged(CompoundButton compoundButton, int i);
    }

    default Drawable getGlobalThemeScaleDrawable(int bgType) {
        return null;
    }
}
