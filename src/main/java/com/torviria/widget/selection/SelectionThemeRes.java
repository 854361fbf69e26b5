package com.torviria.widget.selection;

/**
 * Theme resource ids for the light and dark variants.
 */
public abstract class SelectionThemeRes {
    public static final int darkThemeRes;
    public static final int lightThemeRes;

    static {
        lightThemeRes = 2131821404;
        darkThemeRes = 2131821422;
    }
}
