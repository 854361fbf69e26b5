/*
 * Applies blur materials to Android views through reflection, and checks each request against
 * device support, global switches and per-call flags. setBlurEffect is the main path. It checks
 * whether blur is allowed, picks a material code from a light or dark table using the type and
 * night-mode rules, calls the view's setMaterial, and reports the outcome to a BlurCallback. It
 * then applies optional tweaks from BlurParams. Customized params go instead to
 * setBlurEffectCustomized, which sets a base material and then passes raw blur values. Reflected
 * Method objects and lookup maps are static, created on first use and shared by every later call.
 */
package app.display.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.view.View;

import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import blur.BlurCallback;
import blur.BlurParams;
import tags.ViewTagKeys;

import static app.display.util.DensityUtils.dpToPxSystem;
import static app.display.util.LogUtils.debugEnabled;
import static app.display.util.LogUtils.logDebugTag;
import static app.display.util.LogUtils.logErrorTag;

public abstract class BlurUtils {
    /**
     * Master switch read by isBlurEnabled; when false, setBlurEffect and setBlurEffectCustomized
     * clear the material, and setG2Style and setMaterialAlpha do nothing.
     */
    private static boolean globalBlurEnabled = true;

    /**
     * Read only by setBlurEffect, for requests with isContainerTransient true (window blur).
     */
    private static boolean globalWindowBlurEnabled = true;

    /**
     * Read only by setBlurEffect, for requests with isContainerTransient false (view blur); at
     * this initial value of false, those requests are rejected and the view's material is cleared.
     */
    private static boolean globalViewBlurEnabled = false;

    /**
     * The reflected methods below are found on the first view that needs them and reused for later
     * views; a lookup that yields null is tried again on the next call.
     */
    private static Method enableG2StyleMethod;

    private static Method clearMaterialMethod;

    private static Method setMaterialMethod;

    private static Method setMaterialAlphaMethod;

    /**
     * Type-to-material tables, filled once by initMaterialMap and initDarkMaterialMap and read by
     * getMaterialFromMap.
     */
    private static Map lightMaterialMap;

    private static Map darkMaterialMap;


    private static Method spaceSystemModeMethod;

    /**
     * Clear-type tables; each holds only key 19, the one material type for which setBlurEffect
     * asks for a gray clear.
     */
    private static Map lightClearTypeMap;

    private static Map darkClearTypeMap;

    /**
     * When true, the mode selectors use the dark tables unless the call passes mode 2.
     */
    private static boolean nightModeLocked = false;

    /**
     * Fallback mode checked after the per-call mode: 1 picks dark unless the call passes 2, 2
     * picks light, -1 inverts the theme check, and 0 leaves the decision to the theme check.
     */
    private static int nightModeOverride = 0;

    /**
     * Cached result of isSpaceFeatureSupported; meaningful only once spaceSystemChecked is true.
     */
    private static boolean spaceSystemSupported;

    private static boolean spaceSystemChecked;

    private static Method featureSupportMethod;

    private static Method featureAttributeMethod;

    private static Method setGrayClearMethod;

    private static Method setMaterialCustomizedMethod;
    private static float defaultRadius = dpToPxSystem(16.0F);

    /**
     * Picks the table by checking, in order: call mode 1, or the lock without mode 2, gives dark;
     * override 1 without mode 2 gives dark; mode or override 2 gives light; mode or override -1
     * uses the inverse of VThemeIconUtils.r; otherwise VThemeIconUtils.r itself decides. Example:
     * mode 0 with override 0 and no lock falls through to the last branch. Mode 2 with the lock on
     * skips the first two branches and picks light.
     */
    private static int getMaterialByMode(Context context, View view, int type, int materialNightMode) {
        int material = 0;
        // With no context, the view supplies one, so a null context needs a non-null view.
        if (context == null) {
            context = view.getContext();
        }
        if (materialNightMode == 1 || (nightModeLocked && materialNightMode != 2)) {
            material = getMaterialFromMap(context, true, type);
        } else if (nightModeOverride == 1 && materialNightMode != 2) {
            material = getMaterialFromMap(context, true, type);
        } else if (materialNightMode == 2 || nightModeOverride == 2) {
            material = getMaterialFromMap(context, false, type);
        } else if (materialNightMode == -1 || nightModeOverride == -1) {
            material = getMaterialFromMap(context, !VThemeIconUtils.r(context), type);
        } else {
            material = getMaterialFromMap(context, VThemeIconUtils.r(context), type);
        }
        if (debugEnabled) {
            logDebugTag("VBlurUtils", "getMaterialByMode-view:" + view + ",type:" + type + ",materialNightMode:" + materialNightMode);
        }
        return material;
    }

    /**
     * Same selection, with the context always taken from the view.
     */
    private static int getMaterialByModeView(View view, int type, int materialNightMode) {
        return getMaterialByMode(null, view, type, materialNightMode);
    }

    /**
     * 获取模糊类型
     */
    public static int getSystemBlurSwitch(Context context) {
        // 2 is both the fallback and the value isSpaceSystemOff tests for, so a missing context, a
        // missing configuration or a failed lookup all count as that state.
        int value = 2;
        if (context == null) {
            logDebugTag("VBlurUtils", "getSystemBlurSwitchByConfig-context is null");
            return value;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            logDebugTag("VBlurUtils", "getSystemBlurSwitchByConfig-configuration is null");
            return value;
        }
        try {
            // Found by reflection on the configuration's runtime class, then cached for later
            // calls.
            if (spaceSystemModeMethod == null) {
                spaceSystemModeMethod = configuration.getClass().getDeclaredMethod("getSpaceSystemMode");
                spaceSystemModeMethod.setAccessible(true);
            }
            value = (int) spaceSystemModeMethod.invoke(configuration);
            if (debugEnabled) {
                logDebugTag("VBlurUtils", "GetSpaceSystemMode success-value:" + value);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                logErrorTag("VBlurUtils", "GetSpaceSystemMode error");
            }
            value = 2;
        }
        return value;
    }

    /**
     * 初始化ClearType明模式
     */
    private static void initClearTypeMap() {
        // Filled only once; later calls see a non-null map and return at once.
        if (lightClearTypeMap == null) {
            lightClearTypeMap = new HashMap();
            lightClearTypeMap.put(19, 1);
        }
    }

    /**
     * 初始化ClearType暗模式
     */
    private static void initDarkClearTypeMap() {
        if (darkClearTypeMap == null) {
            darkClearTypeMap = new HashMap();
            darkClearTypeMap.put(19, 2);
        }
    }

    /**
     * 初始化暗模式
     */
    private static void initDarkMaterialMap() {
        // Keys cover types 0 to 19 except 8, the same set as the light table.
        if (darkMaterialMap == null) {
            darkMaterialMap = new HashMap();

            darkMaterialMap.put(0, 256);
            darkMaterialMap.put(1, 257);
            darkMaterialMap.put(2, 252);
            darkMaterialMap.put(3, 258);
            darkMaterialMap.put(4, 254);
            darkMaterialMap.put(5, 260);
            darkMaterialMap.put(6, 251);
            darkMaterialMap.put(7, 259);
            darkMaterialMap.put(9, 255);
            darkMaterialMap.put(10, 261);
            darkMaterialMap.put(11, 253);
            darkMaterialMap.put(12, 262);
            darkMaterialMap.put(13, 263);
            darkMaterialMap.put(18, 264);
            darkMaterialMap.put(19, 265);

            darkMaterialMap.put(14, 51);
            darkMaterialMap.put(15, 52);
            darkMaterialMap.put(16, 53);
            darkMaterialMap.put(17, 54);
        }
    }

    /**
     * 初始化明模式
     */
    private static void initMaterialMap() {
        if (lightMaterialMap == null) {
            lightMaterialMap = new HashMap();

            lightMaterialMap.put(0, 206);
            lightMaterialMap.put(1, 207);
            lightMaterialMap.put(2, 202);
            lightMaterialMap.put(3, 208);
            lightMaterialMap.put(4, 204);
            lightMaterialMap.put(5, 210);
            lightMaterialMap.put(6, 201);
            lightMaterialMap.put(7, 209);
            lightMaterialMap.put(9, 205);
            lightMaterialMap.put(10, 211);
            lightMaterialMap.put(11, 203);
            lightMaterialMap.put(12, 212);
            lightMaterialMap.put(13, 213);
            lightMaterialMap.put(18, 214);
            lightMaterialMap.put(19, 215);

            lightMaterialMap.put(14, 1);
            lightMaterialMap.put(15, 2);
            lightMaterialMap.put(16, 3);
            lightMaterialMap.put(17, 4);
        }
    }

    /**
     * 判断空间系统
     */
    public static boolean isSpaceSystemOff(Context context) {
        // True exactly when getSystemBlurSwitch yields 2, including its fallback cases.
        int isClose = getSystemBlurSwitch(context);
        boolean isClose2 = isClose == 2;
        return isClose2;
    }

    /**
     * 判断是否支持空间系统
     */
    public static boolean isSpaceFeatureSupported() {
        // Runs the check once per process. The flag is set before the try, so even a failed lookup
        // caches false.
        if (spaceSystemChecked) {
            return spaceSystemSupported;
        }
        spaceSystemChecked = true;
        try {
            Class<?> ftClazz = Class.forName("android.util.FtFeature");
            if (featureSupportMethod == null) {
                featureSupportMethod = ftClazz.getDeclaredMethod("isFeatureSupport", String.class);
                featureSupportMethod.setAccessible(true);
            }
            // Static method, so the receiver is null. A null or false answer means unsupported,
            // and the version is not read.
            Boolean result = (Boolean) featureSupportMethod.invoke(null, "vivo.software.spacesystem");
            if (result == null || !result) {
                spaceSystemSupported = false;
            } else {
                if (featureAttributeMethod == null) {
                    featureAttributeMethod = ftClazz.getDeclaredMethod("getFeatureAttribute", String.class, String.class, String.class);
                    featureAttributeMethod.setAccessible(true);
                }
                // The version attribute is parsed as an int, and only 2 counts as supported; for
                // example "3" gives false. A non-numeric string throws NumberFormatException,
                // which is caught below and counts as unsupported.
                String versionStr = (String) featureAttributeMethod.invoke(ftClazz, "vivo.software.spacesystem", "version", "1");
                int version = Integer.parseInt(versionStr);
                spaceSystemSupported = version == 2;
            }
        } catch (Exception e) {
            logErrorTag("VBlurUtils", "isFeatureSupport failed: " + e.toString());
            spaceSystemSupported = false;
        }
        return spaceSystemSupported;
    }

    /**
     * Needs both the cached feature check and a configuration mode of 2.
     */
    public static boolean isBlurSupported(Context context) {
        return isSpaceFeatureSupported() && isSpaceSystemOff(context);
    }

    /**
     * Gate used by setBlurEffect, setBlurEffectCustomized, setG2Style and setMaterialAlpha.
     */
    public static boolean isBlurEnabled(Context context) {
        return globalBlurEnabled && isBlurSupported(context);
    }


    /**
     * Same as setBlurEffect, with the context taken from the view.
     */
    public static void setBlurEffectDefault(View view, int type, BlurParams params, boolean isContainerTransient, boolean enableBlur,
                                            boolean isApplyTheme, boolean hasBackground, int materialNightMode, BlurCallback callback) {
        setBlurEffect(null, view, type, params, isContainerTransient, enableBlur, isApplyTheme, hasBackground, materialNightMode, callback);
    }

    /**
     * Passes the region and radius to the view's setMaterialRegion by name. Unlike the cached
     * Method fields, this goes through ReflectionUtils on every call.
     */
    public static void setMaterialRegion(View view, RectF rectF, float radius) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view, "setMaterialRegion", new Class[]{RectF.class, float.class}, new Object[]{rectF, radius});
    }

    public static void setForceUpdateBg(View view, boolean isForceUpdate) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view, "setMaterialForceUpdateBg", new Class[]{boolean.class}, new Object[]{isForceUpdate});
    }

    /**
     * Uses the same branch order as getMaterialByMode but reads the clear-type tables, so type 19
     * yields 2 for dark and 1 for light.
     */
    private static int getClearTypeByMode(Context context, View view, int type, int isClearTypeNightMode) {
        int clearType = 0;
        if (context == null) {
            context = view.getContext();
        }
        if (isClearTypeNightMode == 1 || (nightModeLocked && isClearTypeNightMode != 2)) {
            clearType = getClearTypeFromMap(context, true, type);
        } else if (nightModeOverride == 1 && isClearTypeNightMode != 2) {
            clearType = getClearTypeFromMap(context, true, type);
        } else if (isClearTypeNightMode == 2 || nightModeOverride == 2) {
            clearType = getClearTypeFromMap(context, false, type);
        } else if (isClearTypeNightMode == -1 || nightModeOverride == -1) {
            clearType = getClearTypeFromMap(context, !VThemeIconUtils.r(context), type);
        } else {
            clearType = getClearTypeFromMap(context, VThemeIconUtils.r(context), type);
        }
        if (debugEnabled) {
            logDebugTag("VBlurUtils", "getClearTypeByMode-view:" + view + ",type:" + type + ",materialNightMode:" + isClearTypeNightMode + ",clearType:" + clearType);

        }
        return clearType;
    }

    /**
     * Both tables hold only key 19. Any other type gets null from the map, and the int cast then
     * throws NullPointerException.
     */
    private static int getClearTypeFromMap(Context context, boolean isNightMode, int clearType) {
        int lightType = 0;
        initClearTypeMap();
        initDarkClearTypeMap();
        if (isNightMode) {
            lightType = (int) darkClearTypeMap.get(clearType);
        } else {
            lightType = (int) lightClearTypeMap.get(clearType);
        }
        return lightType;
    }

    /**
     * Does nothing when blur is disabled for the view's context. On success it also records the
     * enable state on the view through ViewVersionTagger under the G2 label.
     */
    public static void setG2Style(View rootView, boolean enable) {
        if (debugEnabled) {
            logDebugTag("VBlurUtils", "setMaterialG2Style-enable:" + enable);
        }
        if (rootView == null) {
            return;
        }
        if (!isBlurEnabled(rootView.getContext())) {
            return;
        }
        // Any exception from the invoke is caught and logged, including one caused by a null
        // lookup result.
        if (enableG2StyleMethod == null) {
            enableG2StyleMethod = ReflectionUtils.findMethodOfObject(rootView, "enableMaterialG2Style", new Class[]{boolean.class});
        }
        try {
            enableG2StyleMethod.invoke(rootView, enable);
            ViewVersionTagger.tagVersion(rootView, enable, "G2");
        } catch (Exception e) {
            logErrorTag("VBlurUtils", "setMaterialG2Style fail:" + e.getMessage());
        }
    }

    /**
     * Does not check isBlurEnabled; the callers in this class reach it only after passing their
     * own gates.
     */
    public static void setGrayClear(View view, int type) {
        if (debugEnabled) {
            logDebugTag("VBlurUtils", "setGrayClear-clearType:" + type);
        }
        if (view == null) {
            return;
        }
        if (setGrayClearMethod == null) {
            setGrayClearMethod = ReflectionUtils.findMethodOfObject(view, "setGrayClear", new Class[]{int.class});
        }
        try {
            setGrayClearMethod.invoke(view, type);
            logDebugTag("VBlurUtils", "sMethodGrayClear success:" + type);
        } catch (Exception e) {
            logDebugTag("VBlurUtils", "sMethodGrayClear fail:" + e.getMessage());
        }
    }

    /**
     * setBlurEffect always calls this, with 60 when params give no fps.
     */
    public static void setFps(View rootView, int fps) {
        if (rootView == null) {
            return;
        }
        ReflectionUtils.invokeMethod(rootView, "setMaterialFPS", new Class[]{int.class}, new Object[]{fps});
    }

    /**
     * @param autoToOutLine 是否按轮廓自动裁切窗口模糊
     */
    public static void setWindowBlurAutoClip(View rootView, boolean autoToOutLine) {
        if (rootView == null) {
            return;
        }
        ReflectionUtils.invokeMethod(rootView, "setWindowBlurAutoClipToOutline", new Class[]{boolean.class}, new Object[]{autoToOutLine});
    }

    public static void setDarkenPercent(View view, float darkenPercent) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view, "setMaterialDarkenPercent", new Class[]{float.class}, new Object[]{darkenPercent});
    }

    /**
     * The type must be a key in the chosen table; otherwise unboxing the missing value throws
     * NullPointerException.
     */
    private static int getMaterialFromMap(Context context, boolean nightMode, int type) {
        initMaterialMap();
        initDarkMaterialMap();
        if (debugEnabled) {
            logDebugTag("VBlurUtils", "getMaterial-isNightMode:" + nightMode + ",type:" + type);
        }
        if (nightMode) {
            return (int) darkMaterialMap.get(type);
        } else {
            return (int) lightMaterialMap.get(type);
        }
    }


    /**
     * @param type               类型
     * @param isContainerTransient   true为窗口模糊，false为视图模糊
     * @param enableBlur         true表示显示模糊，false则为不模糊
     * @param isApplyGlobalTheme 是否开启了全局主题适配，开启时不设置模糊
     */
    public static void setBlurEffect(Context context, View view, int type, BlurParams params,
                                     boolean isContainerTransient, boolean enableBlur, boolean isApplyGlobalTheme,
                                     boolean hasBackground, int materialNightMode, BlurCallback callback) {
        // A null view cannot be cleared, so the callback just gets false.
        if (view == null) {
            logDebugTag("VBlurUtils", "view == null");
            callBlurCallback(callback, false);
            return;
        }

        // Customized params take a separate path that ignores type, isContainerTransient and
        // materialNightMode.
        if (params != null && params.isCustomized()) {
            setBlurEffectCustomized(view, params, enableBlur, isApplyGlobalTheme, hasBackground, callback);
            return;
        }

        if (context == null) {
            context = view.getContext();
        }
        boolean isEnabled = isBlurEnabled(context);
        if (debugEnabled) {
            logDebugTag("VBlurUtils", "view:" + view + ",globalBlurEnabled:" + isEnabled + ",sGlobalWindowBlurEnabled:" + globalWindowBlurEnabled
                    + ",sGlobalViewBlurEnabled:" + globalViewBlurEnabled + ",isVivoPhone:" + DeviceUtils.isVivoBrand() + ",isViewBlurEnabled:" + enableBlur
                    + ",isApplyGlobalTheme:" + isApplyGlobalTheme + ",hasCustomBackground:" + hasBackground
                    + ",clearMaterialTag:" + ValueUtils.toBooleanOrDefault(ViewCompatHelper.getTag(view, ViewTagKeys.materialTag), false)
                    + ",materialTag:" + ViewCompatHelper.getTag(view, ViewTagKeys.materialTag)
                    + ",materialNightMode:" + materialNightMode);
        }
        // Any one failing condition rejects the request: blur disabled, the global switch for this
        // kind of blur off, the caller's flag off, a global theme or custom background, a failed
        // brand check, or a true material tag on the view. A rejection clears any existing
        // material on the view.
        if (!isEnabled
                || (isContainerTransient && !globalWindowBlurEnabled)
                || (!isContainerTransient && !globalViewBlurEnabled)
                || !enableBlur
                || isApplyGlobalTheme
                || hasBackground
                || !DeviceUtils.isVivoBrand()
                || ValueUtils.toBooleanOrDefault(ViewCompatHelper.getTag(view, ViewTagKeys.materialTag), false)) {
            logDebugTag("VBlurUtils", "can not setBlurEffect");
            clearMaterial(view);
            callBlurCallback(callback, false);
            return;
        }

        // Precedence rises over the next lines. The type lookup comes first. The params' material
        // type, looked up with the same mode, replaces it. The params' raw material, used as is,
        // replaces both. Example: type 6 with materialType 19 ends up with the table value for 19.
        int material = getMaterialByMode(context, view, type, materialNightMode);
        // Content type defaults to 0 for window blur and 1 for view blur, unless params give one.
        int mainColorType = isContainerTransient ? 0 : 1;

        if (params != null && params.getMaterialType() != -1) {
            material = getMaterialByModeView(view, params.getMaterialType(), materialNightMode);
        }
        if (params != null && params.getContentType() != -1) {
            logDebugTag("VBlurUtils", "custom contentType:" + mainColorType);
            mainColorType = params.getContentType();
        }
        if (params != null && params.getMaterial() != -1) {
            material = params.getMaterial();
        }

        if (debugEnabled) {
            logDebugTag("VBlurUtils", "final material:" + material + ",final contentType:" + mainColorType);
        }

        boolean blurResult = setMaterial(view, material, mainColorType);
        if (debugEnabled) {
            logDebugTag("VBlurUtils", "blur result:" + blurResult);
        }
        // The callback fires here with setMaterial's result, even when that result is false, and
        // before fps and the tweaks below are applied.
        callBlurCallback(callback, blurResult);

        if (params != null && params.getFps() != -1) {
            setFps(view, params.getFps());
        } else {
            setFps(view, 60);
        }
        // Each tweak applies only when its param is not -1 or is present. The force-update value
        // maps 0 to false and anything else to true.
        if (params != null) {
            if (params.getForceUpdateBg() != -1) {
                setForceUpdateBg(view, params.getForceUpdateBg() != 0);
            }
            params.getClearType();
            if (params.getMaterialAlpha() != -1) {
                setMaterialAlphaDefault(view, params.getMaterialAlpha());
            }
            if (params.getRegion() != null) {
                setMaterialRegion(view, params.getRegion(), params.getRegionRadius());
            }
            if (params.getGroupId() != -1) {
                setGroupId(view, params.getGroupId());
            }
            if (params.getDarkenPercent() != -1) {
                setDarkenPercent(view, params.getDarkenPercent());
            }
            if (params.isAutoClipSet()) {
                setWindowBlurAutoClip(view, params.isAutoClipToOutline());
            }
            // Type 19 is the one case that also sets a gray clear, using the clear-type tables
            // under the same night-mode rules.
            if (params.getMaterialType() == 19) {
                setGrayClear(view, getClearTypeByMode(context, view, params.getMaterialType(), materialNightMode));
            }
            // Called whenever params exist. G2 style is enabled for any value other than -1 and
            // turned off for -1.
            setG2Style(view, params.getG2Style() != -1);
        }
        // Window blurs of type 6 or 4 also ask for intersecting bounds.
        if (isContainerTransient && (type == 6 || type == 4)) {
            ReflectionUtils.invokeMethod(view, "setMaterialIntersectBounds", new Class[]{boolean.class}, new Object[]{true});
        }
    }

    /**
     * 设置自定义模糊效果
     */
    public static void setBlurEffectCustomized(View view, BlurParams params, boolean enableBlur, boolean isApplyGlobalTheme,
                                               boolean hasBackground, BlurCallback callback) {
        // These gates are narrower than in setBlurEffect: there is no per-kind global switch and
        // no material-tag check. clearMaterial accepts the null view this branch may pass.
        if (view == null
                || params == null
                || !isBlurEnabled(view.getContext())
                || !enableBlur
                || isApplyGlobalTheme
                || hasBackground
                || !DeviceUtils.isVivoBrand()) {
            logDebugTag("VBlurUtils", "can not setBlurEffectCustomized");
            clearMaterial(view);
            callBlurCallback(callback, false);
            return;
        }
        // Defaults to 1, the value setBlurEffect uses for view blur.
        int contentType = params.getContentType() != -1 ? params.getContentType() : 1;

        // Base material 0 is set first. If the view refuses it, the custom values are never
        // applied.
        boolean result = setMaterial(view, 0, contentType);
        if (!result) {
            callBlurCallback(callback, false);
            return;
        }

        // Looked up by the ten-argument signature on the view's class. A null result is not
        // cached, so the lookup repeats on later calls.
        if (setMaterialCustomizedMethod == null) {
            setMaterialCustomizedMethod = ReflectionUtils.findMethodInClass(view.getClass(), "setMaterialCustomized",
                    new Class[]{float.class, float.class, int.class, float.class, int.class,
                            int.class, float.class, int.class, float.class, int.class});
            if (setMaterialCustomizedMethod != null) {
                setMaterialCustomizedMethod.setAccessible(true);
            }
        }
        if (setMaterialCustomizedMethod == null) {
            logDebugTag("VBlurUtils", "Method setBlurEffectCustomized is null");
            callBlurCallback(callback, false);
            return;
        }
        try {
            setMaterialCustomizedMethod.invoke(view, params.getBlurRadius(), params.getSaturation(), params.getMixColor(),
                    params.getMixAlpha(), params.getMixBlendMode(), params.getOverlayColor(), params.getOverlayAlpha(), params.getOverlayBlendMode(),
                    params.getNoiseAlpha(), params.getNoiseType());
            logDebugTag("VBlurUtils", "setBlurEffectCustomized success");
            // After a successful invoke, forced background update is turned off; a force-update
            // value from params, applied below, replaces this.
            setForceUpdateBg(view, false);
            callBlurCallback(callback, true);
        } catch (Exception e) {
            logErrorTag("VBlurUtils", "invoke setMaterial error " + e.getMessage());
            callBlurCallback(callback, false);
        }
        // The tweaks below run whether or not the invoke succeeded, after the callback has already
        // received the outcome.
        if (params.isGrayClearEnabled() && params.getGrayClearType() != -1) {
            setGrayClear(view, params.getGrayClearType());
        }
        if (params.getForceUpdateBg() != -1) {
            setForceUpdateBg(view, params.getForceUpdateBg() != 0);
        }
        params.getClearType();
        if (params.getMaterialAlpha() != -1) {
            setMaterialAlphaDefault(view, params.getMaterialAlpha());
        }
        if (params.getRegion() != null) {
            setMaterialRegion(view, params.getRegion(), params.getRegionRadius());
        }
        if (params.getGroupId() != -1) {
            setGroupId(view, params.getGroupId());
        }
        if (params.getDarkenPercent() != -1) {
            setDarkenPercent(view, params.getDarkenPercent());
        }
        if (params.isAutoClipSet()) {
            setWindowBlurAutoClip(view, params.isAutoClipToOutline());
        }
    }

    /**
     * Returns the boolean the view's setMaterial reports, or false when the method is not found or
     * throws. The view must be non-null while the method is uncached, because its class drives the
     * lookup.
     */
    public static boolean setMaterial(View view, int material, int mainColorType) {
        boolean result = false;
        if (setMaterialMethod == null) {
            setMaterialMethod = ReflectionUtils.findMethodInClass(view.getClass(), "setMaterial",
                    new Class[]{int.class, int.class});
        }
        if (setMaterialMethod == null) {
            logDebugTag("VBlurUtils", "Method setBlurEffect is null");
            return result;
        }
        try {
            setMaterialMethod.setAccessible(true);
            result = (boolean) setMaterialMethod.invoke(view, material, mainColorType);
            logDebugTag("VBlurUtils", "blur result is " + result);
        } catch (Exception e) {
            logErrorTag("VBlurUtils", "invoke setMaterial error " + e.getMessage());
        }
        return result;
    }

    public static void setGroupId(View view, int id) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view, "setMaterialGroupID", new Class[]{int.class}, new Object[]{id});
    }

    /**
     * Not gated by isBlurEnabled, so rejected requests remove an existing material even when blur
     * is disabled. Failures are only logged.
     */
    public static void clearMaterial(View view) {
        if (view == null) {
            return;
        }
        if (clearMaterialMethod == null) {
            clearMaterialMethod = ReflectionUtils.findMethodOfObject(view, "clearMaterial", new Class[]{});
        }
        try {
            clearMaterialMethod.invoke(view);
            if (debugEnabled) {
                logDebugTag("VBlurUtils", "clearMaterial success");
            }
        } catch (Exception e) {
            logDebugTag("VBlurUtils", "clearMaterial error:" + e.getMessage());
        }
    }

    /**
     * 设置模糊透明度
     *
     * @param level 透明度级别
     */
    public static void setMaterialAlpha(Context context, View view, float level) {
        // Does nothing for a null view, or when blur is disabled for the context; a null context
        // falls back to the view's.
        if (debugEnabled) {
            logDebugTag("VBlurUtils", "setMaterialAlpha-alpha:" + level);
        }
        if (view == null) {
            return;
        }
        if (context == null) {
            context = view.getContext();
        }
        if (!isBlurEnabled(context)) {
            return;
        }
        if (setMaterialAlphaMethod == null) {
            setMaterialAlphaMethod = ReflectionUtils.findMethodOfObject(view, "setMaterialAlpha", new Class[]{float.class});
        }
        try {
            setMaterialAlphaMethod.invoke(view, level);
        } catch (Exception e) {
            logDebugTag("VBlurUtils", "sMethodSetMaterialAlpha fail:" + e.getMessage());
        }
    }

    /**
     * Context is taken from the view.
     */
    public static void setMaterialAlphaDefault(View view, float level) {
        BlurUtils.setMaterialAlpha(null, view, level);
    }

    /**
     * Lets callers pass a null callback.
     */
    private static void callBlurCallback(BlurCallback callback, boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
