/*
 * Maps numeric font weights to Android Typeface objects and applies them to TextViews. The named
 * helpers only fix a weight and go through setTypefaceWeight, which calls createTypefaceForWeight
 * and sets the result on the view. The static fields are set when the class loads, and
 * defaultFontSize reads a system property through SystemPropertiesUtils at that point.
 */
package app.display.util;

import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

public abstract class FontUtils {

    /**
     * Chosen once at class load from the SDK level: levels above 30 use the vfonts directory, and
     * 30 or below use the fonts directory.
     */
    private static final String fontPath = Build.VERSION.SDK_INT > 30 ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";

    private static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();

    /**
     * Read once when the class initializes; if the property is absent or the reflective read
     * fails, SystemPropertiesUtils.getInt hands back 550.
     */
    private static final int defaultFontSize = SystemPropertiesUtils.getInt("persist.vivo.defaultsize", 550);

    private static boolean fontLoaded = true;
    private static boolean fontChecked = true;

    private static Typeface defaultTypeface = null;

    /**
     * Weights 100 to 900 in steps of 100, except 700, each select a named sans-serif family at
     * NORMAL style. For example, 300 gives sans-serif-light. Any other value, such as 450, goes to
     * the weight-based Typeface.create overload.
     */
    public static Typeface createTypefaceForWeight(int weight) {

        String baseFamily = "";
        switch (weight) {
            case 100:
                baseFamily = "sans-serif-thin";
                break;
            case 200:
                baseFamily = "sans-serif-extralight";
                break;
            case 300:
                baseFamily = "sans-serif-light";
                break;
            case 400:
                baseFamily = "sans-serif";
                break;
            case 500:
                baseFamily = "sans-serif-medium";
                break;
            case 600:
                baseFamily = "sans-serif-semibold";
                break;
            case 800:
                baseFamily = "sans-serif-extrabold";
                break;
            case 900:
                baseFamily = "sans-serif-black";
                break;
            default:
                baseFamily = "";
                break;
        }

        // An empty family string is the marker for "no named family matched", which covers 700 and
        // every weight outside the switch.
        if (!TextUtils.isEmpty(baseFamily)) {
            return Typeface.create(baseFamily, Typeface.NORMAL);
        } else {
            // 700 has no family of its own and uses bold sans-serif
            if (weight == 700) {
                return Typeface.create("sans-serif", Typeface.BOLD);
            } else {
                // Any weight not listed takes this path.
                return Typeface.create(Typeface.DEFAULT, weight, false);
            }
        }
    }

    /**
     * Passes 300, the weight of the light sans-serif family.
     */
    public static void applyLightWeight(TextView textView) {
        setTypefaceWeight(textView, 300);
    }

    /**
     * Uses 400, which maps to the plain sans-serif family.
     */
    public static void applyNormalWeight(TextView textView) {
        setTypefaceWeight(textView, 400);
    }

    public static void applyMediumWeight(TextView textView) {
        setTypefaceWeight(textView, 500);
    }

    public static void applySemiBoldWeight(TextView textView) {
        setTypefaceWeight(textView, 600);
    }

    /**
     * The textView is dereferenced directly, so a null view throws NullPointerException here.
     */
    public static void setTypefaceWeight(TextView textView, int weight) {
        textView.setTypeface(createTypefaceForWeight(weight));
    }

}
