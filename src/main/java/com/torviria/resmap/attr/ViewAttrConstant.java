package com.torviria.resmap.attr;

/**
 * Display state the resource maps last read: night mode, whole-theme style and system colours.
 */
public abstract class ViewAttrConstant {
    /**
     * Static, so these flags are shared by every map and context in the process.
     */
    public static boolean isNightMode;
    public static boolean isGlobalTheme;
    public static boolean isFollowColor;
}
