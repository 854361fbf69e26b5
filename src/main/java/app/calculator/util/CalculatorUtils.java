package app.calculator.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.vivo.calculator.BBKCalculatorApplication;
import com.vivo.calculator.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

public abstract class CalculatorUtils {
    public static boolean enabled;
    private static boolean overseas = "yes".equals(ReflectUtils.getSystemProperty("ro.vivo.product.overseas", ""));
    public static String decimalSeparator = getDecimalSeparator2();
    public static String groupingSeparator = getGroupingSeparator2();
    private static String minusHexCode = "2212";
    private static String plusHexCode = "2b";
    private static String rootHexCode = "221A";
    private static String parenHexCode = "28";
    private static int navBarHeightCache = -1;
    private static int gestureBarHeightCache = -1;
    public static final int activityCloseEnterId = BBKCalculatorApplication.getInstance().getResources().getIdentifier("activity_close_enter", "anim", "android");
    public static final int activityCloseExitId = BBKCalculatorApplication.getInstance().getResources().getIdentifier("activity_close_exit", "anim", "android");
    public static final int taskOpenEnterId = BBKCalculatorApplication.getInstance().getResources().getIdentifier("task_open_enter", "anim", "android");
    public static final int taskOpenExitId = BBKCalculatorApplication.getInstance().getResources().getIdentifier("task_open_exit", "anim", "android");
    public static final int activityOpenEnterId = BBKCalculatorApplication.getInstance().getResources().getIdentifier("activity_open_enter", "anim", "android");
    public static final int activityOpenExitId = BBKCalculatorApplication.getInstance().getResources().getIdentifier("activity_open_exit", "anim", "android");
    public static String unknownHostError = "java.net.UnknownHostException";
    public static String socketError = "java.net.SocketException";
    private static Toast toast = null;

    /**
     * 将表达式中的运算符转换为无障碍服务朗读使用的文字
     */
    public static String toAccessibleText(Context context, String external) {
        // 字符为空，或是没有开启无障碍服务
        if (TextUtils.isEmpty(external) || !isAccessibilityEnabled(context)) {
            return external;
        }

        // 准备一个StringBuilder
        StringBuilder sb = new StringBuilder();
        // 取出字符串第一位字符并转16进制
        char firstChar = external.charAt(0);
        String firstCharHexString = Integer.toHexString(firstChar);
        // 首字符不是"("，左括号不拼接
        if (!firstCharHexString.equalsIgnoreCase(parenHexCode)) {
            // 首字符是减号：−
            if (firstCharHexString.equals(minusHexCode)) {
                // 替换为无障碍服务语言中的负号表示
                sb.append(context.getString(R.string.minus_text));
            } else if (firstCharHexString.equalsIgnoreCase(rootHexCode)) {
                // 首字符是开方：√，替换为√对应的无障碍服务语言
                sb.append(context.getString(R.string.root_text));
            } else {
                // 其他字符直接拼接
                sb.append(firstChar);
            }
        }

        // 截取“第一位后”的字符串
        String replaceTxtWithoutFirstNum = external.substring(1, external.length());

        // 将“第一位后”的字符串转为数组
        char[] charArray = replaceTxtWithoutFirstNum.toCharArray();

        // 遍历数组，将符号转换成无障碍服务语言，遇到减号时根据前一个字符区分负号和减号
        for (int i = 0; i < charArray.length; i++) {
            char itemCharAtIndex = charArray[i];
            String currentCharHexString = Integer.toHexString(itemCharAtIndex);
            if (currentCharHexString.equals(minusHexCode)) {
                // 数组第一位，前一个字符即首字符
                if (i == 0) {
                    if (firstCharHexString.equalsIgnoreCase(parenHexCode)) {
                        // 前一个字符是左括号，表示负号
                        sb.append(context.getString(R.string.minus_text));
                    } else {
                        // 前一个字符不是左括号，则默认为减号
                        sb.append(context.getString(R.string.decminus_text));
                    }
                } else if (Integer.toHexString(charArray[i - 1]).equalsIgnoreCase(parenHexCode)) {
                    // 前一个字符是左括号，表示负号
                    sb.append(context.getString(R.string.minus_text));
                } else {
                    // 前一个字符不是左括号，则默认为减号
                    sb.append(context.getString(R.string.decminus_text));
                }
            } else if (currentCharHexString.equalsIgnoreCase(plusHexCode)) {
                sb.append(context.getString(R.string.plus_text));
            } else if (currentCharHexString.equalsIgnoreCase(rootHexCode)) {
                sb.append(context.getString(R.string.root_text));
            } else if (!currentCharHexString.equalsIgnoreCase(parenHexCode)) {
                sb.append(itemCharAtIndex);
            }
        }
        return sb.toString();
    }

    public static String formatDecimal(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            VLog.e("BBKCalculator/CalculatorUtils", "getVersion err " + e.getMessage());
        }
        return version;
    }

    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    public static int getDisplaySizeTap() {
        int densityIndex = 1;
        try {
            densityIndex = Settings.Secure.getInt(BBKCalculatorApplication.getInstance().getContentResolver(), "vivo_settings_density_index", 1);
            VLog.d("BBKCalculator/CalculatorUtils", "isMaxDisplaySizeTap .displaySizeTap : " + densityIndex);
        } catch (Exception e) {
            VLog.d("BBKCalculator/CalculatorUtils", "isMaxDefaultSizeTap exception:" + e.getMessage());
        }
        return densityIndex;
    }

    public static String getDecimalSeparator2() {
        String sep;
        Locale defaultLocale = LocaleList.getDefault().get(0);
        VLog.d("BBKCalculator/CalculatorUtils", "dotConvertToLocal getDefault:" + defaultLocale.toString());
        if (!defaultLocale.toString().startsWith("ar_")) {
            sep = String.valueOf(((DecimalFormat) NumberFormat.getInstance(defaultLocale)).getDecimalFormatSymbols().getDecimalSeparator());
        } else {
            sep = ".";
        }
        VLog.d("BBKCalculator/CalculatorUtils", "dotConvertToLocal :" + sep);
        return sep;
    }

    public static String getGroupingSeparator2() {
        String sep;
        Locale defaultLocale = LocaleList.getDefault().get(0);
        VLog.d("BBKCalculator/CalculatorUtils", "sepConvertToLocal getDefault:" + defaultLocale.toString());
        if (!defaultLocale.toString().startsWith("ar_")) {
            sep = String.valueOf(((DecimalFormat) NumberFormat.getInstance(defaultLocale)).getDecimalFormatSymbols().getGroupingSeparator());
        } else {
            sep = ",";
        }
        VLog.d("BBKCalculator/CalculatorUtils", "sepConvertToLocal :" + sep);
        return sep;
    }

    public static int getNavigationBarHeight() {
        Context context = BBKCalculatorApplication.getInstance();
        int navigationMode = Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on", 0);
        int navBarHeight = 0;
        if (navigationMode == 0) {
            // 虚拟按键导航，使用系统导航栏高度
            if (navBarHeightCache < 0) {
                Resources res = context.getResources();
                int resId = res.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resId > 0) {
                    navBarHeightCache = context.getResources().getDimensionPixelSize(resId);
                }
            }
            navBarHeight = navBarHeightCache;
        } else if (navigationMode != 1 && navigationMode == 3 && Settings.Secure.getInt(context.getContentResolver(), "navigation_home_indicator_icon_style", 0) != 12) {
            // 手势导航且显示手势条，通过反射获取手势条高度
            if (gestureBarHeightCache < 0) {
                Object mGestureBarHeight = null;
                try {
                    Class<?> deviceinfo = Class.forName("android.util.FtDeviceInfo");
                    Method method = deviceinfo.getDeclaredMethod("getGestureBarHeight", Context.class);
                    method.setAccessible(true);
                    mGestureBarHeight = method.invoke(null, context);
                } catch (NoSuchMethodException e) {
                    VLog.e("BBKCalculator/CalculatorUtils", "<InVokeMethodWithVoidArgs>,NoSuchMethodException");
                } catch (ClassNotFoundException e) {
                    VLog.e("BBKCalculator/CalculatorUtils", "<InVokeMethodWithVoidArgs>,ClassNotFoundException");
                } catch (IllegalAccessException e) {
                    VLog.e("BBKCalculator/CalculatorUtils", "<InVokeMethodWithVoidArgs>,IllegalAccessException");
                } catch (InvocationTargetException e) {
                    VLog.e("BBKCalculator/CalculatorUtils", "<InVokeMethodWithVoidArgs>,InvocationTargetException");
                }
                if (mGestureBarHeight == null) {
                    gestureBarHeightCache = 0;
                } else {
                    gestureBarHeightCache = ((Integer) mGestureBarHeight).intValue();
                }
            }
            return gestureBarHeightCache;
        }
        return navBarHeight;
    }

    public static boolean isAboveDefaultDisplaySize() {
        boolean aboveDefault = true;
        int densityIndex = -1;
        try {
            densityIndex = Settings.Secure.getInt(BBKCalculatorApplication.getInstance().getContentResolver(), "vivo_settings_density_index", 1);
            VLog.d("BBKCalculator/CalculatorUtils", "isAboveDefaultSizeTap .displaySizeTap : " + densityIndex);
        } catch (Exception e) {
            VLog.d("BBKCalculator/CalculatorUtils", "isAboveDefaultSizeTap exception:" + e.getMessage());
        }
        if (densityIndex <= 1) {
            aboveDefault = false;
        }
        return aboveDefault;
    }

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager accessibilityManager;
        boolean flag = false;
        if (context != null && (accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility")) != null && accessibilityManager.isEnabled()) {
            flag = true;
        }
        return flag;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            VLog.d("BBKCalculator/CalculatorUtils", "checkAppExist");
            context.getPackageManager().getApplicationInfo(packageName, 8192);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            VLog.d("BBKCalculator/CalculatorUtils", "check app:" + packageName + ",excepiton :" + e.getMessage());
            return false;
        }
    }

    public static boolean isDefaultLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo localInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (localInfo == null) {
            return false;
        }
        return TextUtils.equals("com.vivo.simplelauncher", localInfo.activityInfo.packageName);
    }

    public static boolean isDigitsOnly(String text) {
        return Pattern.compile("[0-9]*").matcher(text).matches();
    }

    // 通过反射读取主屏的uniqueId，判断是否处于折叠状态
    private static boolean isFolded(Context context) {
        boolean fold = false;
        Display display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(0);
        try {
            Field displayInfo = Display.class.getDeclaredField("mDisplayInfo");
            displayInfo.setAccessible(true);
            Object displayInfoObj = displayInfo.get(display);
            Class<?> uniqueIdClass = Class.forName("android.view.DisplayInfo");
            Field uniqueId = uniqueIdClass.getDeclaredField("uniqueId");
            uniqueId.setAccessible(true);
            String idValue = (String) uniqueId.get(displayInfoObj);
            if (idValue != null) {
                fold = "local:secondary".equals(idValue);
            }
            return fold;
        } catch (Exception e) {
            VLog.d("BBKCalculator/CalculatorUtils", "isFolderState Exception:" + e.getMessage());
            return false;
        }
    }

    public static boolean isFoldableDevice(Context context) {
        boolean foldable = false;
        try {
            Class<?> clazz = Class.forName("android.util.FtDeviceInfo");
            if (((String) clazz.getDeclaredMethod("getDeviceType", new Class[0]).invoke(null, new Object[0])).equals("foldable") && !isFolded(context)) {
                foldable = true;
            }
        } catch (NoSuchMethodError | ClassNotFoundException | NoSuchMethodException e) {
            VLog.e("BBKCalculator/CalculatorUtils", "no static method getDeviceType", e);
        } catch (IllegalAccessException e) {
            VLog.e("BBKCalculator/CalculatorUtils", "no static method getDeviceType IllegalAccessException ", e);
        } catch (InvocationTargetException e) {
            VLog.e("BBKCalculator/CalculatorUtils", "no static method getDeviceType InvocationTargetException ", e);
        }
        return foldable;
    }

    // 通过反射调用窗口回调的isInVivoFreeformMode，判断是否处于自由窗口模式
    public static boolean isFreeformWindow(Context context) {
        Window window = ((Activity) context).getWindow();
        try {
            Method registerWindowControllerCallback = null;
            Class<?> superclass = window.getClass().getSuperclass();
            if (superclass != null) {
                for (Method method : superclass.getDeclaredMethods()) {
                    if ("getWindowControllerCallback".equals(method.getName())) {
                        registerWindowControllerCallback = method;
                    }
                }
            }
            Object autoObtain = null;
            if (registerWindowControllerCallback != null) {
                autoObtain = registerWindowControllerCallback.invoke(window, new Object[0]);
            } else {
                VLog.e("BBKCalculator/CalculatorUtils", "<isWindowModeFreeForm> registerActivityObserver not implement in IActivityManager");
            }
            if (autoObtain == null) {
                return false;
            }
            Class<?> wcc = autoObtain.getClass();
            for (Method mth : wcc.getDeclaredMethods()) {
                if ("isInVivoFreeformMode".equals(mth.getName())) {
                    registerWindowControllerCallback = mth;
                }
            }
            if (registerWindowControllerCallback != null) {
                return ((Boolean) registerWindowControllerCallback.invoke(autoObtain, new Object[0])).booleanValue();
            }
            return false;
        } catch (Exception e) {
            VLog.e("BBKCalculator/CalculatorUtils", "<isWindowModeFreeForm> registerActivityObserver-e = ", e);
            return false;
        }
    }

    public static boolean isMaterialYouEnabled(Context context) {
        try {
            String jsonString = Settings.Secure.getString(context.getContentResolver(),
                "theme_customization_overlay_packages");
            JSONObject json = null;
            if (jsonString == null) {
                json = new JSONObject();
            } else {
                json = new JSONObject(jsonString);
            }
            String isMaterialYouEnabled = json.optString("material_you_overlay_enable");
            return "1".equals(isMaterialYouEnabled);
        } catch (JSONException e) {
            VLog.i("BBKCalculator/CalculatorUtils", "Failed to parse THEME_CUSTOMIZATION_OVERLAY_PACKAGES.", e);
            return false;
        }
    }

    public static boolean isMultiTaskMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "vivo_multi_task_mode", 0) == 1;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isSmartMultiWindowAvailable(Context context) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                && isAppInstalled(context, "com.vivo.smartmultiwindow");
    }

    public static boolean isValidExpression(String expression) {
        if (expression == null) {
            return false;
        }
        char lastChar = 0;
        for (char c : expression.toCharArray()) {
            // 只允许数字、乘除号、括号，以及位于开头或左括号后的负号
            if (!FormulaUtils.isNumberText(String.valueOf(c))
                    && !"\u00d7".equals(String.valueOf(c))
                    && !"\u00f7".equals(String.valueOf(c))
                    && !"(".equals(String.valueOf(c))
                    && !")".equals(String.valueOf(c))
                    && (!"-".equals(String.valueOf(c))
                    && !"\u2212".equals(String.valueOf(c))
                    || !"(".equals(String.valueOf(lastChar)) && !"\u0000".equals(String.valueOf(lastChar)))) {
                return false;
            }
            lastChar = c;
        }
        return true;
    }

    public static String removeTrailingOperator(String input) {
        char lastChar;
        if (input != null && input.length() > 0 && ("\u00d7".equals(String.valueOf((lastChar = input.charAt(input.length() - 1)))) || "\u00f7".equals(String.valueOf(lastChar)))) {
            return input.substring(0, input.length() - 1);
        }
        return input;
    }

    public static String replaceSeparators(String input, String dotStandard, String sepStandard, String dotLocal, String sepLocal) {
        String standardRegex = dotStandard + "|" + sepStandard;
        Pattern applyDecimalSeparatorPattern = Pattern.compile(standardRegex);
        Matcher applyDecimalSeparatorMatcher = applyDecimalSeparatorPattern.matcher(input);
        StringBuffer applyDecimalSeparatorSb = new StringBuffer();
        while (applyDecimalSeparatorMatcher.find()) {
            if (applyDecimalSeparatorMatcher.group().equals(dotStandard)) {
                applyDecimalSeparatorMatcher.appendReplacement(applyDecimalSeparatorSb, dotLocal);
            } else if (applyDecimalSeparatorMatcher.group().equals(sepStandard)) {
                applyDecimalSeparatorMatcher.appendReplacement(applyDecimalSeparatorSb, sepLocal);
            }
        }
        applyDecimalSeparatorMatcher.appendTail(applyDecimalSeparatorSb);
        String result = applyDecimalSeparatorSb.toString();
        return result;
    }

    public static String safeSubstring(String origin, int beginIndex, int endIndex) {
        try {
            return origin.substring(beginIndex, endIndex);
        } catch (StringIndexOutOfBoundsException e) {
            VLog.d("BBKCalculator/CalculatorUtils", "subString , e : " + e.getMessage());
            return "";
        }
    }

    // gravity为1时按左侧挖孔设置左边距，为3时按右侧挖孔设置右边距
    public static void setLayoutPadding(final Context context, final View view,
                                        final int gravity, final DisplayCutout displayCutout, final boolean paddingKeyboard) {
        view.postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                int[] positionInWindow = new int[2];
                view.getLocationOnScreen(positionInWindow);
                int paddingLeft = 0;
                int paddingRight = 0;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() != 0) {
                        if (1 == gravity) {
                            if (positionInWindow[0] == 0) {
                                paddingLeft = paddingKeyboard ? displayCutout.getSafeInsetLeft() -
                                        CalculatorUtils.dpToPx(context, 20) : displayCutout.getSafeInsetLeft();
                            }
                        } else if (3 == gravity) {
                            if (positionInWindow[0] > CalculatorUtils.getNavigationBarHeight()) {
                                paddingRight = displayCutout.getSafeInsetRight();
                            }
                        }
                        VLog.d("BBKCalculator/CalculatorUtils", "setLayoutPadding paddingLeft = " + paddingLeft + ", paddingRight = " + paddingRight);
                        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, view.getPaddingBottom());
                    }
                }
            }
        }, 50);
    }

    public static void setRadFlag(Context context, boolean radFlag) {
        if (context == null) {
            return;
        }
        SharedPreferences defPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = defPref.edit();
        prefEditor.putBoolean("radflag", radFlag);
        prefEditor.apply();
    }

    public static void showToast(Context context, int resId) {
        VLog.d("BBKCalculator/CalculatorUtils", "showToast : mToast = " + toast + " , resId = " + resId);
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    public static String toLocalizedNumber(String origin) {
        String local = LocaleList.getDefault().get(0).toString();
        return (TextUtils.isEmpty(origin) || local.startsWith("ar_")) ? origin :
                replaceSeparators(origin, ",", ".",
                        groupingSeparator, decimalSeparator);
    }

    public static StateListDrawable createStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable core = new StateListDrawable();
        core.addState(new int[0], normal);
        core.addState(new int[]{android.R.attr.state_pressed}, pressed);
        return core;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getTextHeight(Context context, float text) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(text);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return fontMetrics.bottom - fontMetrics.top;
    }

    public static String expandExponentString(String exponent) {
        VLog.d("BBKCalculator/CalculatorUtils", "translateExpToOrd start,value:" + exponent);
        BigDecimal bd = new BigDecimal(exponent);
        String expand = exponent;
        try {
            expand = bd.toPlainString();
        } catch (Exception e) {
            VLog.d("BBKCalculator/CalculatorUtils", "translateExpToOrd exception:" + e.getMessage());
        }
        VLog.d("BBKCalculator/CalculatorUtils", "translateExpToOrd end,value:" + expand);
        return expand;
    }

    public static String toStandardNumber(String origin) {
        String local = LocaleList.getDefault().get(0).toString();
        return (TextUtils.isEmpty(origin) || local.startsWith("ar_")) ? origin :
                replaceSeparators(origin, groupingSeparator, decimalSeparator,
                        ",", ".");
    }

    public static int withAlpha(float alpha, int color) {
        return (Math.min(255, Math.max(0, (int) (alpha * 255.0f))) << 24) + (color & 0xffffff);
    }

    /** A text size in pixels as scaled pixels, for comparing sizes. */
    public static float convertTextSize(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
