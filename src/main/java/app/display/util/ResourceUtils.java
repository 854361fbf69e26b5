/*
 * Wraps Android resource lookups so that failures return a fallback value instead of throwing.
 * Most getters reject ids 0 and -1 through isValidResId, then call Resources inside a try that
 * catches every exception. Depending on the method, the fallback is 0, false, null, an empty
 * string, -1 or the id printed as text. The remaining methods convert between px, dp and sp, and
 * check whether the first configured locale is Chinese.
 */
package app.display.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

public abstract class ResourceUtils {
    public static int dpToPx(float f) {
        return DensityUtils.dpToPxSystem(f);
    }

    public static int dpToPxInt(int i) {
        return DensityUtils.dpToPxSystem(i);
    }

    /**
     * There is no null check on context, but a null context throws inside the try, so the caller
     * still gets false.
     */
    public static boolean getBooleanRes(Context context, int resId) {
        boolean value = false;
        try {
            if (!isValidResId(resId)) {
                return false;
            }
            value = context.getResources().getBoolean(resId);
            return value;
        } catch (Exception unused) {
            return value;
        }
    }

    /**
     * A failed lookup returns 0, which is also fully transparent black, so callers cannot tell a
     * missing color from a real transparent one. getColor(int) resolves without a theme.
     */
    public static int getColorRes(Context context, int resId) {
        int color = 0;
        if (context == null) {
            return 0;
        }
        try {
            if (!isValidResId(resId)) {
                return 0;
            }
            color = context.getResources().getColor(resId);
            return color;
        } catch (Exception unused) {
            return color;
        }
    }

    /**
     * Returns null both for an invalid id and for any lookup failure.
     */
    public static ColorStateList getColorStateListRes(Context context, int resId) {
        if (context == null || !isValidResId(resId)) {
            return null;
        }
        try {
            return context.getResources().getColorStateList(resId);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * A null value returns 0, which equals TypedValue.COMPLEX_UNIT_PX, so a missing value reads as
     * pixels.
     */
    public static int getComplexUnit(TypedValue typedValue) {
        if (typedValue == null) {
            return 0;
        }
        return typedValue.getComplexUnit();
    }

    /**
     * Resources.getDimensionPixelSize converts the dimension to pixels and rounds it to a whole
     * number. Failures yield 0.
     */
    public static int getDimensionPixelSizeRes(Context context, int resId) {
        int size = 0;
        if (context == null) {
            return 0;
        }
        try {
            if (!isValidResId(resId)) {
                return 0;
            }
            size = context.getResources().getDimensionPixelSize(resId);
            return size;
        } catch (Exception unused) {
            return size;
        }
    }

    public static TypedValue getDimensionTypedValue(Context context, int resId) {
        return getTypedValue(context, resId);
    }

    public static Drawable getDrawableRes(Context context, int resId) {
        return getDrawableOrNull(context, resId, false);
    }

    /**
     * context.getDrawable resolves against the context's own theme.
     */
    public static Drawable getDrawableOrNull(Context context, int resId, boolean flag) {
        Drawable drawable = null;
        if (context == null) {
            return null;
        }
        try {
            if (!isValidResId(resId)) {
                return null;
            }
            drawable = context.getDrawable(resId);
            return drawable;
        } catch (Exception unused) {
            return drawable;
        }
    }

    /**
     * On failure, including a null context, the numeric id comes back as text. For example,
     * 2131230720 becomes "2131230720".
     */
    public static String getResourceEntryName2(Context context, int resId) {
        String fallback = resId + "";
        try {
            return context.getResources().getResourceEntryName(resId);
        } catch (Exception unused) {
            return fallback;
        }
    }

    /**
     * Success gives the full "package:type/entry" form. Failure, including a null context, gives
     * the id as decimal text.
     */
    public static String getResourceName2(Context context, int resId) {
        String fallback = resId + "";
        try {
            return context.getResources().getResourceName(resId);
        } catch (Exception unused) {
            return fallback;
        }
    }

    /**
     * A view without an id has id -1, which makes the lookup fail, so such a view yields "-1".
     */
    public static String getViewResourceName(View view) {
        if (view == null) {
            return null;
        }
        return getResourceName2(view.getContext(), view.getId());
    }

    /**
     * Resources.getIdentifier returns 0 when no resource matches. -1 comes back only when the call
     * throws, for example when context is null.
     */
    public static int getIdentifierId(Context context, String name, String defType, String defPackage) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(name, defType, defPackage);
            return id;
        } catch (Exception unused) {
            return id;
        }
    }

    public static int getIntegerRes(Context context, int resId) {
        int value = 0;
        try {
            if (!isValidResId(resId)) {
                return 0;
            }
            value = context.getResources().getInteger(resId);
            return value;
        } catch (Exception unused) {
            return value;
        }
    }

    /**
     * resolveRefs=true follows resource references through to the final value. Each call allocates
     * a new TypedValue, and any failure yields null.
     */
    public static TypedValue getTypedValue(Context context, int resId) {
        TypedValue typedValue = null;
        if (context == null) {
            return null;
        }
        try {
            if (!isValidResId(resId)) {
                return null;
            }
            typedValue = new TypedValue();
            context.getResources().getValue(resId, typedValue, true);
            return typedValue;
        } catch (Exception unused) {
            return null;
        }
    }

    public static float getTypedFloat(TypedValue typedValue) {
        float fixedPoint = 0.0f;
        if (typedValue == null) {
            return 0.0f;
        }
        // 4 is TYPE_FLOAT, 5 is TYPE_DIMENSION
        switch (typedValue.type) {
            case 4:
                // For TYPE_FLOAT the data field holds the raw IEEE bits of the float.
                fixedPoint = Float.intBitsToFloat(typedValue.data);
                break;
            case 5:
                // complexToFloat keeps the dimension in its declared unit, so 16dp yields 16.0,
                // not pixels. Every other type falls through and yields 0.
                fixedPoint = TypedValue.complexToFloat(typedValue.data);
                break;
            default:
                break;
        }
        return fixedPoint;
    }

    /**
     * A null context returns null, while an invalid id or a lookup failure returns an empty
     * string; callers may need to handle both.
     */
    public static String getStringRes(Context context, int resId) {
        if (context == null) {
            return null;
        }
        String text = "";
        try {
            if (!isValidResId(resId)) {
                return "";
            }
            text = context.getString(resId);
            return text;
        } catch (Exception unused) {
            return text;
        }
    }

    /**
     * Besides missing resources, a format argument that does not fit the pattern also throws
     * inside the try and yields "".
     */
    public static String getFormattedString(Context context, int resId, Object... formatArgs) {
        if (context == null) {
            return null;
        }
        String text = "";
        try {
            if (!isValidResId(resId)) {
                return "";
            }
            text = context.getString(resId, formatArgs);
            return text;
        } catch (Exception unused) {
            return text;
        }
    }

    /**
     * 0 is the null resource id and -1 equals View.NO_ID; both mean there is no resource to look
     * up.
     */
    public static boolean isValidResId(int resId) {
        return (resId == 0 || resId == -1) ? false : true;
    }

    /**
     * Builds "language-country" from the first locale; no null check on context. For example,
     * zh_CN gives "zh-CN", which is true. zh with no country gives "zh-", also true. zh_TW gives
     * "zh-TW", which is false.
     */
    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String languageTag = locale.getLanguage() + "-" + locale.getCountry();
        if (languageTag.endsWith("zh-")
                || languageTag.endsWith("zh-CN")
                || languageTag.endsWith("zh-rCN")) {
            return true;
        }
        return false;
    }

    public static int pxToDp(int i) {
        // Uses the system display density, not the app's. At density 3.0, 44px gives 14.67, which
        // rounds to 15dp.
        return Math.round(i / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToSp(Context context, int i) {
        // scaledDensity includes the user's font scale, so the same pixel count yields fewer sp
        // when the system font is enlarged.
        return Math.round(i / context.getResources().getDisplayMetrics().scaledDensity);
    }
}
