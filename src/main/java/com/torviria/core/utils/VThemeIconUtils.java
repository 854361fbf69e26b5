package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Theme colours for the widgets: the system's dynamic palette (android:color/system_PALETTE_TONE),
 * night mode and the theme's main colour. Following the system colour or radius and global theme
 * overrides are settings of the phone's own theme service, which this host doesn't have: they are off,
 * so callers keep their defaults. The short names are the ones the older widgets call.
 */
public class VThemeIconUtils {
    /**
     * Palette names for android:color/system_PALETTE_TONE; A and x are the same palette.
     */
    public static final String A = "accent1";
    public static final String x = "accent1";
    public static final String B = "neutral1";
    public static final String SYSTEM_PALETTE_PRIMARY = x;
    public static final String SYSTEM_PALETTE_NEUTRAL = B;
    public static final String systemColorSet = x;
    public static final String DYNAMIC_COLOR_NAME = x;

    /**
     * Palette tones. A tone the system lacks makes g return 0. D and G are both 600, F and H both
     * 100.
     */
    public static final int D = 600;
    public static final int E = 300;
    public static final int F = 100;
    public static final int G = 600;
    public static final int H = 100;
    public static final int I = 400;
    public static final int J = 900;
    public static final int K = 200;
    public static final int L = 500;
    public static final int M = 50;
    public static final int N = 10;
    public static final int PRIMARY_LIGHT_TONE = G;
    public static final int PRIMARY_DARK_TONE = K;
    public static final int ON_PRIMARY_LIGHT_TONE = 0;
    public static final int ON_PRIMARY_DARK_TONE = 800;
    public static final int NEUTRAL_LIGHT_TONE = L;
    public static final int NEUTRAL_DARK_TONE = I;
    public static final int dayColorLevel = G;
    public static final int nightColorLevel = K;
    public static final int DYNAMIC_COLOR_TYPE = D;

    /** Whether the theme service asks for its button colour. */
    public static boolean m = false;

    /**
     * Every method defaults to a no-op. u calls only setViewDefaultColor, setMyDynamicColor and
     * setMyDynamicColorNightMode.
     */
    public interface ISystemColorRom14 {
        default void setSystemColorByDayModeRom14(int[] colors) {
        }

        default void setSystemColorNightModeRom14(int[] colors) {
        }

        default void setSystemColorRom13AndLess(float radius) {
        }

        default void setMyDynamicColor() {
        }

        default void setMyDynamicColorNightMode() {
        }

        default void setViewDefaultColor() {
        }
    }

    /** Follow the system colour: a setting of the theme service, absent here. */
    public static boolean e() {
        // All the follow-system queries below read this, so it is the single switch for them.
        return false;
    }

    /** Follow the system corner radius: a setting of the theme service, absent here. */
    public static boolean f() {
        return false;
    }

    public static boolean s() {
        return false;
    }

    /** Radius level of the theme service, -1 for none. */
    public static int j() {
        return -1;
    }

    /** Dialog margin of the theme service, -1 for none. */
    public static int i() {
        return -1;
    }

    /** System colour of ROM 13 and older, -1 for none. */
    public static int k() {
        return -1;
    }

    public static boolean r(Context context) {
        // Only the night bits are compared; an undefined night mode counts as day.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The colour inverted for a dark background, alpha kept. */
    public static int a(int color) {
        // E.g. 0x80FF0000 becomes 0x8000FFFF.
        return (color & 0xff000000) | (~color & 0x00ffffff);
    }

    /** A colour of the global theme by key; no global theme is applied here, so the default. */
    public static int l(Context context, String key, int def) {
        return m(key, def);
    }

    /**
     * Shares its name with the boolean field m; Java keeps fields and methods apart.
     */
    public static int m(String key, int def) {
        return def;
    }

    /** The theme's main colour (its colorAccent). */
    public static int n(Context context) {
        // Falls back to black when the theme sets no colorAccent. Recycling in finally frees the
        // array even when getColor throws on a non-colour value.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    /** A colour of the system's dynamic palette, 0 when the system has none. */
    public static int g(Context context, String palette, int tone) {
        // E.g. palette x with tone G looks up system_accent1_600. getIdentifier gives 0 for an
        // unknown name, and a returned 0 cannot be told apart from transparent.
        int id = context.getResources().getIdentifier("system_" + palette + "_" + tone, "color", "android");
        return id == 0 ? 0 : context.getResources().getColor(id, null);
    }

    public static void u(Context context, boolean follow, ISystemColorRom14 callback) {
        if (!follow) {
            callback.setViewDefaultColor();
        } else if (r(context)) {
            callback.setMyDynamicColorNightMode();
        } else {
            callback.setMyDynamicColor();
        }
    }

    public static void applySystemColorRom14(Context context, boolean follow, ISystemColorRom14 callback, int mode) {
        u(context, follow, callback);
    }

    public static boolean useAlternateNightColor(int[] colors) {
        return false;
    }

    /**
     * These four all read e(), so they always agree.
     */
    public static boolean isSystemColorSupported() {
        return e();
    }

    public static boolean isFollowSystemColor() {
        return e();
    }

    public static boolean isFollowColor() {
        return e();
    }

    public static boolean getDefaultFollowSystemColor() {
        return e();
    }

    /**
     * The long names delegate to the short ones; behaviour changed in a short method reaches both
     * sets of callers.
     */
    public static boolean isNightMode(Context context) {
        return r(context);
    }

    /**
     * Both legacy getters give k(), -1 here.
     */
    public static int getRom13SystemColor() {
        return k();
    }

    public static int getLegacySystemColor() {
        return k();
    }

    public static int getThemeColor(Context context, String key, int def) {
        return l(context, key, def);
    }

    public static int getThemeMainColor(Context context) {
        return n(context);
    }

    public static int getSystemColor(Context context, String palette, int tone) {
        return g(context, palette, tone);
    }

    public static void applySystemColor(Context context, boolean follow, ISystemColorRom14 callback) {
        u(context, follow, callback);
    }

    public static void setSystemColorRom14(Context context, boolean follow, ISystemColorRom14 callback) {
        u(context, follow, callback);
    }
}
