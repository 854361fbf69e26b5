/*
 * Holds one formula as a list of key tokens and handles the engine's work on it: building the
 * display text with digit grouping, mapping display offsets to token positions, editing by key,
 * folding a saved result into one token and unfolding it again, serializing to bytes and
 * evaluating. Editing methods take display offsets, which starts, indexAt and tokenBefore
 * translate through tokenTexts, so every offset counts the commas that grouping adds. Evaluation
 * copies the tokens into a recursive-descent Parser, which resolves saved-result tokens through a
 * TextMetrics, evaluating and caching the stored formula when no result is cached yet. The mode
 * fixed at construction decides which digit, point and minus keys new tokens use and which
 * TextMetrics lookups serve saved results; the Ex and Exchange variants only forward to the shared
 * methods.
 */
package com.vivo.calculator;

import android.content.Context;
import android.text.SpannableStringBuilder;

import app.calculator.ui.KeyMapper;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The token list of one formula, as keys of the main keypad (mode 0) or of the exchange screen's
 * local (1) or other (2) side, and its evaluation. Offsets are character offsets in the display
 * text, which groups the integer digits of a number with ','.
 */
public class Expression implements Cloneable {
    /**
     * Token id of a saved result; Android resource ids are never 0, so it cannot clash with a key
     * id, and Parser.peek uses -1, not 0, for the end of the list.
     */
    private static final int RESULT = 0;

    /**
     * Resolves tokens that stand for an earlier, saved result.
     */
    public interface TextMetrics {
        /**
         * Each keypad has its own four lookups: the stored formula at an index, its cached result
         * (null when none), a store whose return value saved() passes on as the result, and the
         * degree mode the formula was saved with.
         */
        Expression getExpr(long index);

        CalcValue getResult(long index);

        CalcValue putResult(long index, CalcValue value);

        boolean isDegreeMode(long index);

        Expression getExprEx(long index);

        CalcValue getExResult(long index);

        CalcValue putExResult(long index, CalcValue value);

        boolean isExDegreeMode(long index);

        Expression getExprExchange(long index);

        CalcValue getExchangeResult(long index);

        CalcValue putExchangeResult(long index, CalcValue value);

        boolean isExchangeDegreeMode(long index);
    }

    /**
     * Thrown by the Parser for any formula it cannot evaluate; only the message tells the cases
     * apart.
     */
    public static class SyntaxException extends Exception {
        SyntaxException(String message) {
            super(message);
        }
    }

    /**
     * A key, or (id RESULT) a saved result shown as text.
     */
    private static class Token {
        /**
         * For a saved result, index is its row and text its shown value; other tokens leave index
         * 0 and text null. The fields are final, so clones can share Token objects.
         */
        final int id;
        final long index;
        final String text;

        Token(int id) {
            this(id, 0L, null);
        }

        Token(int id, long index, String text) {
            this.id = id;
            this.index = index;
            this.text = text;
        }
    }

    /**
     * 0 for the main keypad, 1 and 2 for the exchange sides; picks the keys digitKey, dotKey and
     * subKey create, the TextMetrics set saved() uses, and the first serialized byte.
     */
    private final int mode;
    /**
     * Not final because clone gives each copy its own list.
     */
    private ArrayList<Token> tokens = new ArrayList<>();

    public Expression() {
        this.mode = 0;
    }

    /**
     * The flag's value is not read: this constructor always gives mode 1.
     */
    public Expression(boolean isEx) {
        this.mode = 1;
    }

    /**
     * Neither flag is read: this constructor always gives mode 2.
     */
    public Expression(boolean isEx, boolean unused) {
        this.mode = 2;
    }

    /**
     * Mode 0 whatever keypad byte the data starts with, since read skips that byte.
     */
    public Expression(DataInput in) throws IOException {
        this.mode = 0;
        read(in);
    }

    /**
     * true gives mode 1 and false mode 2; the mode is set before read so that rebuilt digits and
     * points use this keypad's keys.
     */
    public Expression(DataInput in, boolean isEx) throws IOException {
        this.mode = isEx ? 1 : 2;
        read(in);
    }

    // Key classes; both keypads' ids count.

    private static boolean isDigit(int id) {
        // A key counts as a digit exactly when KeyMapper gives it a digit value other than 10;
        // keys of either keypad pass.
        return KeyMapper.digitValueOfKey(id) != 10;
    }

    private static boolean isDot(int id) {
        return id == R.id.inner_insert_dot || id == R.id.digit_dot;
    }

    private static boolean isSub(int id) {
        return id == R.id.inner_insert_op_sub || id == R.id.op_sub;
    }

    private static boolean isBinary(int id) {
        return KeyMapper.isBinaryOperator(id) || id == R.id.op_pow;
    }

    /**
     * Tokens that open a group which primary() parses up to an rparen: the plain parenthesis and
     * every id in the R.id range from fun_acos to fun_tanh except fun_exp, which signed() treats
     * as a prefix instead.
     */
    private static boolean isOpenFunction(int id) {
        return id == R.id.lparen || (id >= R.id.fun_acos && id <= R.id.fun_tanh && id != R.id.fun_exp);
    }

    /**
     * K is the exponent marker, so digits, points and K together make one typed number.
     */
    private static boolean isNumberPart(int id) {
        return isDigit(id) || isDot(id) || id == R.id.K;
    }

    /**
     * The main keypad's tokens use its insert keys, the exchange sides the plain digit keys;
     * dotKey and subKey follow the same split.
     */
    private int digitKey(int d) {
        return this.mode == 0 ? KeyMapper.insertDigitKey(d) : KeyMapper.digitKey(d);
    }

    private int dotKey() {
        return this.mode == 0 ? R.id.inner_insert_dot : R.id.digit_dot;
    }

    private int subKey() {
        return this.mode == 0 ? R.id.inner_insert_op_sub : R.id.op_sub;
    }

    /**
     * Answering -1 out of range lets callers look at i - 1 or i - 2 without bounds checks.
     */
    private int idAt(int i) {
        return i >= 0 && i < this.tokens.size() ? this.tokens.get(i).id : -1;
    }

    // Display text and offsets.

    private String[] tokenTexts(Context context) {
        // A saved result shows its stored text; every other token shows KeyMapper's description of
        // its key.
        int size = this.tokens.size();
        String[] texts = new String[size];
        for (int i = 0; i < size; i++) {
            Token token = this.tokens.get(i);
            texts[i] = token.id == RESULT ? token.text : KeyMapper.getKeyDescription(context, token.id);
        }
        // The integer digits of a number are grouped: ',' goes before every third from the right.
        for (int i = 0; i < size; i++) {
            // Only the first digit of an integer run starts grouping: digits after a point are a
            // fraction, and digits after K, or after K and a minus, are an exponent.
            int before = idAt(i - 1);
            if (!isDigit(idAt(i)) || isDigit(before) || isDot(before) || before == R.id.K
                    || isSub(before) && idAt(i - 2) == R.id.K)
                continue;
            int end = i;
            while (isDigit(idAt(end)))
                end++;
            // The comma is put into the digit's own text, so it moves every later offset. Example:
            // seven digits 1234567 give end 7, and j = 1 and j = 4 get commas, showing 1,234,567.
            for (int j = i + 1; j < end; j++) {
                if ((end - j) % 3 == 0)
                    texts[j] = "," + texts[j];
            }
        }
        return texts;
    }

    public SpannableStringBuilder toDisplayText(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (String text : tokenTexts(context))
            builder.append(text);
        return builder;
    }

    /**
     * Display offset where each token starts; the last entry is the text length.
     */
    private int[] starts(Context context) {
        // Prefix sums of the token texts. Example: tokens 1, ",2", 3, 4 give starts 0, 1, 3, 4, 5.
        String[] texts = tokenTexts(context);
        int[] starts = new int[texts.length + 1];
        for (int i = 0; i < texts.length; i++)
            starts[i + 1] = starts[i] + texts[i].length();
        return starts;
    }

    /**
     * Index of the token an insertion at the display offset goes before; an offset past the end
     * appends, and a negative one gives -1.
     */
    private int indexAt(Context context, int pos) {
        // With starts 0, 1, 3, 4, 5, offset 2 (inside ",2") passes only starts[1] = 1, so the key
        // goes before token 1; offset 5 or more gives 4, the list size, which appends.
        if (pos < 0)
            return -1;
        int[] starts = starts(context);
        int index = 0;
        while (index < starts.length - 1 && starts[index + 1] <= pos)
            index++;
        return index;
    }

    /**
     * Index of the last token that starts before the offset, or -1.
     */
    private int tokenBefore(Context context, int pos) {
        // With starts 0, 1, 3, 4, 5, offset 2 gives token 1 (",2" covers offsets 1 to 3), offset 5
        // gives token 3, and offset 0 gives -1.
        int[] starts = starts(context);
        int index = -1;
        while (index + 1 < starts.length - 1 && starts[index + 1] < pos)
            index++;
        return index;
    }

    /**
     * Whether the offset lies past the end of the text, where an insertion appends.
     */
    public boolean isAtBoundary(Context context, int pos) {
        // Builds the whole display text to compare; the text's own end still counts as inside.
        return pos > toDisplayText(context).length();
    }

    public int adjustCursor(Context context, int pos) {
        // Moves the cursor back to the start of the token holding the character just before it, or
        // to 0 when there is none; with starts 0, 1, 3, 4, 5, offset 2 becomes 1.
        int index = tokenBefore(context, pos);
        return index < 0 ? 0 : starts(context)[index];
    }

    /**
     * The flag is not read; all keypads share one offset rule.
     */
    public int adjustCursorExtra(Context context, int pos, boolean isEx) {
        return adjustCursor(context, pos);
    }

    // Editing.

    /**
     * Whether the number around the index already holds the key (a dot or an exponent).
     */
    private boolean numberHas(int index, int id) {
        // Scans back over the number, passing a minus only when it follows K. A point is refused
        // after either keypad's point and also after an exponent, so "1.5" and "2E3" both refuse a
        // point.
        for (int i = index - 1; i >= 0 && (isNumberPart(idAt(i)) || isSub(idAt(i)) && idAt(i - 1) == R.id.K); i--) {
            if (idAt(i) == id || isDot(id) && isDot(idAt(i)) || isDot(id) && idAt(i) == R.id.K)
                return true;
        }
        // Scans forward over digits, points and K; it stops at a minus, so the exponent's sign and
        // digits after it are not searched.
        for (int i = index; i < this.tokens.size() && isNumberPart(idAt(i)); i++) {
            if (idAt(i) == id || isDot(id) && isDot(idAt(i)))
                return true;
        }
        return false;
    }

    /**
     * Inserts the key before the token at the index; -1 (KeyMapper's "no key"), a second point or
     * a second exponent in one number is refused.
     */
    private boolean insertAt(int index, int keyId) {
        // A negative index, as from indexAt on a negative offset, is refused along with -1.
        if (index < 0 || keyId == -1)
            return false;
        // The double-zero key inserts a single zero token of this keypad.
        if (keyId == R.id.digit_00)
            keyId = digitKey(0);
        // Only points and K are checked, so any number of digits or operators can be added.
        if ((isDot(keyId) || keyId == R.id.K) && numberHas(index, keyId))
            return false;
        this.tokens.add(index, new Token(keyId));
        return true;
    }

    public boolean append(int keyId) {
        return insertAt(this.tokens.size(), keyId);
    }

    public boolean insert(Context context, int keyId, int pos) {
        return insertAt(indexAt(context, pos), keyId);
    }

    public boolean insertEx(Context context, int keyId, int pos, boolean isEx) {
        return insert(context, keyId, pos);
    }

    public boolean insertExchange(Context context, int keyId, int pos, boolean isEx) {
        return insert(context, keyId, pos);
    }

    /**
     * The other expression's Token objects are shared, not copied; a negative offset inserts
     * nothing.
     */
    public void insertExpr(Context context, Expression expression, int pos, boolean unused) {
        int index = indexAt(context, pos);
        if (index >= 0)
            this.tokens.addAll(index, expression.tokens);
    }

    /**
     * A binary operator replaces the one before it; '−' after ×, ÷ or ^ is kept as a sign.
     */
    public boolean prepareInsert(Context context, int keyId, int pos) {
        // Returns true when it removed a trailing operator, leaving the caller to insert the key
        // itself. Example: "5+" then "×" removes +, and "5×" then "−" removes nothing and returns
        // false.
        int index = indexAt(context, pos);
        if (!isBinary(keyId) || index <= 0 || !isBinary(idAt(index - 1)))
            return false;
        int previous = idAt(index - 1);
        boolean addOrSub = isSub(previous) || previous == R.id.inner_insert_op_add || previous == R.id.op_add;
        // A minus after ×, ÷ or ^ is kept as the sign of the next operand.
        if (isSub(keyId) && !addOrSub)
            return false;
        this.tokens.remove(index - 1);
        // A sign is dropped with the operator it followed: "5×−" then "+" removes both, leaving
        // "5".
        if (!isSub(keyId) && isSub(previous) && isBinary(idAt(index - 2)))
            this.tokens.remove(index - 2);
        return true;
    }

    public boolean prepareInsertExtra(Context context, int keyId, int pos, boolean isEx) {
        return prepareInsert(context, keyId, pos);
    }

    /**
     * Adds the key as is: the last flag is not read, and unlike append there is no point or
     * exponent check and no double-zero mapping.
     */
    public void addToken(int keyId, boolean last) {
        this.tokens.add(new Token(keyId));
    }

    /**
     * Each key goes through append, so its checks hold; -12 becomes K, minus, 1, 2.
     */
    public void addExponent(int exponent) {
        append(R.id.K);
        if (exponent < 0)
            append(subKey());
        for (char c : String.valueOf(Math.abs(exponent)).toCharArray())
            append(digitKey(c - '0'));
    }

    /**
     * A trailing '−' standing as a sign: first, or after an operator or an opening parenthesis.
     */
    public boolean hasPendingNegation() {
        // Example: "3×−" and "(−" hold a pending sign, while "3−" is a subtraction waiting for its
        // operand.
        int last = this.tokens.size() - 1;
        return isSub(idAt(last)) && (last == 0 || isBinary(idAt(last - 1)) || isOpenFunction(idAt(last - 1)));
    }

    /**
     * Removes whatever the last token is, so call it only after hasPendingNegation returned true.
     */
    public void removePendingNegation() {
        this.tokens.remove(this.tokens.size() - 1);
    }

    /**
     * Toggles the sign of the last operand: x becomes (−x, and (−x becomes x again.
     */
    public void negate() {
        // Walks back from the end to the first token of the last operand; depth counts unmatched
        // closing parentheses so that a whole group is passed over.
        int start = this.tokens.size();
        int depth = 0;
        while (start > 0) {
            int id = idAt(start - 1);
            if (id == R.id.rparen) {
                depth++;
            } else if (isOpenFunction(id)) {
                if (depth == 0)
                    break;
                depth--;
            } else if (depth == 0 && !(isNumberPart(id) || id == RESULT || isValue(id) || id == R.id.op_fact
                    || id == R.id.op_percent || isSub(id) && idAt(start - 2) == R.id.K)) {
                break;
            }
            start--;
        }
        // An empty formula, or one ending in an operator or an opening, has no operand to negate.
        if (start == this.tokens.size())
            return;
        // Example: "3+(−45" walks back to the 4, finds "(−" before it and removes both, giving
        // "3+45".
        if (isSub(idAt(start - 1)) && idAt(start - 2) == R.id.lparen) {
            this.tokens.remove(start - 1);
            this.tokens.remove(start - 2);
        } else {
            // Both go in at the same index, so the parenthesis added second lands before the
            // minus: "3+45" becomes "3+(−45".
            this.tokens.add(start, new Token(subKey()));
            this.tokens.add(start, new Token(R.id.lparen));
        }
    }

    public boolean hasTrailingOperator() {
        return isBinary(idAt(this.tokens.size() - 1));
    }

    /**
     * Removes the last token unchecked, so call it only after hasTrailingOperator returned true.
     */
    public void removeTrailingOperator() {
        this.tokens.remove(this.tokens.size() - 1);
    }

    public boolean hasTrailingOperatorEx() {
        return hasTrailingOperator();
    }

    public void removeTrailingOperatorEx() {
        removeTrailingOperator();
    }

    public boolean hasTrailingOperatorExchange() {
        return hasTrailingOperator();
    }

    public void removeTrailingOperatorExchange() {
        removeTrailingOperator();
    }

    /**
     * Removes the token before the offset. A saved result comes back as its text less the last
     * character, for the caller to type again; any other token gives null.
     */
    public String delete(Context context, int pos) {
        // Nothing is removed when the offset is at the start or before it.
        int index = tokenBefore(context, pos);
        if (index < 0)
            return null;
        Token token = this.tokens.remove(index);
        if (token.id != RESULT)
            return null;
        // Commas are taken out first: a result shown as "1,234" gives back "123".
        String text = token.text.replace(",", "");
        return text.substring(0, text.length() - 1);
    }

    /**
     * Turns a trailing saved result back into the keys of its text, so that a deletion takes off
     * one character of it instead of the whole result.
     */
    public void prepareDelete() {
        // Example: a trailing result shown as "-1.5E3" becomes minus, 1, point, 5, K, 3; every
        // character other than a digit, a point or E becomes a minus. The keys go through append,
        // so its point and exponent checks apply.
        int last = this.tokens.size() - 1;
        if (idAt(last) != RESULT)
            return;
        String text = this.tokens.remove(last).text.replace(",", "");
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c))
                append(digitKey(c - '0'));
            else if (c == '.')
                append(dotKey());
            else if (c == 'E')
                append(R.id.K);
            else
                append(subKey());
        }
    }

    public String deleteEx(Context context, int pos) {
        return delete(context, pos);
    }

    public String deleteExchange(Context context, int pos) {
        return delete(context, pos);
    }

    public boolean isEmpty() {
        return this.tokens.isEmpty();
    }

    public boolean isEmptyEx() {
        return isEmpty();
    }

    public boolean isEmptyExchange() {
        return isEmpty();
    }

    public void clear() {
        this.tokens.clear();
    }

    public void clearEx() {
        clear();
    }

    public void clearExchange() {
        clear();
    }

    /**
     * Whether there is more than a bare number to evaluate.
     */
    public boolean isEvaluable() {
        // A single key other than a digit, a point or a saved result is enough: "12" is not
        // evaluable, while "−5" and "12+" are.
        for (Token token : this.tokens) {
            if (!isDigit(token.id) && !isDot(token.id) && token.id != RESULT)
                return true;
        }
        return false;
    }

    /**
     * Whether the formula ends in a constant or a saved result, after which a digit needs a ×.
     */
    public boolean endsWithValue() {
        return isValue(idAt(this.tokens.size() - 1));
    }

    private static boolean isValue(int id) {
        // Random counts as a value like the constants, since it too takes no operand.
        return id == RESULT || id == R.id.const_pi || id == R.id.const_e || id == R.id.fun_rand;
    }

    /**
     * Shares the other expression's Token objects, which cannot change.
     */
    public void appendExpr(Expression expression) {
        this.tokens.addAll(expression.tokens);
    }

    public void appendExprEx(Expression expression) {
        appendExpr(expression);
    }

    public void appendExprExchange(Expression expression) {
        appendExpr(expression);
    }

    /**
     * A new expression of one token that stands for the saved result at the index.
     */
    public Expression collapse(long index, String shortText, String digits) {
        // The clone keeps this expression's mode, so the single result token resolves through the
        // same keypad's lookups.
        Expression result = clone();
        result.tokens.clear();
        result.tokens.add(new Token(RESULT, index, shortText));
        return result;
    }

    public Expression collapseEx(long index, String shortText, String digits) {
        return collapse(index, shortText, digits);
    }

    public Expression collapseExchange(long index, String shortText, String digits) {
        return collapse(index, shortText, digits);
    }

    public Expression collapseMr(long index, String shortText, String digits) {
        return collapse(index, shortText, digits);
    }

    @Override
    public Expression clone() {
        // The shallow clone would share the token list; a new list keeps edits apart, while the
        // Token objects themselves can be shared.
        try {
            Expression copy = (Expression) super.clone();
            copy.tokens = new ArrayList<>(this.tokens);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public Expression cloneEx() {
        return clone();
    }

    public Expression cloneExchange() {
        return clone();
    }

    // Serialization: the keypad, then each token as a digit, a dot, a saved result or a key code.

    public byte[] serialize() {
        // Layout: the mode byte, the token count, then per token a tag byte and its data. The
        // first byte is the keypad the database files the row under.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(this.mode);
            out.writeInt(this.tokens.size());
            for (Token token : this.tokens) {
                if (token.id == RESULT) {
                    // writeUTF stores a length-prefixed modified UTF-8 string, read back by
                    // readUTF.
                    out.writeByte('R');
                    out.writeLong(token.index);
                    out.writeUTF(token.text);
                } else if (isDigit(token.id)) {
                    out.writeByte('D');
                    // Digits are stored by value, not by key, so either keypad's digit reads back
                    // as this instance's own digit key.
                    out.writeByte(KeyMapper.digitValueOfKey(token.id));
                } else if (isDot(token.id)) {
                    out.writeByte('.');
                } else {
                    out.writeByte('K');
                    // Every other key, K included, goes through KeyMapper's byte code and back
                    // through keyForByteCode.
                    out.writeByte(KeyMapper.keyToByteCode(token.id));
                }
            }
        } catch (IOException e) {
            // A ByteArrayOutputStream does not fail on writes, so this is never reached.
            throw new AssertionError("No IO on a byte array", e);
        }
        return bytes.toByteArray();
    }

    public byte[] serializeEx() {
        return serialize();
    }

    public byte[] serializeExchange() {
        return serialize();
    }

    private void read(DataInput in) throws IOException {
        // The stored keypad byte is skipped: digits and points come back as the keys of this
        // instance's mode, so one byte array read by two constructors gives different key ids.
        in.readByte();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // The tags are those serialize writes; any byte other than 'R', 'D' or '.' is taken as
            // 'K' and a key code follows.
            byte kind = in.readByte();
            if (kind == 'R')
                this.tokens.add(new Token(RESULT, in.readLong(), in.readUTF()));
            else if (kind == 'D')
                this.tokens.add(new Token(digitKey(in.readByte())));
            else if (kind == '.')
                this.tokens.add(new Token(dotKey()));
            else
                this.tokens.add(new Token(KeyMapper.keyForByteCode(in.readByte())));
        }
    }

    // Evaluation: + − below × ÷ (and juxtaposition) below sign below ^ below postfix ! %.

    private class Parser {
        /**
         * Single use: position is the shared cursor of all the recursive methods and is never
         * reset.
         */
        final boolean degreeMode;
        final TextMetrics metrics;
        final ArrayList<Token> list;
        int position;

        Parser(boolean degreeMode, TextMetrics metrics) {
            this.degreeMode = degreeMode;
            this.metrics = metrics;
            // The copy lets trimming leave the expression itself unchanged.
            this.list = new ArrayList<>(Expression.this.tokens);
            // A formula is evaluated while it is typed: trailing operators and openings are
            // ignored and missing closing parentheses are implied.
            while (!this.list.isEmpty()) {
                int id = this.list.get(this.list.size() - 1).id;
                // Example: "2×(" and "3E" both evaluate as their leading numbers, and a formula of
                // only "√" is trimmed to nothing, so parse throws.
                if (!isBinary(id) && id != R.id.K && !isOpenFunction(id) && id != R.id.fun_sqrt && id != R.id.fun_exp)
                    break;
                this.list.remove(this.list.size() - 1);
            }
        }

        /**
         * -1 at the end never matches a key id, so every loop stops there.
         */
        int peek() {
            return this.position < this.list.size() ? this.list.get(this.position).id : -1;
        }

        CalcValue parse() throws SyntaxException {
            if (this.list.isEmpty())
                throw new SyntaxException("Empty formula");
            CalcValue value = sum();
            // A token no rule takes, such as the ")" in "2)", leaves the position short of the
            // end.
            if (this.position < this.list.size())
                throw new SyntaxException("Unexpected token at " + this.position);
            return value;
        }

        /**
         * Left to right: "8−3−2" is (8−3)−2 = 3.
         */
        CalcValue sum() throws SyntaxException {
            CalcValue value = product();
            while (true) {
                int id = peek();
                if (id == R.id.inner_insert_op_add || id == R.id.op_add) {
                    this.position++;
                    value = value.add(product());
                } else if (isSub(id)) {
                    this.position++;
                    value = value.subtract(product());
                } else {
                    return value;
                }
            }
        }

        /**
         * A minus is not an operand start, so "2−3" stays a subtraction rather than 2 × −3.
         */
        boolean startsOperand(int id) {
            return isDigit(id) || isDot(id) || id == RESULT || isOpenFunction(id) || id == R.id.fun_sqrt
                    || id == R.id.fun_exp || id == R.id.const_pi || id == R.id.const_e || id == R.id.fun_rand;
        }

        CalcValue product() throws SyntaxException {
            CalcValue value = signed();
            while (true) {
                int id = peek();
                if (id == R.id.inner_insert_op_mul || id == R.id.op_mul) {
                    this.position++;
                    value = value.multiply(signed());
                } else if (id == R.id.inner_insert_op_div || id == R.id.op_div) {
                    this.position++;
                    value = value.divide(signed());
                } else if (startsOperand(id)) {
                    value = value.multiply(signed());
                } else {
                    return value;
                }
            }
        }

        /**
         * Prefixes take a whole signed operand, ^ included, and ^ is right-associative: "−2^2" is
         * −4, "2^3^2" is 2^9 = 512, "√4^2" is √16 = 4, and "2^−1" is 0.5.
         */
        CalcValue signed() throws SyntaxException {
            if (isSub(peek())) {
                this.position++;
                return signed().negate();
            }
            if (peek() == R.id.fun_sqrt) {
                this.position++;
                return signed().sqrt();
            }
            if (peek() == R.id.fun_exp) {
                this.position++;
                return signed().exp();
            }
            CalcValue base = postfix();
            if (peek() == R.id.op_pow) {
                this.position++;
                return base.pow(signed());
            }
            return base;
        }

        /**
         * Postfix keys apply repeatedly and left to right: "5%" is 0.05 and key_sqr multiplies the
         * value by itself.
         */
        CalcValue postfix() throws SyntaxException {
            CalcValue value = primary();
            while (true) {
                int id = peek();
                if (id == R.id.op_fact)
                    value = value.factorial();
                else if (id == R.id.op_percent)
                    value = value.divide(CalcValue.valueOf(BigDecimal.valueOf(100)));
                else if (id == R.id.key_sqr)
                    value = value.multiply(value);
                else
                    return value;
                this.position++;
            }
        }

        /**
         * Digits and points are left in place for number(); any other token is consumed here
         * before being classified.
         */
        CalcValue primary() throws SyntaxException {
            int id = peek();
            if (id == -1)
                throw new SyntaxException("Missing operand");
            if (isDigit(id) || isDot(id))
                return number();
            Token token = this.list.get(this.position++);
            if (id == RESULT)
                return saved(token.index);
            if (id == R.id.const_pi)
                return CalcValue.pi();
            if (id == R.id.const_e)
                return CalcValue.e();
            if (id == R.id.fun_rand)
                return CalcValue.random();
            if (!isOpenFunction(id))
                throw new SyntaxException("Unexpected token " + id);
            // The group's argument is a full sum; its ")" may be missing only at the end, so
            // "sin(30" evaluates while "(2 3" throws on the 3.
            CalcValue argument = sum();
            if (peek() == R.id.rparen)
                this.position++;
            else if (this.position < this.list.size())
                throw new SyntaxException("Missing )");
            return function(id, argument);
        }

        /**
         * Trigonometric functions take the degree mode; the plain parenthesis and any id not
         * listed return the argument unchanged.
         */
        CalcValue function(int id, CalcValue x) {
            if (id == R.id.fun_sin) return x.sin(this.degreeMode);
            if (id == R.id.fun_cos) return x.cos(this.degreeMode);
            if (id == R.id.fun_tan) return x.tan(this.degreeMode);
            if (id == R.id.fun_asin) return x.asin(this.degreeMode);
            if (id == R.id.fun_acos) return x.acos(this.degreeMode);
            if (id == R.id.fun_atan) return x.atan(this.degreeMode);
            if (id == R.id.fun_sinh) return x.sinh();
            if (id == R.id.fun_cosh) return x.cosh();
            if (id == R.id.fun_tanh) return x.tanh();
            if (id == R.id.fun_asinh) return x.asinh();
            if (id == R.id.fun_acosh) return x.acosh();
            if (id == R.id.fun_atanh) return x.atanh();
            if (id == R.id.fun_ln) return x.ln();
            if (id == R.id.fun_lg) return x.lg();
            if (id == R.id.fun_log) return x.log2();
            return x;
        }

        /**
         * Builds BigDecimal text: digits and points as typed, K as 'E' with an optional '-'.
         * Example: ".5E−3" reads as ".5E-3" and then "0.5E-3".
         */
        CalcValue number() throws SyntaxException {
            StringBuilder text = new StringBuilder();
            while (isDigit(peek()) || isDot(peek())) {
                int id = this.list.get(this.position++).id;
                text.append(isDot(id) ? '.' : (char) ('0' + KeyMapper.digitValueOfKey(id)));
            }
            if (peek() == R.id.K) {
                this.position++;
                text.append('E');
                if (isSub(peek())) {
                    this.position++;
                    text.append('-');
                }
                // A K followed by anything but digits, as in "3E+2", has no exponent; a K or K and
                // minus at the very end was already trimmed.
                if (!isDigit(peek()))
                    throw new SyntaxException("Missing exponent");
                while (isDigit(peek()))
                    text.append(KeyMapper.digitValueOfKey(this.list.get(this.position++).id));
            }
            // "." alone and "." directly before E have no digits; text is never empty here, since
            // number() only starts on a digit or a point.
            if (text.toString().equals(".") || text.charAt(0) == '.' && text.charAt(1) == 'E')
                throw new SyntaxException("Lone point");
            try {
                return CalcValue.valueOf(new BigDecimal(text.charAt(0) == '.' ? "0" + text : text.toString()));
            } catch (NumberFormatException e) {
                throw new SyntaxException("Bad number " + text);
            }
        }

        /**
         * Uses the cached result of this keypad when there is one; otherwise it evaluates the
         * stored formula with the degree mode it was saved with, not this parser's, and caches it.
         * Nested results resolve the same way, recursively through the metrics.
         */
        CalcValue saved(long index) throws SyntaxException {
            TextMetrics r = this.metrics;
            CalcValue value = mode == 0 ? r.getResult(index) : mode == 1 ? r.getExResult(index) : r.getExchangeResult(index);
            if (value != null)
                return value;
            if (mode == 0)
                return r.putResult(index, r.getExpr(index).eval(r.isDegreeMode(index), r));
            if (mode == 1)
                return r.putExResult(index, r.getExprEx(index).evalEx(r.isExDegreeMode(index), r));
            return r.putExchangeResult(index, r.getExprExchange(index).evalExchange(r.isExchangeDegreeMode(index), r));
        }
    }

    /**
     * A fresh Parser per call, since its position cannot be reset.
     */
    public CalcValue eval(boolean degreeMode, TextMetrics metrics) throws SyntaxException {
        return new Parser(degreeMode, metrics).parse();
    }

    public CalcValue evalEx(boolean degreeMode, TextMetrics metrics) throws SyntaxException {
        return eval(degreeMode, metrics);
    }

    public CalcValue evalExchange(boolean degreeMode, TextMetrics metrics) throws SyntaxException {
        return eval(degreeMode, metrics);
    }

    @Override
    public String toString() {
        // Gives the mode and token count only, not the token contents.
        return "Expression(" + this.mode + ", " + this.tokens.size() + " tokens)";
    }
}
