/*
 * Caps how large TextView text grows under the system font-scale setting. loadFontScaleLevels
 * supplies an ordered table of scale thresholds, read once from a system property or a built-in
 * default and then cached, and getFontLevel maps the current fontScale onto a 1-based level in
 * that table. resetFontSizeIfNeeded, reached directly or through resetFontSize, rescales each
 * view's pixel size from the current scale to the scale of a chosen level. It records the original
 * size, the level and the result in view tags so that repeat calls can detect work already done.
 * Density-index and foldable checks, read through settings and reflection, let callers limit this
 * to large-display configurations.
 */
package app.display.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tags.ViewTagKeys;

public abstract class FontSizeLimitUtils {
    /**
     * Null until the first loadFontScaleLevels call, then kept for the life of the process, so
     * later property changes are not picked up.
     */
    private static float[] fontScaleLevels = null;

    /**
     * 当前字体等级
     */
    public static int getFontLevel(Context context) {
        float f = context.getResources().getConfiguration().fontScale;
        float[] loadFontScaleLevels = loadFontScaleLevels();

        // Finds the first threshold that exceeds the current scale, with a 0.001 allowance for
        // float error, and returns its 1-based position. With the default table, fontScale 1.0
        // fails against 0.8 and 0.9, passes against 1.0 at index 2, and yields 3; fontScale 0.8
        // yields 1.
        int i = 0;
        while (true) {
            if (i >= loadFontScaleLevels.length) {
                // A scale above every threshold falls back to level 3, not to the table length.
                i = 3;
                break;
            }
            if (f < loadFontScaleLevels[i] + 0.0010000000474974513f) {
                i++;
                break;
            }
            i++;
        }
        return i;
    }

    public static int getDensityIndex(Context context) {
        int index;
        try {
            // Reads the setting for the current user; a missing key throws
            // SettingNotFoundException rather than returning a default.
            index = Settings.Secure.getInt(context.getContentResolver(), "vivo_settings_density_index");
        } catch (Settings.SettingNotFoundException e) {
            // The fallback reads the same key through the hidden getIntForUser, passing 0 as its
            // int argument. A failed reflective call yields null, which becomes -1, and -1 counts
            // as not large in isLargeDensityDevice.
            Object invokeStaticMethod = ReflectionUtils.invokeStaticMethod(Settings.Secure.class.getName(), "getIntForUser", new Class[]{ContentResolver.class, String.class, Integer.TYPE}, new Object[]{context.getContentResolver(), "vivo_settings_density_index", 0});
            index = ValueUtils.toIntOrDefault(invokeStaticMethod, -1);
        }
        return index;
    }

    public static float[] loadFontScaleLevels() {
        if (fontScaleLevels != null) {
            return fontScaleLevels;
        }
        try {
            // The value is expected as semicolon-separated floats, for example "0.8;1.0;1.3"
            // parses to three levels. An empty or malformed entry throws and drops to the default
            // table below.
            String systemProperty = getSystemProperty("persist.vivo.font_size_level");
            LogUtils.logDebugTag("VFontSizeLimitUtils", "getSysLevel: " + systemProperty);
            if (systemProperty != null) {
                String[] split = systemProperty.split(";");
                // The field is assigned before parsing finishes, but any parse failure is followed
                // by the default assignment, so a partly filled table is not kept.
                fontScaleLevels = new float[split.length];
                for (int i = 0; i < split.length; i++) {
                    fontScaleLevels[i] = Float.parseFloat(split[i]);
                }
                return fontScaleLevels;
            }
        } catch (Exception e) {
            LogUtils.logErrorTag("VFontSizeLimitUtils", "getSysLevel error=" + e.getMessage());
        }
        // This seven-level default is used when the property is absent or cannot be parsed.
        fontScaleLevels = new float[]{0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};
        return fontScaleLevels;
    }

    public static String getSystemProperty(String str) {
        try {
            // SystemProperties is reached by name through reflection. Any lookup or invocation
            // failure yields null, which loadFontScaleLevels treats as an absent property.
            Method declaredMethod = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null, str);
            if (invoke == null) {
                return null;
            }
            return (String) invoke;
        } catch (Exception unused) {
            return null;
        }
    }

    public static boolean isLargeDensityDevice(Context context) {
        int densityIndex = getDensityIndex(context);
        // Foldable devices count as large one density step earlier: index 3 or more, against 4 or
        // more on other devices.
        if (isFoldableDevice()) {
            return densityIndex >= 3;
        }
        return densityIndex >= 4;
    }

    private static boolean isFoldableDevice() {
        try {
            // Checked on every call without caching; a missing class or method, or any result
            // other than "foldable", gives false.
            Method declaredMethod = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType", new Class[0]);
            declaredMethod.setAccessible(true);
            return "foldable".equals(declaredMethod.invoke(null, new Object[0]));
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isFontLevelAtLeast(Context context, int i) {
        // The level is compared 1-based, like getFontLevel's result, and both checks run on every
        // call.
        boolean largeDensity = isLargeDensityDevice(context);
        int fontLevel = getFontLevel(context);
        return largeDensity && fontLevel >= i;
    }

    /**
     * 按字体等级上限重新设置单个 TextView 的字体大小
     *
     * @param i 字体等级上限，从 1 开始
     */
    public static boolean resetFontSize(Context context, TextView textView, int i) {
        List<TextView> arrayList = new ArrayList<>();
        // A null view returns false with nothing touched; otherwise the result is that of the list
        // version.
        if (textView != null) {
            arrayList.add(textView);
            return resetFontSizeIfNeeded(context, arrayList, i);

        }
        return false;
    }

    /**
     * 按字体等级上限重新设置多个 TextView 的字体大小，原始大小、等级和缩放后大小记录在 View 的 tag 中
     *
     * @param i 字体等级上限，从 1 开始
     */
    public static boolean resetFontSizeIfNeeded(Context context, List<TextView> list, int i) {
        float f;
        int intOrDefault;
        String str;

        int intValue = getFontLevel(context);
        float[] loadFontScaleLevels = loadFontScaleLevels();
        StringBuffer stringBuffer = new StringBuffer();
        try {
            f = context.getResources().getConfiguration().fontScale;
            // Work happens only when a positive limit is set and the current level has reached it;
            // otherwise false is returned and no view is touched.
            if (i > 0 && intValue >= i && intValue > 0) {
                // Keeping the level within the table length also keeps i - 1 a valid table index,
                // because i <= intValue. An empty or null list returns false.
                if (intValue <= loadFontScaleLevels.length && !CollectionUtils.isEmpty(list)) {
                    stringBuffer.append("【");
                    for (TextView textView : list) {
                        try {
                            String viewResourceName = ResourceUtils.getViewResourceName(textView);
                            stringBuffer.append("textView = " + viewResourceName + ";");
                            float textSize = textView.getTextSize();
                            float levelScale = loadFontScaleLevels[i - 1];
                            // Divides out the current font scale and applies the limit level's
                            // scale to the pixel size. For example, 40 px at fontScale 1.54 with
                            // limit 4 (1.12 in the default table) gives 40 / 1.54 * 1.12 ≈ 29.09
                            // px.
                            float f2 = (textSize / f) * levelScale;

                            // These tags come from an earlier pass. Absent or unconvertible values
                            // become -1, which fails the positive checks below.
                            float floatOrDefault2 = ValueUtils.toFloatOrDefault(ViewCompatHelper.getTag(textView, ViewTagKeys.originalSizeKey), -1.0f);
                            intOrDefault = ValueUtils.toIntOrDefault(ViewCompatHelper.getTag(textView, ViewTagKeys.levelKey), -1);
                            float floatOrDefault3 = ValueUtils.toFloatOrDefault(ViewCompatHelper.getTag(textView, ViewTagKeys.scaledSizeKey), -1.0f);

                            stringBuffer.append("curTextSize  = " + textSize + ";");
                            stringBuffer.append("curFontLimit  =" + "【" + i + "__" + levelScale + "】;");
                            stringBuffer.append("curTotextSize  = " + f2 + ";");
                            stringBuffer.append("tagCurTextSize  = " + floatOrDefault2 + ";");
                            stringBuffer.append("tagCurFontLimit  = " + intOrDefault + ";");
                            stringBuffer.append("tagCurToTextSize  = " + floatOrDefault3 + ";");


                            str = "===>do[0];";
                            // All three tags being positive means this view was rescaled before.
                            if (floatOrDefault2 > 0.0f && floatOrDefault3 > 0.0f && intOrDefault > 0) {
                                // The size still equals the stored result and the limit is
                                // unchanged, so the view is left as it is.
                                if (textSize == floatOrDefault3 && intOrDefault == i) {
                                    stringBuffer.append("===>do[continue];");
                                    continue;
                                }
                                // The size is still the earlier result but the limit differs, so
                                // the new size is computed from the stored original, which is
                                // stored again as the original.
                                if (floatOrDefault3 == textSize && intOrDefault != i) {
                                    f2 = (floatOrDefault2 / f) * levelScale;
                                    str = "===>do[1];";
                                    textSize = floatOrDefault2;
                                }
                                // The size changed since the last pass under the same limit, so
                                // the current size is treated as the new original; f2 already
                                // holds this value.
                                if (floatOrDefault3 != textSize && intOrDefault == i) {
                                    str = "===>do[2];";
                                    f2 = (textSize / f) * levelScale;
                                }
                            } else if (intValue == i) {
                                stringBuffer.append("===>do[curFontLevel == curFontLimit];");
                                continue;
                            }

                            stringBuffer.append(str);
                            // Tags are written with the new size so that the next call can compare
                            // the view's size against scaledSizeKey.
                            ViewCompatHelper.setTagValue(textView, ViewTagKeys.originalSizeKey, textSize);
                            ViewCompatHelper.setTagValue(textView, ViewTagKeys.levelKey, i);
                            ViewCompatHelper.setTagValue(textView, ViewTagKeys.scaledSizeKey, f2);
                            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so f2 is applied as raw pixels
                            // and is not scaled again by the font setting.
                            textView.setTextSize(0, f2);
                        } catch (Exception e) {
                            // A failure on one view is logged and the loop moves on to the next
                            // view.
                            LogUtils.logErrorTag("VFontSizeLimitUtils", "resetFontsizeIfneeded error=" + e.getMessage());
                        }
                    }
                    stringBuffer.append("】");
                    // Returns true once the list is processed, even when every view was skipped or
                    // failed.
                    return true;
                }

            }


        } catch (Exception e) {
            // 遍历列表失败时返回 false
        } finally {
            LogUtils.logEmpty("VFontSizeLimitUtils", "resetFontsizeIfneeded-s1: sb = " + stringBuffer);
        }
        return false;
    }

}
