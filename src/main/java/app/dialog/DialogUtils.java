/*
 * Static helpers used by the dialog code: picking margins from theme and ROM version, reading
 * window-mode and display state from system settings and hidden fields, checking accessibility,
 * searching a view tree for text editors, and switching view effects by reflection. Failures in
 * settings reads and reflection return -1 or false, or are only logged. isFlagEnabled keeps its
 * first result in static fields for the life of the process. The other static fields are returned
 * as they stand by their getters.
 */
package app.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Field;

import app.display.util.DeviceUtils;
import app.display.util.GlobalThemeUtils;
import app.display.util.LogUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;

public abstract class DialogUtils {
    /**
     * Computed once when the class loads, as 150 dp in pixels.
     */
    private static int defaultDialogHeight = ResourceUtils.dpToPxInt(150);
    private static int dockSide = -1;
    private static boolean freeformFlag = false;
    private static boolean isLargeScreen = false;
    private static boolean isTaskbarShown = false;
    private static boolean isWideFold = false;
    private static boolean supportedFlag = true;
    private static boolean cachedFlag = false;
    private static boolean cacheLoaded = false;
    private static boolean isFoldState = false;
    private static int cachedDockSide = -1;

    /**
     * Returns the dimension for the lower of level and fallbackLevel, stepping down one level per
     * recursive call and never going below level 0. Example: level 3 with fallback 1 recurses to
     * 2, then to 1, and returns dimenLevel1; with fallback 0, level 1 returns dimenLevel0. Levels
     * outside 0 to 3 return dimenLevel1.
     */
    private static int resolveDividerPx(Context context, int level, int fallbackLevel) {
        int width = context.getResources().getDimensionPixelSize(OverlayOwner.dimenLevel1);
        if (level != 0) {
            switch (level) {
                case 1:
                    width = context.getResources().getDimensionPixelSize(OverlayOwner.dimenLevel1);
                    if (level > fallbackLevel) {
                        return resolveDividerPx(context, level - 1, fallbackLevel);
                    }
                    break;
                case 2:
                    width = context.getResources().getDimensionPixelSize(OverlayOwner.dimenLevel2);
                    if (level > fallbackLevel) {
                        return resolveDividerPx(context, level - 1, fallbackLevel);
                    }
                    break;
                case 3:
                    width = context.getResources().getDimensionPixelSize(OverlayOwner.dimenLevel3);
                    if (level > fallbackLevel) {
                        return resolveDividerPx(context, level - 1, fallbackLevel);
                    }
                    break;
                default:
                    return width;
            }
        } else {
            width = context.getResources().getDimensionPixelSize(OverlayOwner.dimenLevel0);
        }
        return width;
    }

    public static int getDefaultDialogHeight() {
        return defaultDialogHeight;
    }

    public static int getDialogMargin(Context context, int i) {
        int width = context.getResources().getDimensionPixelSize(OverlayOwner.dimenDefault);
        // When the platform check passes, the result is the level-1 dimension on a device that
        // isVosDevice accepts, and the default dimension otherwise.
        if (!isSupportedPlatform()) {
            if (VThemeIconUtils.f()) {
                // Below ROM 13 the default is used. From 13 up to but not including 14, the result
                // depends on VThemeIconUtils.j() and i(), where -1 from i() falls back to the
                // default. At 14 and above, j() picks a level for resolveDividerPx with the
                // argument i as the cap, and -1 from j() means level 1.
                if (RomVersionUtils.getMergedRomVersion(context) < 14.0f) {
                    if (!(RomVersionUtils.getMergedRomVersion(context) >= 13.0f)) {
                        return width;
                    }
                    if (VThemeIconUtils.j() != 0) {
                        return context.getResources().getDimensionPixelSize(OverlayOwner.dimenDefault);
                    }
                    int width2 = VThemeIconUtils.i();
                    if (width2 == -1) {
                        return width;
                    }
                    return width2;
                }
                int j1 = VThemeIconUtils.j();
                if (j1 != -1) {
                    return resolveDividerPx(context, j1, i);
                }
                return context.getResources().getDimensionPixelSize(OverlayOwner.dimenLevel1);
            }
        } else if (isVosDevice(context)) {
            return context.getResources().getDimensionPixelSize(OverlayOwner.dimenLevel1);
        }
        return width;
    }

    public static int getDockSide() {
        return dockSide;
    }

    public static int readDockSideSetting(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), "multiwindow_dock_side", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isSupported() {
        return supportedFlag;
    }

    public static int getCachedDockSide() {
        return cachedDockSide;
    }

    /**
     * Depth-first search that checks a view, then its children from last to first, and stops at
     * the first view that reports itself as a text editor.
     */
    public static boolean hasEditText(View view) {
        if (view == null) {
            return false;
        }
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        while (childCount > 0) {
            childCount--;
            if (hasEditText(viewGroup.getChildAt(childCount))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFlagEnabled(Context context) {
        // Reads the whole-theme style once; later theme changes are not seen until the process
        // restarts.
        if (!cacheLoaded) {
            cachedFlag = GlobalThemeUtils.isWholeThemeStyle(context);
            cacheLoaded = true;
        }
        return cachedFlag;
    }

    public static boolean isFoldFlagSet() {
        return isFoldState;
    }

    public static boolean isSecondaryDisplay(Context context) {
        boolean z = false;
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                DisplayManager systemService = (DisplayManager) context.getSystemService("display");
                // True only on API 30 or later, with freeform window management available and the
                // first listed display having id 1.
                if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FREEFORM_WINDOW_MANAGEMENT) && systemService.getDisplays(null)[0].getDisplayId() == 1) {
                    z = true;
                }
                return z;
            } catch (Exception ignored) {
                return false;
            }
        }
        return false;
    }

    public static boolean isExternalDisplay(Context context) {
        boolean isSecondary = true;
        try {
            // Returns false without reading the display when DeviceUtils' brand check fails.
            if (!DeviceUtils.isVivoBrand()) {
                return false;
            }
            Display defaultDisplay = ((DisplayManager) context.getSystemService("display")).getDisplay(0);
            Class<?> clazz = defaultDisplay.getClass();
            // The display's private mDisplayInfo is read by reflection, and its uniqueId is
            // compared with "local:secondary"; any reflection failure yields false.
            Field declaredField = clazz.getDeclaredField("mDisplayInfo");
            declaredField.setAccessible(true);
            Object obj = declaredField.get(defaultDisplay);
            Field declaredField2 = Class.forName("android.view.DisplayInfo").getDeclaredField("uniqueId");
            declaredField2.setAccessible(true);

            isSecondary = "local:secondary".equals((String) declaredField2.get(obj));
        } catch (Exception e) {
            return false;
        }
        return isSecondary;
    }

    public static boolean isFreeformFlag() {
        return freeformFlag;
    }

    public static boolean isSmartFreeform(Context context) {
        try {
            // True only when the system setting equals 1; a missing setting defaults to 0.
            return Settings.System.getInt(context.getContentResolver(), "smartmultiwindow_freeform", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSupportedPlatform() {
        return true;
    }

    public static boolean isTouchExplorationOn(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
        // Requires both accessibility and touch exploration to be enabled.
        return accessibilityManager != null && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }

    public static boolean isVosDevice(Context context) {
        if (!isSupportedPlatform()) {
            return false;
        }
        // Any device that fails DeviceUtils' brand check counts as accepted; other devices need a
        // ROM version above 5 and a ROM name of "vos", ignoring case.
        if (!DeviceUtils.isVivoBrand()) {
            return true;
        }
        float romVersion = RomVersionUtils.getMergedRomVersion(context);
        String romName = RomVersionUtils.getRomName();
        return romVersion > 5.0f && "vos".equalsIgnoreCase(romName);
    }

    public static void applyEdgeEffect(View view, boolean z) {
        try {
            // The method is looked up by name on the view's runtime class; a view without it only
            // logs the exception.
            view.getClass().getMethod("setEdgeEffect", Boolean.TYPE).invoke(view, Boolean.valueOf(z));
        } catch (Exception e) {
            LogUtils.logDebug("VDialogUtils reflect error: " + e.getMessage());
        }
    }

    public static void applySpringEffect(View view, boolean z) {
        try {
            // Same lookup as applyEdgeEffect, for setSpringEffect.
            view.getClass().getMethod("setSpringEffect", Boolean.TYPE).invoke(view, Boolean.valueOf(z));
        } catch (Exception e) {
            LogUtils.logDebug("VDialogUtils reflect error: " + e.getMessage());
        }
    }
}
