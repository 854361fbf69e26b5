/*
 * Translates between the calculator's button ids, typed characters and symbol strings, one-byte
 * codes, and label text drawn from string resources. There are two families of ids: the plain
 * keypad ids (digit_*, op_*) and the inner_insert ids. Separate methods map into each family. All
 * state is static and shared. initFunctionMapsForLocale rebuilds the function-name and display
 * maps, along with decimalSeparator and piSymbol, whenever the default locale or the activity's
 * orientation changes, and keyForFunctionName and keyForCharacter call it first. keyToByteCode and
 * keyForByteCode are exact inverses over the same 35 ids. formatNumber and addGroupingSeparators
 * insert ',' groups into plain numbers.
 */
package app.calculator.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.vivo.calculator.R;

import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import vivo.util.VLog;

/**
 * Maps between calculator symbols, button ids, byte codes and key descriptions.
 */
public abstract class KeyMapper {

    private static char decimalSeparator;
    /**
     * Holds the const_pi string's only character when that string is exactly one character long,
     * and 0 otherwise.
     */
    private static char piSymbol;

    /**
     * Function names (e.g. "sin") mapped to their button ids.
     */
    private static HashMap functionIds;

    /**
     * Characters mapped to the text used to display them.
     */
    private static HashMap displayText;

    /**
     * The function init method tests and sets this field, and the char init method uses
     * cachedCharLocale. Each starts null, so the first call of either always rebuilds, because
     * equals(null) is false.
     */
    private static Locale cachedLocale = null;

    /**
     * Locale of the last initCharMapsForLocale run. initFunctionMapsForLocale sets it back to null
     * after replacing the maps, so the next char init runs again on the new maps.
     */
    private static Locale cachedCharLocale = null;

    /**
     * Orientation seen at the last function-map rebuild. When no activity is set it stands in for
     * the live orientation, so only a locale change can then trigger a rebuild.
     */
    private static int cachedOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Find the pade button id corresponding to the functional interpretation of c.
     * @return the button id or -1 for unrecognized characters.
     */
    public static int idForSymbol(Context context, String c) {
        // Both " " and "." give digit_dot, and both the ASCII hyphen and U+2212 give op_sub. "E"
        // maps to K, not to a constant. Any other string, function names such as "sin" included,
        // is logged and gives -1, so callers must check before using the result as an id. Example:
        // "×" gives op_mul.
        switch(c){
            case " ":
            case ".":
                return R.id.digit_dot;
            case "−":
            case "-":
                return R.id.op_sub;
            case "+":
                return R.id.op_add;
            case "÷":
                return R.id.op_div;
            case "×":
                return R.id.op_mul;
            case "E":
                return R.id.K;
            case "(":
                return R.id.lparen;
            case ")":
                return R.id.rparen;
            case "0":
                return R.id.digit_0;
            case "1":
                return R.id.digit_1;
            case "2":
                return R.id.digit_2;
            case "3":
                return R.id.digit_3;
            case "4":
                return R.id.digit_4;
            case "5":
                return R.id.digit_5;
            case "6":
                return R.id.digit_6;
            case "7":
                return R.id.digit_7;
            case "8":
                return R.id.digit_8;
            case "9":
                return R.id.digit_9;
            default:
                VLog.d("BBKCalculator/KeyMaps", "toPadeExId:" + c +" not match ");
                return -1;
        }
    }

    /**
     * Digits, dot and the four operators map to inner_insert ids, while "E" and the parentheses
     * share ids with idForSymbol. Operator and function names are also accepted, with aliases
     * "e^"/"eˣ" and "rand"/"Rand". Inverse functions use a "-1" suffix: "sin-1" gives fun_asin and
     * "tanh-1" gives fun_atanh. Anything else is logged and gives -1.
     */
    public static int idForInsertSymbol(Context context, String c) {
        switch(c){
            case " ":
            case ".":
                return R.id.inner_insert_dot;
            case "−":
            case "-":
                return R.id.inner_insert_op_sub;
            case "+":
                return R.id.inner_insert_op_add;
            case "÷":
                return R.id.inner_insert_op_div;
            case "×":
                return R.id.inner_insert_op_mul;
            case "E":
                return R.id.K;
            case "(":
                return R.id.lparen;
            case ")":
                return R.id.rparen;
            case "0":
                return R.id.inner_insert_0;
            case "1":
                return R.id.inner_insert_1;
            case "2":
                return R.id.inner_insert_2;
            case "3":
                return R.id.inner_insert_3;
            case "4":
                return R.id.inner_insert_4;
            case "5":
                return R.id.inner_insert_5;
            case "6":
                return R.id.inner_insert_6;
            case "7":
                return R.id.inner_insert_7;
            case "8":
                return R.id.inner_insert_8;
            case "9":
                return R.id.inner_insert_9;
            case "!":
                return R.id.op_fact;
            case "%":
                return R.id.op_percent;
            case "^":
                return R.id.key_x_pow_y;
            case "e^":
            case "eˣ":
                return R.id.fun_exp;
            case "√":
                return R.id.fun_sqrt;
            case "π":
                return R.id.const_pi;
            case "x√y":
                return R.id.op_root_x_of_y;
            case "cosh":
                return R.id.fun_cosh;
            case "sinh":
                return R.id.fun_sinh;
            case "tanh":
                return R.id.fun_tanh;
            case "lg":
                return R.id.fun_lg;
            case "ln":
                return R.id.fun_ln;
            case "log":
                return R.id.fun_log;
            case "sin":
                return R.id.fun_sin;
            case "cos":
                return R.id.fun_cos;
            case "tan":
                return R.id.fun_tan;
            case "cos-1":
                return R.id.fun_acos;
            case "sin-1":
                return R.id.fun_asin;
            case "tan-1":
                return R.id.fun_atan;
            case "cosh-1":
                return R.id.fun_acosh;
            case "sinh-1":
                return R.id.fun_asinh;
            case "tanh-1":
                return R.id.fun_atanh;
            case "rand":
            case "Rand":
                return R.id.fun_rand;
            default:
                VLog.d("BBKCalculator/KeyMaps", "insertProcess toPadeId:" + c +" not match ");
                return -1;
        }
    }

    /**
     * Function keys get the lparen string appended. fun_log also gets digit_2 between its name and
     * the paren, and fun_exp gets op_pow appended instead. Plain and inner_insert variants of a
     * digit or operator give the same text. Unknown ids give an empty string, unlike getKeyLabel,
     * which returns null.
     */
    public static String getKeyDescription(Context context, int id) {
        String result = "";

        switch(id) {
            case R.id.K:
                result = context.getString(R.string.exp);
                break;
            case R.id.digit_dot:
                result = context.getString(R.string.dec_point);
                break;
            case R.id.lparen:
                result = context.getString(R.string.lparen);
                break;
            case R.id.rparen:
                result = context.getString(R.string.rparen);
                break;
            case R.id.op_root_x_of_y:
                result = context.getString(R.string.x_inverse);
                break;
            case R.id.const_e:
                result = context.getString(R.string.const_e);
                break;
            case R.id.const_pi:
                result = context.getString(R.string.const_pi);
                break;
            case R.id.fun_rand:
                result = context.getString(R.string.rand);
                break;
            case R.id.inner_insert_dot:
                result = context.getString(R.string.dec_point);
                break;
            case R.id.inner_insert_0:
                result = context.getString(R.string.digit_0);
                break;
            case R.id.inner_insert_1:
                result = context.getString(R.string.digit_1);
                break;
            case R.id.inner_insert_2:
                result = context.getString(R.string.digit_2);
                break;
            case R.id.inner_insert_3:
                result = context.getString(R.string.digit_3);
                break;
            case R.id.inner_insert_4:
                result = context.getString(R.string.digit_4);
                break;
            case R.id.inner_insert_5:
                result = context.getString(R.string.digit_5);
                break;
            case R.id.inner_insert_6:
                result = context.getString(R.string.digit_6);
                break;
            case R.id.inner_insert_7:
                result = context.getString(R.string.digit_7);
                break;
            case R.id.inner_insert_8:
                result = context.getString(R.string.digit_8);
                break;
            case R.id.inner_insert_9:
                result = context.getString(R.string.digit_9);
                break;
            case R.id.digit_0:
                result = context.getString(R.string.digit_0);
                break;
            case R.id.digit_00:
                result = context.getString(R.string.digit_00);
                break;
            case R.id.digit_1:
                result = context.getString(R.string.digit_1);
                break;
            case R.id.digit_2:
                result = context.getString(R.string.digit_2);
                break;
            case R.id.digit_3:
                result = context.getString(R.string.digit_3);
                break;
            case R.id.digit_4:
                result = context.getString(R.string.digit_4);
                break;
            case R.id.digit_5:
                result = context.getString(R.string.digit_5);
                break;
            case R.id.digit_6:
                result = context.getString(R.string.digit_6);
                break;
            case R.id.digit_7:
                result = context.getString(R.string.digit_7);
                break;
            case R.id.digit_8:
                result = context.getString(R.string.digit_8);
                break;
            case R.id.digit_9:
                result = context.getString(R.string.digit_9);
                break;
            case R.id.op_add:
                result = context.getString(R.string.op_add);
                break;
            case R.id.op_div:
                result = context.getString(R.string.op_div);
                break;
            case R.id.op_mul:
                result = context.getString(R.string.op_mul);
                break;
            case R.id.op_sub:
                result = context.getString(R.string.op_sub);
                break;
            case R.id.fun_acosh:
                result = context.getString(R.string.fun_acosh)+context.getString(R.string.lparen);
                break;
            case R.id.fun_asinh:
                result = context.getString(R.string.fun_asinh)+context.getString(R.string.lparen);
                break;
            case R.id.fun_atanh:
                result = context.getString(R.string.fun_atanh)+context.getString(R.string.lparen);
                break;
            case R.id.fun_acos:
                result = context.getString(R.string.fun_acos)+context.getString(R.string.lparen);
                break;
            case R.id.fun_asin:
                result = context.getString(R.string.fun_asin)+context.getString(R.string.lparen);
                break;
            case R.id.fun_atan:
                result = context.getString(R.string.fun_atan)+context.getString(R.string.lparen);
                break;
            case R.id.fun_cosh:
                result = context.getString(R.string.fun_cosh)+context.getString(R.string.lparen);
                break;
            case R.id.fun_sinh:
                result = context.getString(R.string.fun_sinh)+context.getString(R.string.lparen);
                break;
            case R.id.fun_tanh:
                result = context.getString(R.string.fun_tanh)+context.getString(R.string.lparen);
                break;
            case R.id.fun_cos:
                result = context.getString(R.string.fun_cos)+context.getString(R.string.lparen);
                break;
            case R.id.fun_sin:
                result = context.getString(R.string.fun_sin)+context.getString(R.string.lparen);
                break;
            case R.id.fun_tan:
                result = context.getString(R.string.fun_tan)+context.getString(R.string.lparen);
                break;
            case R.id.fun_ln:
                result = context.getString(R.string.fun_ln)+context.getString(R.string.lparen);
                break;
            case R.id.fun_lg:
                result = context.getString(R.string.fun_lg)+context.getString(R.string.lparen);
                break;
            case R.id.fun_log:
                result = context.getString(R.string.fun_log)+context.getString(R.string.digit_2)+context.getString(R.string.lparen);
                break;
            case R.id.fun_sqrt:
                result = context.getString(R.string.fun_sqrt);
                break;
            case R.id.fun_exp:
                result = context.getString(R.string.fun_exp)+context.getString(R.string.op_pow);
                break;
            case R.id.inner_insert_op_add:
                result = context.getString(R.string.op_add);
                break;
            case R.id.inner_insert_op_div:
                result = context.getString(R.string.op_div);
                break;
            case R.id.op_fact:
                result = context.getString(R.string.op_fact);
                break;
            case R.id.inner_insert_op_mul:
                result = context.getString(R.string.op_mul);
                break;
            case R.id.op_percent:
                result = context.getString(R.string.op_percent);
                break;
            case R.id.op_pow:
                result = context.getString(R.string.op_pow);
                break;
            case R.id.key_sqr:
                result = context.getString(R.string.op_sqr);
                break;
            case R.id.inner_insert_op_sub:
                result = context.getString(R.string.op_sub);
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    /**
     * Return the symbol text unchanged.
     */
    public static String asText(String c) {
        // Returns the same text. A null argument throws NullPointerException.
        return c.toString();
    }

    /**
     * Reset the character maps if the locale has changed.
     */
    static void initCharMapsForLocale() {
        // Uses the JVM default locale, not the activity configuration, and ignores orientation,
        // unlike initFunctionMapsForLocale.
        Locale locale = Locale.getDefault();
        if (!locale.equals(cachedCharLocale)) {
            VLog.v("BBKCalculator/KeyMaps", "Setting locale to: " + locale.toLanguageTag());
            // This creates the maps only when none exist, keeping any function names a previous
            // initFunctionMapsForLocale put in them.
            if (functionIds == null) functionIds = new HashMap();
            if (displayText == null) displayText = new HashMap();
            addCharKey('-', R.id.op_sub);
            addCharKey('.', R.id.digit_dot);
            // (char) (i + '0') yields '0' to '9' and pairs each with digitKey(i); for example, i =
            // 3 gives '3' and digit_3.
            for (int i = 0; i <= 9; ++i) {
                char c = (char) (i + '0');
                addCharKey(c, digitKey(i));
            }
            // The locale is stored only after the maps are in place, so a later call with the same
            // locale skips the work.
            cachedCharLocale = locale;
        }
    }

    /**
     * Rebuild the function and display maps if the locale or the orientation has changed.
     * The function names are only registered when not in portrait orientation.
     */
    static void initFunctionMapsForLocale() {
        // Without an activity, the cached orientation is reused, so the orientation test below
        // always passes and only the locale decides.
        Locale locale = Locale.getDefault();
        int orientation = activity == null ? cachedOrientation
                : activity.getResources().getConfiguration().orientation;
        // Rebuilds when either the locale or the orientation differs. The first call always
        // rebuilds, because cachedLocale starts null.
        if (!locale.equals(cachedLocale) || orientation != cachedOrientation) {
            VLog.v("BBKCalculator/KeyMaps", "Setting locale to: " + locale.toLanguageTag());
            // Fresh maps replace the old ones, dropping whatever initCharMapsForLocale put there.
            // That is why cachedCharLocale is cleared at the end.
            functionIds = new HashMap();
            displayText = new HashMap();
            // Needs setActivity to have been called first, because the resources come from that
            // activity.
            Resources res = activity.getResources();
            // Any orientation other than PORTRAIT, including UNDEFINED, counts as landscape. In
            // portrait, functionIds stays empty, so keyForFunctionName returns -1 for every name.
            boolean isLandscape = res.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
            if (isLandscape) {
                // Names map to ids by exact, case-sensitive match. "arcsin" and "asin" both give
                // fun_asin, and likewise for cos and tan. No entry exists for "lg" or "exp".
                functionIds.put("sin", R.id.fun_sin);
                functionIds.put("cos", R.id.fun_cos);
                functionIds.put("tan", R.id.fun_tan);
                functionIds.put("sinh", R.id.fun_sinh);
                functionIds.put("cosh", R.id.fun_cosh);
                functionIds.put("tanh", R.id.fun_tanh);
                functionIds.put("arcsin", R.id.fun_asin);
                functionIds.put("arccos", R.id.fun_acos);
                functionIds.put("arctan", R.id.fun_atan);
                functionIds.put("arcsinh", R.id.fun_asinh);
                functionIds.put("arccosh", R.id.fun_acosh);
                functionIds.put("arctanh", R.id.fun_atanh);
                functionIds.put("asin", R.id.fun_asin);
                functionIds.put("acos", R.id.fun_acos);
                functionIds.put("atan", R.id.fun_atan);
                functionIds.put("ln", R.id.fun_ln);
                functionIds.put("log", R.id.fun_log);
                functionIds.put("sqrt", R.id.fun_sqrt);
                recordFunctionKey(R.id.fun_sin);
                recordFunctionKey(R.id.fun_cos);
                recordFunctionKey(R.id.fun_tan);
                recordFunctionKey(R.id.fun_asin);
                recordFunctionKey(R.id.fun_acos);
                recordFunctionKey(R.id.fun_atan);
                recordFunctionKey(R.id.fun_sinh);
                recordFunctionKey(R.id.fun_cosh);
                recordFunctionKey(R.id.fun_tanh);
                recordFunctionKey(R.id.fun_asinh);
                recordFunctionKey(R.id.fun_acosh);
                recordFunctionKey(R.id.fun_atanh);
                recordFunctionKey(R.id.fun_ln);
                recordFunctionKey(R.id.fun_log);
                // Read from the default locale, so for a locale that writes 1,5 this becomes ',',
                // which keyForCharacter then treats as a decimal point.
                decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                // Reset before the length test so that a multi-character pi string leaves 0 rather
                // than the symbol from an earlier locale.
                piSymbol = 0;
                String pi = res.getString(R.string.const_pi);
                if (pi.length() == 1) piSymbol = pi.charAt(0);
                // Maps characters to the text shown for them: 'e' shows as "E", 'E' as "K", and a
                // space as U+2007 FIGURE SPACE, which is as wide as a digit. ',' shows as the
                // locale's grouping separator.
                displayText.put('e', "E");
                displayText.put('E', "K");
                displayText.put(' ', String.valueOf('\u2007'));
                // Uses the single ellipsis character as the key and maps it to itself.
                displayText.put("\u2026".charAt(0), "\u2026");
                displayText.put('/', "/");
                displayText.put('(', "(");
                displayText.put(')', ")");
                displayText.put('l', "l");
                displayText.put('n', "n");
                displayText.put(',',
                        String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()));
                displayText.put('√', "√");
                displayText.put('π', "π");
            }
            // These symbol registrations run in both orientations, after the landscape-only block.
            addSymbolKey('-', R.id.inner_insert_op_sub);
            addSymbolKey('.', R.id.inner_insert_dot);
            for (int i = 0; i <= 9; ++i) {
                char c = (char) (i + '0');
                addSymbolKey(c, insertDigitKey(i));
            }
            // Locale and orientation are recorded together, so the next call skips the rebuild
            // until either one changes.
            cachedLocale = locale;
            cachedOrientation = orientation;
            // Forces initCharMapsForLocale to run again on its next call, since the maps it filled
            // were just replaced.
            cachedCharLocale = null;
        }
    }

    static void recordFunctionKey(int id) {
    }

    static void addSymbolKey(char c, int id) {
    }

    static void addCharKey(char c ,int id) {
    }

    /**
     * Plain and inner_insert digit ids give the same value, and digit_00 gives 0. Any other id
     * gives 10, so a caller can test for a digit with a result below 10.
     */
    public static int digitValueOfKey(int id) {
        switch (id) {
            case R.id.inner_insert_0:
            case R.id.digit_0:
            case R.id.digit_00:
                return 0;
            case R.id.inner_insert_1:
            case R.id.digit_1:
                return 1;
            case R.id.inner_insert_2:
            case R.id.digit_2:
                return 2;
            case R.id.inner_insert_3:
            case R.id.digit_3:
                return 3;
            case R.id.inner_insert_4:
            case R.id.digit_4:
                return 4;
            case R.id.inner_insert_5:
            case R.id.digit_5:
                return 5;
            case R.id.inner_insert_6:
            case R.id.digit_6:
                return 6;
            case R.id.inner_insert_7:
            case R.id.digit_7:
                return 7;
            case R.id.inner_insert_8:
            case R.id.digit_8:
                return 8;
            case R.id.inner_insert_9:
            case R.id.digit_9:
                return 9;
            default:
                // Not a digit key; a value no digit can have.
                return 10;
        }
    }

    /**
     * True only for the plain keypad digits, digit_00 and digit_dot. The inner_insert digit ids
     * give false here, even though digitValueOfKey accepts them.
     */
    public static boolean isDigitKey(int id) {
        switch (id) {
            case R.id.digit_dot:
            case R.id.digit_0:
            case R.id.digit_00:
            case R.id.digit_1:
            case R.id.digit_2:
            case R.id.digit_3:
            case R.id.digit_4:
            case R.id.digit_5:
            case R.id.digit_6:
            case R.id.digit_7:
            case R.id.digit_8:
            case R.id.digit_9:
                return true;
            default:
                return false;
        }
    }

    /**
     * Return the id of the button encoded by the given byte code.
     */
    public static int keyForByteCode(byte b) {
        switch ((char) b) {
            case 'o': return R.id.fun_cosh;
            case 'p': return R.id.const_pi;
            case '!': return R.id.op_fact;
            case '%': return R.id.op_percent;
            case '-': return R.id.inner_insert_op_sub;
            case '/': return R.id.inner_insert_op_div;
            case '2': return R.id.key_sqr;
            case 'A': return R.id.fun_atanh;
            case 'C': return R.id.fun_acos;
            case 'E': return R.id.fun_exp;
            case 'I': return R.id.fun_asinh;
            case 'O': return R.id.fun_acosh;
            case '^': return R.id.op_pow;
            case 'a': return R.id.fun_tanh;
            case 'c': return R.id.fun_cos;
            case 'e': return R.id.const_e;
            case 'g': return R.id.fun_lg;
            case 'i': return R.id.fun_sinh;
            case 'l': return R.id.fun_ln;
            case '(': return R.id.lparen;
            case ')': return R.id.rparen;
            case '*': return R.id.inner_insert_op_mul;
            case '+': return R.id.inner_insert_op_add;
            case 'K': return R.id.K;
            case 'L': return R.id.fun_log;
            case 'M': return R.id.op_mul;
            case 'R': return R.id.fun_rand;
            case 'S': return R.id.fun_asin;
            case 'T': return R.id.fun_atan;
            case 'U': return R.id.op_div;
            case 'V': return R.id.op_sub;
            case 'W': return R.id.op_add;
            case 'r': return R.id.fun_sqrt;
            case 's': return R.id.fun_sin;
            case 't': return R.id.fun_tan;
            default: {
                VLog.d("BBKCalculator/KeyMaps", "fromByte key Byte:" + (int) b);
                throw new AssertionError("Unexpected single byte operator encoding");
            }
        }
    }

    /**
     * Return the id registered for the function name that starts at start and ends
     * before the next '(', or -1 if there is none.
     */
    public static int keyForFunctionName(String text, int start) {
        // Rebuilds the function map first if the locale or orientation changed, so it depends on
        // the activity set by setActivity.
        initFunctionMapsForLocale();
        // Example: for text "2+sin(30)" and start 2, the '(' is at 5, the name is "sin", and the
        // result is fun_sin in landscape. Without a '(' at or after start, the result is -1.
        int parenIndex = text.indexOf('(', start);
        if (parenIndex != -1) {
            String name = text.substring(start, parenIndex);
            // The raw HashMap needs the cast. A missing name gives null, which becomes -1. "Sin"
            // does not match, since names are case-sensitive.
            Integer id = (Integer) functionIds.get(name);
            if (id == null) {
                return -1;
            }
            return id;
        }
        return -1;
    }

    /**
     * A fixed '.' whatever the locale, unlike decimalSeparator, which follows the default locale.
     */
    public static char getDecimalPoint() {
        return '.';
    }

    /**
     * The same ',' that addGroupingSeparators inserts.
     */
    public static char getGroupingSeparator() {
        return ',';
    }

    /**
     * Insert grouping separators into the integer part of a plain number.
     * Numbers with an exponent or an ellipsis are returned unchanged.
     */
    public static String formatNumber(String text) {
        // Example: "-1234567.89" has its '.' at 8, so "-1234567" is grouped to "-1,234,567" and
        // ".89" is appended.
        int dotIndex = text.indexOf('.');
        int ellipsisIndex = text.indexOf("\u2026");
        // Text containing an uppercase 'E' or an ellipsis is returned untouched; for example,
        // "1.5E10" stays as it is.
        if (text.indexOf('E') == -1 && ellipsisIndex == -1) {
            if (dotIndex == -1) {
                return addGroupingSeparators(text);
            }
            // Only the integer part is grouped. The fraction, dot included, is appended unchanged.
            text = addGroupingSeparators(text.substring(0, dotIndex)) + text.substring(dotIndex);
        }
        return text;
    }

    /**
     * Insert a ',' after every third digit from the right, keeping a leading '-'.
     */
    public static String addGroupingSeparators(String text) {
        // Null returns null and empty returns empty, so the charAt(0) below is always in range.
        if (text == null) {
            return null;
        }
        if (text.length() == 0) {
            return "";
        }
        // A leading '-' is stripped and added back afterwards so it is not counted as a digit.
        // Otherwise "-123" would come out as "-,123".
        boolean negative = text.charAt(0) == '-';
        if (negative) {
            text = text.substring(1, text.length());
        }
        int length = text.length();
        // Three or fewer characters need no separator and are returned as they are, with any sign
        // restored.
        if (length > 3) {
            StringBuilder builder = new StringBuilder();
            int count = 0;
            for (int pos = length - 1; pos >= 0; pos--) {
                // Walking from the right, a ',' is inserted before each character that follows
                // every third one. Trace for "1234567": 7, 6, 5, then ",", 4, 3, 2, then ",", 1,
                // giving "1,234,567".
                if (count != 0 && count % 3 == 0) {
                    builder.insert(0, ',');
                }
                builder.insert(0, text.charAt(pos));
                count++;
            }
            if (!negative) {
                return builder.toString();
            }
            return "-" + builder.toString();
        }
        if (!negative) {
            return text;
        }
        return "-" + text;
    }

    /**
     * Covers the four arithmetic operators in both the plain and the inner_insert variants.
     */
    public static boolean isBinaryOperator(int id) {
        switch (id) {
            case R.id.op_add:
            case R.id.op_div:
            case R.id.op_mul:
            case R.id.op_sub:
            case R.id.inner_insert_op_add:
            case R.id.inner_insert_op_div:
            case R.id.inner_insert_op_mul:
            case R.id.inner_insert_op_sub:
                return true;
            default:
                return false;
        }
    }

    public static boolean isExtraFunctionKey(int id) {
        return id == R.id.key_10x;
    }

    /**
     * The six circular trig keys from isTrigFunction, plus exp, lg, ln and log. Hyperbolic keys
     * give false.
     */
    public static boolean isTrigOrExpLogFunction(int id) {
        if (isTrigFunction(id)) {
            return true;
        }
        switch (id) {
            case R.id.fun_exp:
            case R.id.fun_lg:
            case R.id.fun_ln:
            case R.id.fun_log:
                return true;
            default:
                return false;
        }
    }

    public static boolean isSqrtKey(int id) {
        return id == R.id.fun_sqrt;
    }

    /**
     * True for K, the reciprocal, factorial, percent, rand, pi, 2x and 10x keys, every function
     * key, square, cube, sqrt, x-th root and x^y. False for digits, dot, parentheses, binary
     * operators, const_e and op_pow.
     */
    public static boolean isSpecialInputKey(int id) {
        switch (id) {
            case R.id.K:
            case R.id.key_recip:
            case R.id.op_fact:
            case R.id.op_percent:
            case R.id.fun_rand:
            case R.id.const_pi:
            case R.id.key_2x:
            case R.id.key_10x:
            case R.id.fun_acos:
            case R.id.fun_acosh:
            case R.id.fun_asin:
            case R.id.fun_asinh:
            case R.id.fun_atan:
            case R.id.fun_atanh:
            case R.id.fun_cos:
            case R.id.fun_cosh:
            case R.id.fun_exp:
            case R.id.fun_lg:
            case R.id.fun_ln:
            case R.id.fun_log:
            case R.id.fun_sin:
            case R.id.fun_sinh:
            case R.id.fun_tan:
            case R.id.fun_tanh:
            case R.id.key_sqr:
            case R.id.key_cube:
            case R.id.fun_sqrt:
            case R.id.op_root_x_of_y:
            case R.id.key_x_pow_y:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only sin, cos, tan and their inverses; hyperbolic functions are excluded.
     */
    public static boolean isTrigFunction(int id) {
        switch (id) {
            case R.id.fun_acos:
            case R.id.fun_asin:
            case R.id.fun_atan:
            case R.id.fun_cos:
            case R.id.fun_sin:
            case R.id.fun_tan:
                return true;
            default:
                return false;
        }
    }

    /**
     * Return the id of the button corresponding to character ch.
     * Locale-dependent.
     * Does not work for |'s.
     */
    public static int keyForCharacter(char ch) {
        // Called first so that decimalSeparator and piSymbol reflect the current locale.
        // Character.isDigit accepts decimal digits of any script, and Character.digit then gives 0
        // to 9; for example, '7' gives inner_insert_7.
        initFunctionMapsForLocale();
        if (Character.isDigit(ch)) {
            return insertDigitKey(Character.digit(ch, 10));
        } else {
            // ASCII and typographic operator signs map to the same inner_insert ids, ',' and '.'
            // both map to the dot, and 'P' and 'p' both map to pi.
            switch (ch) {
                case '+': return R.id.inner_insert_op_add;
                case '-':
                case '−':
                    return R.id.inner_insert_op_sub;
                case '*':
                case '×':
                    return R.id.inner_insert_op_mul;
                case '/':
                case '÷':
                    return R.id.inner_insert_op_div;
                case 'K':
                    return R.id.K;
                case 'e':
                    return R.id.const_e;
                case 'P':
                case 'p':
                    return R.id.const_pi;
                case '.':
                case ',':
                    return R.id.inner_insert_dot;
                case '^':
                    return R.id.op_pow;
                case '!':
                    return R.id.op_fact;
                case '%':
                    return R.id.op_percent;
                case '(':
                    return R.id.lparen;
                case ')':
                    return R.id.rparen;
            }
            // Reached only when the switch found nothing. Both fields are updated only in a
            // non-portrait rebuild, so otherwise they keep their last values.
            if (ch == decimalSeparator) return R.id.inner_insert_dot;
            if (ch == piSymbol) return R.id.const_pi;
            return -1;  // Not an exceptional case, e.g. for '|'
        }
    }

    /**
     * Return the id of the button corresponding to character ch.
     * Locale-dependent.
     */
    public static int keyForCharEx(char ch) {
        // Unlike keyForCharacter, this runs initCharMapsForLocale and returns plain keypad ids.
        // The letters W, V, M and U decode to the four operators just as in keyForByteCode, but
        // ASCII '+', '-', '*' and '/' are not matched and give -1. Here 'E' gives const_e, whereas
        // keyForByteCode maps 'E' to fun_exp.
        initCharMapsForLocale();
        if (Character.isDigit(ch)) {
            return digitKey(Character.digit(ch, 10));
        } else {
            switch (ch) {
                case 'W': return R.id.op_add;
                case 'V':
                case '−':
                    return R.id.op_sub;
                case '×':
                case 'M':
                    return R.id.op_mul;
                case '÷':
                case 'U':
                    return R.id.op_div;
                case 'K':
                    return R.id.K;
                case 'e':
                case 'E':
                    return R.id.const_e;
                case 'P':
                case 'p':
                    return R.id.const_pi;
                case '.':
                case ',':
                    return R.id.digit_dot;
                case '^':
                    return R.id.op_pow;
                case '!':
                    return R.id.op_fact;
                case '%':
                    return R.id.op_percent;
                case '(':
                    return R.id.lparen;
                case ')':
                    return R.id.rparen;
            }
            // A character still unmatched after the locale checks is logged and gives -1.
            if (ch == decimalSeparator) return R.id.digit_dot;
            if (ch == piSymbol) return R.id.const_pi;
            VLog.d("BBKCalculator/KeyMaps","keyForCharEx,c:"+ch+",id:"+-1);
            return -1;  // Not an exceptional case, e.g. for '|'
        }
    }

    /**
     * Maps 0 to 9 to the inner_insert digit ids. Any other value gives -1.
     */
    public static int insertDigitKey(int d) {
        switch (d) {
            case 0: return  R.id.inner_insert_0;
            case 1: return  R.id.inner_insert_1;
            case 2: return  R.id.inner_insert_2;
            case 3: return  R.id.inner_insert_3;
            case 4: return  R.id.inner_insert_4;
            case 5: return  R.id.inner_insert_5;
            case 6: return  R.id.inner_insert_6;
            case 7: return  R.id.inner_insert_7;
            case 8: return  R.id.inner_insert_8;
            case 9: return  R.id.inner_insert_9;
            default: return -1;
        }
    }

    /**
     * Maps 0 to 9 to the plain keypad digit ids. Any other value gives -1.
     */
    public static int digitKey(int d){
        switch (d) {
            case 0: return  R.id.digit_0;
            case 1: return  R.id.digit_1;
            case 2: return  R.id.digit_2;
            case 3: return  R.id.digit_3;
            case 4: return  R.id.digit_4;
            case 5: return  R.id.digit_5;
            case 6: return  R.id.digit_6;
            case 7: return  R.id.digit_7;
            case 8: return  R.id.digit_8;
            case 9: return  R.id.digit_9;
            default: return -1;
        }
    }

    /**
     * Static, so a single activity serves all callers. initFunctionMapsForLocale reads its
     * orientation and resources.
     */
    private static Activity activity;
    private static View mainView;
    private static View auxView;

    /**
     * Replaces any earlier activity. The next init compares the new activity's orientation with
     * cachedOrientation.
     */
    public static void setActivity(Activity source) {
        activity = source;
    }

    public static void setAuxView(View source) {
        auxView = source;
    }

    public static void setMainView(View source) {
        mainView = source;
    }

    /**
     * Return the byte code for the given button id.
     */
    public static byte keyToByteCode(int id) {
        // Every code is an ASCII character, so the byte cast keeps its value exactly. The plain
        // operators use the letters W, V, M and U, while the inner_insert operators use the ASCII
        // signs. Digit and dot ids have no code and fall to the AssertionError.
        char c;
        switch (id){
            case R.id.op_add   : c = 'W'; break;
            case R.id.op_sub   : c = 'V'; break;
            case R.id.op_mul   : c = 'M'; break;
            case R.id.op_div   : c = 'U'; break;
            case R.id.inner_insert_op_add : c = '+'; break;
            case R.id.inner_insert_op_sub : c = '-'; break;
            case R.id.inner_insert_op_mul : c = '*'; break;
            case R.id.inner_insert_op_div : c = '/'; break;
            case R.id.lparen   : c = '('; break;
            case R.id.rparen   : c = ')'; break;
            case R.id.K   : c = 'K'; break;
            case R.id.op_fact  : c = '!'; break;
            case R.id.op_pow  : c = '^'; break;
            case R.id.fun_exp  : c = 'E'; break;
            case R.id.const_e  : c = 'e'; break;
            case R.id.fun_sqrt : c = 'r'; break;
            case R.id.key_sqr : c = '2'; break;
            case R.id.fun_cosh : c = 'o'; break;
            case R.id.fun_sinh : c = 'i'; break;
            case R.id.fun_tanh : c = 'a'; break;
            case R.id.fun_lg   : c = 'g'; break;
            case R.id.fun_ln   : c = 'l'; break;
            case R.id.fun_log  : c = 'L'; break;
            case R.id.fun_sin  : c = 's'; break;
            case R.id.fun_cos  : c = 'c'; break;
            case R.id.fun_tan  : c = 't'; break;
            case R.id.fun_asin: c = 'S'; break;
            case R.id.fun_acos: c = 'C'; break;
            case R.id.fun_atan: c = 'T'; break;
            case R.id.fun_asinh: c = 'I'; break;
            case R.id.fun_acosh: c = 'O'; break;
            case R.id.fun_atanh: c = 'A'; break;
            case R.id.const_pi : c = 'p'; break;
            case R.id.op_percent : c = '%'; break;
            case R.id.fun_rand: c = 'R'; break;
            default: {
                VLog.d("BBKCalculator/KeyMaps", "Unexpected key id:"+id);
                throw new AssertionError("Unexpected key id");
            }
        }
        return (byte)c;
    }

    /**
     * Builds label text from the desc_ strings, adding " " plus desc_lparen after function names.
     * The hyperbolic keys use the fun_ strings instead. fun_lg and fun_log share desc_log, and
     * key_2x and op_pow share desc_pow. Unknown ids give null.
     */
    public static String getKeyLabel(Context context, int id) {
        switch (id){
            case R.id.key_2x : return context.getString(R.string.desc_pow);
            case R.id.inner_insert_dot : return context.getString(R.string.dec_point);
            case R.id.lparen   : return context.getString(R.string.desc_lparen);
            case R.id.op_pow  : return context.getString(R.string.desc_pow);
            case R.id.inner_insert_op_sub : return context.getString(R.string.desc_op_sub);
            case R.id.fun_rand  : return context.getString(R.string.desc_rand)+" "+context.getString(R.string.desc_lparen);
            case R.id.rparen   : return context.getString(R.string.desc_rparen);
            case R.id.fun_acos  : return context.getString(R.string.desc_arccos)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_acosh  : return context.getString(R.string.fun_acosh)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_asin  : return context.getString(R.string.desc_arcsin)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_asinh  : return context.getString(R.string.fun_asinh)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_atan  : return context.getString(R.string.desc_arctan)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_atanh  : return context.getString(R.string.fun_atanh)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_cos  : return context.getString(R.string.desc_cos)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_cosh : return context.getString(R.string.fun_cosh)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_exp  : return context.getString(R.string.desc_exp)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_lg   : return context.getString(R.string.desc_log)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_ln   : return context.getString(R.string.desc_ln)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_log  : return context.getString(R.string.desc_log)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_sin  : return context.getString(R.string.desc_sin)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_sinh : return context.getString(R.string.fun_sinh)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_tan  : return context.getString(R.string.desc_tan)+" "+context.getString(R.string.desc_lparen);
            case R.id.fun_tanh : return context.getString(R.string.fun_tanh)+" "+context.getString(R.string.desc_lparen);
            case R.id.inner_insert_op_div : return context.getString(R.string.desc_op_div);
            case R.id.op_fact  : return context.getString(R.string.desc_fact);
            case R.id.inner_insert_op_mul : return context.getString(R.string.desc_op_mul);
            default            : return null;
        }
    }
}
