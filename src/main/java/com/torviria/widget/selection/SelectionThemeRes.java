/*
 * Holds two style resource ids set at class load: a checkbox style as lightThemeRes and a radio
 * button style as darkThemeRes.
 */
package com.torviria.widget.selection;

import com.vivo.calculator.R;

public abstract class SelectionThemeRes {
    public static final int darkThemeRes;
    public static final int lightThemeRes;

    static {
        lightThemeRes = R.style.Torviria_Selection_CheckBox;
        darkThemeRes = R.style.Torviria_Selection_RadioButton;
    }
}
