/*
 * A recursive-descent parser that shares one cursor: evaluate resets text and pos, then parseSum,
 * parseProduct and parseFactor each consume their part and leave pos after it. Lower levels bind
 * tighter, so "2+3×4" is 2+(3×4) = 14. Because the cursor is instance state, one evaluator runs
 * one expression at a time.
 */
package expression;

/**
 * Evaluates the plain expressions of the exchange screen in double precision: numbers (with an
 * "E" exponent), + − - × ÷ * /, brackets, a leading sign, and sin/cos (tan is rewritten to
 * sin÷cos before it gets here). Angles are in degrees, as on the keypad.
 */
public class ExpressionEvaluator {

    /**
     * The expression being read; pos is the index of the next unread character.
     */
    private String text;
    private int pos;

    public double evaluate(String expression) throws ExchangeException {
        text = expression;
        pos = 0;
        double value = parseSum();
        // Trailing text is an error, not ignored: in "2)" parsing stops at ')' with pos 1.
        if (pos != text.length()) {
            throw new ExchangeException("Unexpected '" + text.charAt(pos) + "' in " + expression);
        }
        return value;
    }

    /**
     * Left-associative: each loop step folds into value, so "8-3-2" is (8-3)-2 = 3.
     */
    private double parseSum() throws ExchangeException {
        double value = parseProduct();
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '+') {
                pos++;
                value += parseProduct();
            } else if (c == '-' || c == '\u2212') {
                pos++;
                value -= parseProduct();
            } else {
                break;
            }
        }
        return value;
    }

    /**
     * Division by zero throws nothing; it gives Infinity or NaN under double rules.
     */
    private double parseProduct() throws ExchangeException {
        double value = parseFactor();
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c == '\u00d7' || c == '*') {
                pos++;
                value *= parseFactor();
            } else if (c == '\u00f7' || c == '/') {
                pos++;
                value /= parseFactor();
            } else {
                break;
            }
        }
        return value;
    }

    /**
     * An empty input or a dangling operator such as "3+" ends here as a missing operand.
     */
    private double parseFactor() throws ExchangeException {
        if (pos >= text.length()) {
            throw new ExchangeException("Missing operand in " + text);
        }
        char c = text.charAt(pos);
        if (c == '+') {
            pos++;
            return parseFactor();
        }
        if (c == '-' || c == '\u2212') {
            pos++;
            // A sign recurses, so "--2" is 2.
            return -parseFactor();
        }
        if (c == '(') {
            pos++;
            double value = parseSum();
            expect(')');
            return value;
        }
        // The bracket must follow the name directly; the argument is in degrees, so sin(30) gives
        // about 0.5.
        if (text.startsWith("sin(", pos) || text.startsWith("cos(", pos)) {
            boolean sin = text.startsWith("sin(", pos);
            pos += 4;
            double angle = Math.toRadians(parseSum());
            expect(')');
            return sin ? Math.sin(angle) : Math.cos(angle);
        }
        return parseNumber();
    }

    private double parseNumber() throws ExchangeException {
        int start = pos;
        // Digits and dots are scanned freely; "1.2.3" gets through here but parseDouble rejects
        // it.
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        // An exponent needs a mantissa before it: "2E−3" reads as 2E-3 = 0.002, while "2E" fails
        // in parseDouble.
        if (pos < text.length() && text.charAt(pos) == 'E' && pos > start) {
            pos++;
            if (pos < text.length() && (text.charAt(pos) == '-' || text.charAt(pos) == '\u2212' || text.charAt(pos) == '+')) {
                pos++;
            }
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
        }
        try {
            // The substring is empty when no digit is found, for example at ")", and becomes a bad
            // number.
            return Double.parseDouble(text.substring(start, pos).replace('\u2212', '-'));
        } catch (NumberFormatException e) {
            throw new ExchangeException("Bad number in " + text);
        }
    }

    private void expect(char c) throws ExchangeException {
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw new ExchangeException("Expected '" + c + "' in " + text);
        }
        pos++;
    }
}
