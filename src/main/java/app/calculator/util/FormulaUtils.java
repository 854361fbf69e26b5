/*
 * Works out what to select or copy in the calculator's text views by widening a selection or caret
 * either to a whole function name such as "ln(" or to the run of digits, commas and dots around
 * it. getSelectedText tries findOperationAt first and falls back to getWordAround, and
 * handleBackspace builds on it so that a collapsed caret ends up with at least one character
 * selected. Results are handed back through public static fields in OperationUtils and
 * WordSelection, shared by every caller, so those fields are only meaningful right after the call
 * that set them. The copy helpers each put a non-empty selection on the clipboard.
 */
package app.calculator.util;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.vivo.calculator.CalculatorFormula;
import com.vivo.calculator.CalculatorResult;
import com.vivo.calculator.exchange.CalculatorLocResult;
import com.vivo.calculator.exchange.CalculatorOthResult;
import com.vivo.calculator.exchange.InputTextView;

import java.util.regex.Pattern;

import vivo.util.VLog;

/**
 * 公式编辑框编辑相关的静态工具方法
 */
public abstract class FormulaUtils {

    /** 获取当前选中的文本片段：优先匹配运算符，其次匹配边界数字串 */
    public static String getSelectedText(CalculatorFormula formula, boolean flag) {
        // A null formula yields an empty string and leaves every shared field untouched.
        if (formula == null) {
            return "";
        }

        // Both flags are cleared first so that a hit from an earlier call cannot leak into this
        // one, since findOperationAt only ever sets its flag to true.
        WordSelection.wordFound = false;
        OperationUtils.operationFound = false;

        int selectionStart = formula.getSelectionStart();
        int selectionEnd = formula.getSelectionEnd();
        String formulaText = formula.getTextString();

        // 优先匹配光标是否落在某个运算符之内
        String res = (selectionStart != selectionEnd)
                ? OperationUtils.findOperationAt(formulaText, selectionStart, selectionEnd)
                : "";

        // An operation is only looked for when a range is selected, so a bare caret always goes to
        // the digit search. When an operation is found, the formula's selection is left as it was.
        if ("".equals(res)) {
            // 否则取光标附近的连续数字作为选区
            res = WordSelection.getWordAround(formulaText, selectionStart, selectionEnd);
            VLog.d("BBKCalculator/StringUtil", "getSelectIndexDigitOr2COperation res=" + res);
            // With flag set, the selection becomes the digit run just computed: text "12+34" with
            // the caret at 1 selects 0..2, "12". If no digits border the range, the indices equal
            // start and end, so the selection does not move.
            if (flag) {
                formula.setSelection(WordSelection.selectionStart, WordSelection.selectionEnd);
            }
        }
        return res;
    }

    /** 判断文本是否仅由数字/逗号/小数点组成 */
    public static boolean isNumberText(String str) {
        // The whole string must match: digits and commas, then at most one dot, then digits. So
        // "1,234.5" passes, while "1.2.3" and "-1" fail. A single character passes when it is a
        // digit, a comma or a dot, and the boundary checks rely on this.
        return Pattern.compile("(\\d|,)*[.]?[0-9]*").matcher(str).matches();
    }

    /** 将公式输入框的指定选区内容复制到剪贴板 */
    public static void copyFormulaSelection(CalculatorFormula formula, ClipboardManager clipboardManager) {
        // A collapsed selection copies nothing. Otherwise the clip carries a null label and the
        // selected characters as plain text, replacing the current primary clip.
        if (formula == null || clipboardManager == null) {
            return;
        }
        int start = formula.getSelectionStart();
        int end = formula.getSelectionEnd();
        if (start != end) {
            String selectedText = CalculatorUtils.safeSubstring(formula.getText().toString(), start, end);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, selectedText));
        }
    }

    /** 将结果文字选区复制到剪贴板 */
    public static void copyResultSelection(CalculatorResult result, ClipboardManager clipboardManager) {
        if (result == null || clipboardManager == null) {
            return;
        }
        int start = result.getSelectionStart();
        int end = result.getSelectionEnd();
        // Reads the result's text string; the rule is the same as for the formula, so an empty
        // selection copies nothing.
        if (start != end) {
            String selectedText = CalculatorUtils.safeSubstring(result.getTextString(), start, end);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, selectedText));
        }
    }

    /** 将本地化结果的选区复制到剪贴板 */
    public static void copyLocResultSelection(CalculatorLocResult result, ClipboardManager clipboardManager) {
        if (result == null || clipboardManager == null) {
            return;
        }
        int start = result.getSelectionStart();
        int end = result.getSelectionEnd();
        if (start != end) {
            String selectedText = CalculatorUtils.safeSubstring(result.getTextString(), start, end);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, selectedText));
        }
    }

    /** 将外部结果的选区复制到剪贴板 */
    public static void copyOthResultSelection(CalculatorOthResult result, ClipboardManager clipboardManager) {
        if (result == null || clipboardManager == null) {
            return;
        }
        int start = result.getSelectionStart();
        int end = result.getSelectionEnd();
        if (start != end) {
            String selectedText = CalculatorUtils.safeSubstring(result.getTextString(), start, end);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, selectedText));
        }
    }

    /** 将输入框选区复制到剪贴板 */
    public static void copyInputSelection(InputTextView inputTextView, ClipboardManager clipboardManager) {
        if (inputTextView == null || clipboardManager == null) {
            return;
        }
        int start = inputTextView.getSelectionStart();
        int end = inputTextView.getSelectionEnd();
        if (start != end) {
            String selectedText = CalculatorUtils.safeSubstring(inputTextView.getText().toString(), start, end);
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, selectedText));
        }
    }

    /** 根据光标位置调整公式框选区 */
    public static void handleBackspace(CalculatorFormula formula) {
        if (formula == null) {
            return;
        }
        int start = formula.getSelectionStart();
        int end = formula.getSelectionEnd();
        String textString = formula.getTextString();

        // The caret is moved only when it sits on a boundary and a whole function name ends just
        // before it, or, at position 0, the text starts with one. For example, "2+ln(" with the
        // caret at 5 moves the caret to 4.
        if (end != start) {
            return; // 已存在选区时不处理
        }

        boolean operationBoundary = OperationUtils.isOperationBoundary(textString, end);
        if (operationBoundary
                && ((end > 0 && OperationUtils.matchesOperation(textString.substring(0, end),
                        "END_WITH", "All Operations"))
                        || (end == 0 && OperationUtils.matchesOperation(textString,
                                "START_WITH", "All Operations")))) {
            // 命中运算符边界时，将光标移动一位
            int newSelection = end > 0 ? end - 1 : end + 1;
            formula.setSelection(newSelection);
        }

        // 先尝试按“数字串边界”重新获取一次选区
        getSelectedText(formula, true);
        // The length checks keep end within a non-empty text; with end 0 the fallback selects 0..1.
        if (formula.getSelectionStart() == formula.getSelectionEnd()
                && formula.getTextString().length() >= end
                && formula.getTextString().length() > 0) {
            // 兜底：至少选中一个字符
            int newStart = end > 0 ? end - 1 : end;
            // This uses the caret read on entry, not the moved one. For "2+ln(" with the caret at
            // 5, the caret moves to 4, the digit search finds nothing, and 4..5, the "(", is
            // selected. For "12+" with the caret at 3, 2..3, the "+", is selected.
            int newEnd = end > 0 ? end : end + 1;
            formula.setSelection(newStart, newEnd);
        }
    }

    /** Whether the text is the exponent symbol "E" of a result in scientific notation. */
    public static boolean isExponentSymbol(String text) {
        // The comparison is case-sensitive, so a lowercase "e" does not count.
        return "E".equals(text);
    }

    /** 输入串边界判断：是否为空、null 或字面量 "null" */
    public static boolean isNullOrEmpty(String str) {
        // The literal four-letter text "null" also counts as empty, and the comparisons are
        // case-sensitive.
        return str == null || str.equals("") || str.equals("null");
    }

    /**
     * 运算符边界识别与匹配工具：
     * <ul>
     *   <li>{@link #matchesOperation} 按前缀/包含/后缀三种方式匹配运算符名；</li>
     *   <li>{@link #findOperationAt} 用于判定光标落点是否位于运算符内部，
     *       并返回运算符切片及记录其起止索引。</li>
     * </ul>
     */
    public abstract static class OperationUtils {

        /** 全部运算符集合（包含三角函数） */
        public static final String[] functionNames = new String[] {
                "e^", "x\u221ay", "ln(", "^-1", "lg(", "log2(", "cos(", "cosh(",
                "cos-1(", "cosh-1(", "sin(", "sinh(", "sin-1(", "sinh-1(",
                "tan(", "tanh(", "tan-1(", "tanh-1(", "Rand"};
        /** 符号类运算符 */
        public static final String[] symbolNames = new String[] {
                "(", ")", "√", "^", "E", "!", "π",
                "+", "×", "÷", "\u2212", "-", "%", "^", "e"};
        /** 三角函数集合 */
        public static final String[] trigonometricNames = new String[] {
                "sin-1(", "cos-1(", "tan-1(", "sin(", "cos(", "tan("
        };

        /** 最近一次 findOperationAt 的识别结果 */
        public static boolean operationFound;
        /** 运算符片段的起始索引（含） */
        public static int operationStart;
        /** 运算符片段的结束索引（不含） */
        public static int operationEnd;

        /** 判断文本是否按指定方式命中指定运算符集合中任意项 */
        public static boolean matchesOperation(
                String text, String matchType, String operationType) {
            String[] operationNames;
            if (text == null) {
                return false;
            }
            // Only "TRIGONOMETRIC" and "All Operations" pick a list, the latter meaning
            // functionNames rather than symbolNames. Any other type returns false, and an unknown
            // matchType matches nothing.
            switch (operationType) {
                case "TRIGONOMETRIC":
                    operationNames = trigonometricNames;
                    break;
                case "All Operations":
                    operationNames = functionNames;
                    break;
                default:
                    operationNames = null;
            }
            if (operationNames == null) {
                return false;
            }
            for (String operationName : operationNames) {
                switch (matchType) {
                    case "CONTAINS":
                        if (text.contains(operationName)) {
                            return true;
                        }
                        break;
                    case "START_WITH":
                        if (text.startsWith(operationName)) {
                            return true;
                        }
                        break;
                    case "END_WITH":
                        if (text.endsWith(operationName)) {
                            return true;
                        }
                        break;
                    default:
                }
            }
            return false;
        }

        /** 按光标所处位置识别其所在/相邻的运算符片段，并同步起止索引 */
        public static String findOperationAt(String str, int start, int end) {
            VLog.d("BBKCalculator/StringUtil", "isOperationReturnOperation , text = " + str + ", start = " + start + ", end = " + end);
            if (str == null) {
                return "";
            }
            // Reversed ranges, negative indices and indices past the text give an empty string and
            // do not touch the shared fields.
            if (start < 0 || end < 0 || start > end) {
                return "";
            }
            int length = str.length();
            if (start > length || end > length) {
                return "";
            }
            // 沿起点向左扩展至运算符边界
            int startOffset = 0;
            // The scan steps left from start until it meets a boundary. Index 0 always counts as
            // one, so startIndex never drops below 0. Seven positions are tried; if none is a
            // boundary, the offset ends at 7.
            for (startOffset = 0; startOffset < 7; ++startOffset) {
                int pos = start - startOffset;
                if (pos < 0 || isOperationBoundary(str, pos)) {
                    break;
                }
            }
            int startIndex = start - startOffset;
            // 沿终点向右扩展至运算符边界
            int endOffset = 0;
            // This mirrors the left scan. The text length always counts as a boundary, so endIndex
            // never passes it.
            for (endOffset = 0; endOffset < 7; ++endOffset) {
                int pos = end + endOffset;
                if (pos > length || isOperationBoundary(str, pos)) {
                    break;
                }
            }
            int endIndex = end + endOffset;
            String segment = CalculatorUtils.safeSubstring(str, startIndex, endIndex);
            // Only an exact match with a name in functionNames counts. For example, "ln(5)" with
            // 1..2 selected widens to 0..3 and returns "ln(": no boundary lies between l, n and (,
            // but the digit after ( makes one.
            for (String operationName : functionNames) {
                if (operationName.equals(segment)) {
                    operationFound = true;
                    operationStart = startIndex;
                    operationEnd = endIndex;
                    return operationName;
                }
            }
            return "";
        }

        /**
         * 判断索引 off 处是否处于一个运算符的边界。
         * 索引为 0 或不小于文本长度时视为边界。
         */
        public static boolean isOperationBoundary(String str, int off) {
            // Negative offsets and null text are not boundaries, while both ends of the text
            // always are.
            if (off < 0 || str == null) {
                return false;
            }
            if (off >= str.length()) {
                return true;
            }
            if (off == 0) {
                return true;
            }
            String left = String.valueOf(str.charAt(off - 1));
            String right = String.valueOf(str.charAt(off));
            // A digit, comma or dot on either side makes a boundary, except for the pairs "-1",
            // "1(", "2(" and "g2" that sit inside names such as "sin-1(" or "log2(". So "12+" at 2
            // is a boundary, but "sin-1(" at 4 is not.
            if (FormulaUtils.isNumberText(left) || FormulaUtils.isNumberText(right)) {
                boolean isDeletable = true;
                if ("-".equals(left) && "1".equals(right)) {
                    // sin-1
                    isDeletable = false;
                } else if ("1".equals(left) && "(".equals(right)) {
                    // cos-1(
                    isDeletable = false;
                } else if ("2".equals(left) && "(".equals(right)) {
                    // log2(
                    isDeletable = false;
                } else if ("g".equals(left) && "2".equals(right)) {
                    // log2
                    isDeletable = false;
                }
                return isDeletable;
            }
            // Between two non-number characters, the loop stops at the first name that ends with
            // the left character or starts with the right one. With the current names, only the
            // pair o then s is reported as a boundary; any other pair, such as "+(", is not.
            boolean flag = false;
            for (String op : functionNames) {
                if (op.endsWith(left) || op.startsWith(right)) {
                    if ("o".equals(left) && "s".equals(right)) {
                        // cos
                        flag = true;
                    }
                    break;
                }
            }
            return flag;
        }
    }

    /** 数字连续段选择：根据光标落点向左右扩展以数字为边界的连续串 */
    public abstract static class WordSelection {

        /** 是否成功识别到可选数字串 */
        public static boolean wordFound;
        /**
         * Holds the digits found right of the range by the last getWordAround that reached its
         * end. The early return for an already numeric selection leaves it unchanged.
         */
        public static String trailingText = "";
        /**
         * Holds the digits found left of the range, set at the same points as trailingText.
         */
        public static String leadingText = "";
        /** 数字串选区起始索引（含） */
        public static int selectionStart;
        /** 数字串选区结束索引（不含） */
        public static int selectionEnd;

        /** 向左/向右分别扩展至第一个非数字字符，拼出选区文本 */
        public static String getWordAround(String str, int start, int end) {
            if (str == null) {
                return "";
            }
            int strLength = str.length();
            // Any reversed or out-of-range index returns an empty string and keeps the previous
            // shared values.
            if (start < 0 || start > strLength || start > end) {
                return "";
            }
            if (end < 0 || end > strLength) {
                return "";
            }
            // 取左段逆序扫描，跳过连续数字
            String wordStart = CalculatorUtils.safeSubstring(str, 0, start);
            String wordEnd   = CalculatorUtils.safeSubstring(str, end, strLength);
            // The text before start is scanned from right to left. At index 0, leftWord is first
            // set to the whole prefix, so an all-numeric prefix is kept whole; a non-number
            // character instead cuts leftWord to what lies after it.
            int reverseIndex = wordStart.length() - 1;
            String leftWord = "";
            for (; reverseIndex >= 0; --reverseIndex) {
                if (reverseIndex == 0) {
                    leftWord = wordStart;
                }
                if (!FormulaUtils.isNumberText(String.valueOf(wordStart.charAt(reverseIndex)))) {
                    leftWord = CalculatorUtils.safeSubstring(wordStart, reverseIndex + 1, wordStart.length());
                    break;
                }
            }
            String rightWord = "";
            // 取右段正序扫描，跳过连续数字
            for (int i = 0; i < wordEnd.length(); ++i) {
                // This mirrors the left scan over the text after end: the last index presets
                // rightWord to the whole suffix, and the first non-number character cuts it there.
                // For "12+34" with the caret at 1, leftWord is "1" and rightWord is "2", giving
                // 0..2.
                if (i == wordEnd.length() - 1) {
                    rightWord = wordEnd;
                }
                if (!FormulaUtils.isNumberText(String.valueOf(wordEnd.charAt(i)))) {
                    rightWord = CalculatorUtils.safeSubstring(wordEnd, 0, i);
                    break;
                }
            }
            selectionStart = start - leftWord.length();
            selectionEnd = end + rightWord.length();
            if (selectionStart < 0) {
                selectionStart = 0;
            }
            if (selectionEnd > str.length()) {
                selectionEnd = str.length();
            }
            if (!"".equals(leftWord) || !"".equals(rightWord)) {
                // 命中数字边界，判定为选中
                wordFound = true;
            } else {
                // 两侧均无数字时，若已选中的内容本身是数字串则直接返回它
                if (start != end) {
                    // On this path the indices stay at start..end, and leadingText and
                    // trailingText are not updated.
                    String selectedText = CalculatorUtils.safeSubstring(str, start, end);
                    if (FormulaUtils.isNumberText(selectedText)) {
                        wordFound = true;
                        return selectedText;
                    }
                }
                wordFound = false;
            }
            trailingText = rightWord;
            leadingText  = leftWord;
            // Only the surrounding digits are returned, not the text between start and end. For
            // "12+34" with 0..1 selected, the result is "2" while the selection spans 0..2.
            return leftWord + rightWord;
        }

    }
}
