/*
 * Static text helpers for calculator expressions: comma grouping, prefix matching that skips one
 * filler character, operator coloring, pasted-text normalizing and character repetition. Each
 * works only on its arguments and shares no state.
 */
package app.calculator.ui;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vivo.util.VLog;

public abstract class StringUtils {
    private static final String TAG = "BBKCalculator/StringUtils";

    /**
     * Returns only number[start, end): leading '-' and ' ' are copied as is, then a comma follows
     * each character that leaves a nonzero multiple of three characters. For "-1234567", 0, 8,
     * commas follow '1' (six left) and '4' (three left), giving "-1,234,567".
     */
    public static String formatWithSeparators(String number, int start, int end) {
        StringBuilder sb = new StringBuilder();
        int index = start;
        // Leading signs and spaces are copied without grouping.
        while (index < end && (number.charAt(index) == '-' || number.charAt(index) == ' ')) {
            index++;
        }
        sb.append(number, start, index);
        while (index < end) {
            char ch = number.charAt(index);
            index++;
            sb.append(ch);
            int remaining = end - index;
            if (remaining % 3 == 0 && end != index) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * Skips ignored characters in both inputs while matching, and returns the text after the
     * prefix minus ignored characters that follow it, or null on mismatch or null input. For
     * "1,234+5", "1234", ',' the comma is skipped and "+5" is returned.
     */
    public static CharSequence stripMatchingPrefix(CharSequence text, CharSequence prefix,
                                                   char ignored) {
        if (text == null || prefix == null) {
            return null;
        }
        int length = text.length();
        int prefixLength = prefix.length();
        int i = 0;
        int j = 0;
        while (true) {
            if (i >= prefixLength || prefix.charAt(i) != ignored) {
                while (j < length && text.charAt(j) == ignored) {
                    j++;
                }
                if (i == prefixLength) {
                    while (j < length && text.charAt(j) == ignored) {
                        j++;
                    }
                    return text.subSequence(j, length);
                }
                if (j == length || text.charAt(j) != prefix.charAt(i)) {
                    return null;
                }
                i++;
                j++;
            } else {
                i++;
            }
        }
    }

    public static SpannableString highlightOperators(int color, String text) {
        VLog.d(TAG, "matcherSearchText: text " + text);
        if (TextUtils.isEmpty(text)) {
            return SpannableString.valueOf("");
        }
        // A lone character is colored if it is any operator; in longer text a minus sign counts
        // only after a digit, ')', '%' or '.', so the minus in "−3" or "2×−3" stays uncolored.
        String regex = text.length() == 1 ? "[+\u2212\u00d7\u00f7]" : "\\d[\u2212]|\\)[\u2212]|\\%[\u2212]|\\.[\u2212]|[+\u00d7\u00f7]";
        SpannableString spannableString = new SpannableString(text);
        Matcher matcher = Pattern.compile(regex).matcher(new SpannableString(text.toLowerCase(Locale.getDefault())));
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            int lastIndex = end - 1;
            // Only the operator itself, the last matched character, is colored.
            if (start < lastIndex) {
                start = lastIndex;
            }
            // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not take the
            // color.
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, 33);
        }
        return spannableString;
    }

    /**
     * Maps '*' and '/' to the multiplication and division signs and full-width brackets and comma
     * to ASCII, then lowercases all but 'E': "2*3E5/X" becomes "2×3E5÷x".
     */
    public static String regulateClipboardText(String text) {
        VLog.d(TAG, "regulateClipData:  " + text);
        String replaced = text.replaceAll("\\*", "\u00d7").replaceAll("/", "\u00f7").replaceAll("（", "(").replaceAll("）", ")").replaceAll("，", ",");
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < replaced.length(); i++) {
            String ch = replaced.substring(i, i + 1);
            if ("E".equals(ch)) {
                stringBuffer.append(ch);
            } else {
                stringBuffer.append(ch.toLowerCase(Locale.getDefault()));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * A count of zero or less gives an empty string.
     */
    public static String repeatChar(char c, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
