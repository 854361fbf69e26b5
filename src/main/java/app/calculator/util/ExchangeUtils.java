/*
 * Picks a country code from the device's region and mobile country code, builds an uppercase
 * pinyin string from text, checks network availability, and writes the currency converter's state
 * into the app's default SharedPreferences. getCountryCode calls getAreaCode, which reads a system
 * property through ReflectUtils and scans a bundled CSV asset for a matching row. All save methods
 * write to the same preferences file. Keys such as other_currency and local_currency are written
 * by both saveCurrencyName and saveView, so whichever runs later wins. Every method is static and
 * the class keeps no state of its own.
 */
package app.calculator.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vivo.calculator.BBKCalculatorApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import vivo.util.VLog;

public class ExchangeUtils {

    /**
     * System property holding the mobile country code. Its value is appended to the region name to
     * build the lookup key, and "0" is used when it cannot be read.
     */
    private static final String AREA_CODE_PREFIX = "persist.radio.vivo.mcc";
    private static final String TAG = "BBKCalculator/ExchangeUtils";

    // Looks up region + mcc in column 1 of the bundled CSV and returns column 2, or "" if nothing matches.
    private static String getAreaCode(String str) {
        InputStreamReader inputStreamReader = null;
        // Stays empty when the asset cannot be opened or no row matches, and getCountryCode treats
        // that empty result as the signal to use its fixed fallbacks.
        String mMatchArea = "";
        String mcc = ReflectUtils.getSystemProperty(AREA_CODE_PREFIX, "0");
        // The key is the region and mcc joined with no separator. For example, region "AFR" with
        // mcc "123" gives "AFR123", which must equal the CSV field exactly.
        String area = str + mcc;
        VLog.d(TAG, "getAreaCode mcc = " + mcc + ", areaCode ： " + area);
        try {
            // The asset is opened through the application singleton, so no Context argument is
            // needed, and it is decoded as UTF-8.
            inputStreamReader = new InputStreamReader(BBKCalculatorApplication.getInstance().getAssets().open("country_code_mapping.CSV"), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // the first line is skipped
            bufferedReader.readLine();
            String buffer;
            while ((buffer = bufferedReader.readLine()) != null) {
                // Fields are neither trimmed nor unquoted, so a space or quote around the key
                // keeps a row from matching.
                String[] strArr = buffer.split(",");
                if (area.equals(strArr[1])) {
                    mMatchArea = strArr[2];
                    VLog.d(TAG, "getAreaCode code = " + mMatchArea + ", str[2] ： " + strArr[2]);
                    // Only the first matching row is used; later rows with the same key are
                    // ignored.
                    break;
                }
            }
        } catch (IOException e) {
            VLog.e(TAG, "getAreaCode : " + e);
        } finally {
            // Closing the outer reader is enough, since the BufferedReader only wraps it.
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    VLog.e(TAG, "finally getAreaCode : " + e);
                }
            }
        }
        return mMatchArea;
    }

    /**
     * Returns true only when a context is given, the connectivity service exists, there is an
     * active network and that network reports itself available. Every other case yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo networkInfo;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        } else {
            networkInfo = null;
        }
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    public static String getCountryCode() {
        // The region comes from a system property. "N" is both the default when the property is
        // absent or unreadable and the value returned when no region is set.
        String countryCode = ReflectUtils.getSystemProperty("ro.product.country.region", "N");
        String code = "N";
        VLog.d(TAG, "getCountryCode countryCode = " + countryCode);
        if (!"N".equals(countryCode)) {
            // Only these eight region names go through the CSV lookup. Any other value that is not
            // "N" is returned unchanged.
            if ("EEA".equals(countryCode) || "ENA".equals(countryCode) || "AFR".equals(countryCode) || "MDE".equals(countryCode) || "MEA".equals(countryCode) || "CSA".equals(countryCode) || "PSA".equals(countryCode) || "SCA".equals(countryCode)) {
                String areaCode = getAreaCode(countryCode);
                // When the CSV has no row for this region and mcc, each region maps to a fixed
                // fallback code. For example, "AFR" with no match becomes "NG".
                if (TextUtils.isEmpty(areaCode)) {
                    if ("EEA".equals(countryCode) || "ENA".equals(countryCode)) {
                        areaCode = "DE";
                    } else if ("AFR".equals(countryCode)) {
                        areaCode = "NG";
                    } else if ("MDE".equals(countryCode)) {
                        areaCode = "SA";
                    } else if ("MEA".equals(countryCode)) {
                        areaCode = "JO";
                    } else if ("CSA".equals(countryCode)) {
                        areaCode = "UA";
                    } else if ("PSA".equals(countryCode)) {
                        areaCode = "MM";
                    } else if ("SCA".equals(countryCode)) {
                        areaCode = "CL";
                    } else {
                        VLog.i(TAG, "area code not in region country list ");
                        areaCode = countryCode;
                    }
                }
                code = areaCode;
            } else {
                VLog.i(TAG, " not in region country list ");
                code = countryCode;
            }
        }
        VLog.d(TAG, "return getCountryCode countryCode = " + code);
        return code;
    }

    /**
     * Returns null for null or empty input. Otherwise it returns the first character of
     * getPinyin's result, which is already uppercased.
     */
    public static String getPinyinInitial(String ori) {
        if (TextUtils.isEmpty(ori)) {
            return null;
        }
        return getPinyin(ori).substring(0, 1);
    }

    /**
     * Joins the converter's tokens in order, taking the pinyin spelling of tokens whose type is 2
     * and the plain text of all others. A null or empty token list gives an empty string.
     */
    public static String getPinyin(String str) {
        ArrayList<PinyinConverter.PinyinToken> pinyinList = PinyinConverter.getInstance().convert(str);
        StringBuilder strbuilder = new StringBuilder();
        if (!(pinyinList == null || pinyinList.isEmpty())) {
            Iterator it = pinyinList.iterator();
            while (it.hasNext()) {
                PinyinConverter.PinyinToken orig = (PinyinConverter.PinyinToken) it.next();
                if (2 == orig.type) {
                    strbuilder.append(orig.pinyin);
                } else {
                    strbuilder.append(orig.plain);
                }
            }
        }
        // Uppercasing uses the default locale, so the same input can produce different letters on
        // devices with different locales.
        return strbuilder.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * Stores both flags in one edit. commit writes synchronously, so the values are on disk when
     * this returns.
     */
    public static void saveUpdateFlags(Context context, boolean lUpdate, boolean oUpdate) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("LOCAL_UP", lUpdate);
        editor.putBoolean("OTHER_UP", oUpdate);
        editor.commit();
    }

    /**
     * Writes nothing unless both names are non-null, so this method never updates one key without
     * the other.
     */
    public static void saveCurrencyName(Context context, String oc, String lc) {
        VLog.d(TAG, " saveCurrencyName:  otherCurrency " + oc + ", localCurrency" + lc);
        if (lc != null && oc != null) {
            Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("other_currency", oc);
            editor.putString("local_currency", lc);
            editor.commit();
        }
    }

    /**
     * Returns early on a null context. apply updates the in-memory values at once and writes them
     * to disk in the background. A null string removes its key, since putString treats null that
     * way.
     */
    public static void saveDefaultInput(Context context, String other, String local) {
        VLog.d(TAG, "saveDefaultInput: " + other + " " + local);
        if (context == null) {
            VLog.d(TAG, "saveDefaultInput context null , return.");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putString("default_other_exchange", other);
        editor.putString("default_local_exchange", local);
        editor.apply();
    }

    /**
     * Saves the three strings in one synchronous commit. Null values go straight to putString,
     * which removes those keys.
     */
    public static void saveExchange(Context context, String c, String lc, String oc) {
        VLog.d(TAG, "saveExchange: exchange = " + c + ", localExchange = " + lc + ",otherExchange:" + oc);
        if (context == null) {
            VLog.d(TAG, "saveExchange context null , return.");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putString("exchange", c);
        editor.putString("local_exchange", lc);
        editor.putString("other_exchange", oc);
        editor.commit();
    }

    /**
     * The Boolean is unboxed after the context check, so a null inputType throws
     * NullPointerException there.
     */
    public static void saveInputType(Context context, Boolean inputType) {
        if (context == null) {
            VLog.d(TAG, "saveInputType context null , return.");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putBoolean("input_type", inputType.booleanValue());
        editor.apply();
    }

    /**
     * Stores true when focus is on the local side, written asynchronously with apply.
     */
    public static void saveFocus(Context context, boolean isFocusLocal) {
        if (context == null) {
            VLog.d(TAG, "saveIsFocusAs context null , return.");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putBoolean("focus", isFocusLocal);
        editor.apply();
    }

    /**
     * Saves language and country together with apply, so readers in this process see both values
     * at once.
     */
    public static void saveLanguage(Context context, String local_language, String local_country) {
        if (context == null) {
            VLog.d(TAG, "saveLanguage context null , return.");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putString("local_language", local_language);
        editor.putString("local_country", local_country);
        editor.apply();
    }

    /**
     * is_calculator is written with commit, so the page choice is stored before the method
     * returns.
     */
    public static void savePageLabel(Context context, boolean isCalculator) {
        if (context == null) {
            VLog.d(TAG, "savePageLabel context null , return.");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putBoolean("is_calculator", isCalculator);
        editor.commit();
    }

    /**
     * Both strings go into a single editor, so the en and cn values are applied together.
     */
    public static void saveResource(Context context, String cn, String en) {
        if (context == null) {
            VLog.d(TAG, "saveResource context null , return.");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putString("resource_en", en);
        editor.putString("resource_cn", cn);
        editor.apply();
    }

    /**
     * Stores dayTime unchanged under update_date with a synchronous commit.
     */
    public static void saveUpdateDate(Context context, long dayTime) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("update_date", dayTime);
        editor.commit();
    }

    /**
     * Saves the full converter view in one commit. Only the two currency names and the two
     * currency codes must be non-null. Country codes and inputs may be null, and a null there
     * removes that key.
     */
    public static void saveView(Context context, String oc_code, String lc_code, String on_cur, String ln_cur, String oc, String lc, String o_input, String l_input) {
        VLog.d(TAG, " saveView:  otherCurrency: " + oc + ",localCurrency: " + lc + ",otherCode:" + on_cur + ",localCode:" + ln_cur);
        if (lc != null && oc != null && on_cur != null && ln_cur != null) {
            Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("other_country_code", oc_code);
            editor.putString("local_country_code", lc_code);
            editor.putString("local_currency_code", ln_cur);
            editor.putString("other_currency_code", on_cur);
            editor.putString("other_currency", oc);
            editor.putString("local_currency", lc);
            editor.putString("other_input", o_input);
            editor.putString("local_input", l_input);
            editor.commit();
        }
    }
}
