/*
 * Maps a resource id to a variant whose name has a screen-specific suffix, using the caching
 * lookup in BaseResMapHelper. The suffix depends on the device kind and the current screen: a
 * foldable's secondary screen, a flip device's outside screen, or a tablet. Other cases get an
 * empty suffix. A shared instance is built on the first get call. refreshDeviceConfig must be
 * called again after a screen or theme change so that it recomputes the suffix, clears the cache
 * and updates the ViewAttrConstant flags. Mapping is switched off when DeviceUtils.isPhone() is
 * true.
 */
package com.torviria.resmap.map;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.resmap.attr.ViewAttrConstant;

import java.lang.reflect.Field;

import app.display.util.DeviceUtils;
import app.display.util.GlobalThemeUtils;
import app.display.util.LogUtils;
import app.display.util.NightModeUtils;

public class DeviceResMap extends BaseResMapHelper {
    private static final String TAG = "DeviceResMap";
    /** 单例 */
    private static volatile DeviceResMap INSTANCE = null;
    /** 当前后缀 */
    private String deviceSuffix;
    /** 当前设备支持id匹配 */
    protected final boolean enableMap;

    /**
     * refreshDeviceConfig runs first, so the suffix and the theme flags are set before the
     * instance answers any lookup.
     */
    public DeviceResMap(Context context) {
        refreshDeviceConfig(context);
        enableMap = !DeviceUtils.isPhone();
    }
    /**
     * 单例
     * @return  DeviceResMap
     */
    public static DeviceResMap get(Context context) {
        // This is double-checked locking on a volatile field. Only the first caller's context
        // builds the instance, and contexts passed later are ignored.
        if (INSTANCE == null) {
            synchronized (DeviceResMap.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DeviceResMap(context);
                }
            }
        }
        return INSTANCE;
    }


    /**
     * 开启对照
     * @return  是否开启
     */
    @Override
    protected boolean enableMap() {
        return enableMap;
    }

    @Override
    protected String getTargetResName(String srcResName) {
        // The target name is the source entry name with the suffix appended. For example, with
        // "_4_pad" the entry "btn_bg" is looked up as "btn_bg_4_pad" in the same type and package.
        return srcResName + deviceSuffix;
    }

    /**
     * 获取当前后缀值
     * @return 后缀
     */
    private static String getDeviceSuffix(Context context) {
        try {
            // The branches are tried in the order foldable, flip, tablet, so only the first
            // matching kind counts. A foldable or flip device on its main screen keeps the empty
            // suffix.
            String modeSuffix = "";
            if(DeviceUtils.isFoldable()) {
                // 折叠屏
                if(isFoldSecondaryScreen(context)) {
                    modeSuffix = "_4_fold";
                }
            }  else if(DeviceUtils.isFlip()) {
                // 翻转屏
                if(isFlipOutsideScreen(context)) {
                    modeSuffix = "_4_flip";
                }
            } else if(DeviceUtils.isTablet()) {
                // pad
                modeSuffix = "_4_pad";
            }
            return modeSuffix;
        } catch (Exception e) {
            // On any exception no suffix is chosen, and the method returns null.
            LogUtils.logErrorWithException(TAG, "getDeviceSuffix(), fail find FtDeviceInfo#getDeviceType() method", e);
        }
        return null;
    }

    private static boolean isFlipOutsideScreen(Context context) {
        boolean isFlipOutsideScreen = false;
        // The check runs only on API 30 and above. Below that level, or when any exception is
        // caught, the outside screen is never reported.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                if(DeviceUtils.isFlip()) {
                    Display[] displays = displayManager.getDisplays(null);
                    // The outside screen is taken to be current when the first display returned
                    // has id 1.
                    if(displays[0].getDisplayId() == 1) {
                        isFlipOutsideScreen = true;
                    }
                }
            } catch (Exception e) {
                // 空相应即可
            }
        }
        return isFlipOutsideScreen;
    }

    /**
     * 判断是否是外部屏幕(副屏)
     * @param context   context
     * @return          是否是外部屏幕
     */
    private static boolean isFoldSecondaryScreen(Context context) {
        boolean isFoldSecondaryScreen = false;
        try {
            if (!DeviceUtils.isFoldable()) {
                return false;
            }
            //获取屏幕显示实例
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display =  displayManager.getDisplay(Display.DEFAULT_DISPLAY);

            // Reflection reads the hidden mDisplayInfo field of the default Display and then
            // DisplayInfo.uniqueId. If a field is missing or cannot be accessed, the catch returns
            // false.
            Field mDisplayInfoField = display.getClass().getDeclaredField("mDisplayInfo");
            mDisplayInfoField.setAccessible(true);
            Object mDisplayInfo = mDisplayInfoField.get(display);
            Class<?> aClass = Class.forName("android.view.DisplayInfo");
            Field uniqueIdField = aClass.getDeclaredField("uniqueId");
            uniqueIdField.setAccessible(true);
            String id = (String) uniqueIdField.get(mDisplayInfo);

            if("local:secondary".equals(id)) {
                isFoldSecondaryScreen = true;
            }

        } catch (Exception e) {
            return false;
        }
        // True is returned when the default display's unique id is
        // "local:secondary".
        return isFoldSecondaryScreen;
    }

    /**
     * 刷新设备配置
     */
    public void refreshDeviceConfig(Context context) {
        // The suffix is replaced and cached mappings are cleared, so ids resolved before a screen
        // change map to the new screen's variant.
        deviceSuffix = getDeviceSuffix(context);
        clearMapCache();
        // These static flags are shared through ViewAttrConstant and are refreshed together with
        // the suffix.
        ViewAttrConstant.isNightMode = NightModeUtils.isNightMode(context);
        ViewAttrConstant.isGlobalTheme = GlobalThemeUtils.isWholeThemeStyle(context);
        ViewAttrConstant.isFollowColor = VThemeIconUtils.isFollowColor();
    }
}
