/*
 * Holds calculator values either as a reduced fraction of BigIntegers or as a lazy approximation,
 * a lambda that yields the value at any requested MathContext. Operations keep the exact form
 * where their code finds a rational result (sums, products, integral roots, table angles, integral
 * logarithms); otherwise they build a new approximation that wraps their operands and asks them
 * for ten more digits than it needs. An inexact value is computed only when toStringTruncated,
 * leadingZeroBits or another reader asks, and approximate raises the precision until successive
 * results agree. Oversized results are refused early through checkExponent, and long work checks
 * the thread's interrupt flag.
 */
package com.vivo.calculator;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Random;

import ch.obermuhlner.math.big.BigDecimalMath;

/**
 * A real number of arbitrary precision. It is an exact fraction while the operations allow it
 * (digitsRequired then tells a terminating result from an endless one); otherwise it is a rule
 * that computes an approximation at any precision with the big-math library.
 */
public class CalcValue {
    public static final CalcValue ERROR_VALUE = new CalcValue(BigInteger.ZERO, BigInteger.ONE);

    /**
     * Results whose decimal exponent exceeds this are refused as a precision overflow.
     */
    private static final long MAX_EXPONENT = 1000000L;
    /**
     * Largest n that factorial accepts; larger arguments are refused as a precision overflow
     * before any multiplication.
     */
    private static final int MAX_FACTORIAL = 20000;
    private static final BigInteger FIVE = BigInteger.valueOf(5);
    private static final Random RANDOM = new Random();

    public static class ZeroDivisionException extends ArithmeticException {
        public ZeroDivisionException() {
            super("Division by zero");
        }
    }

    /**
     * The lambdas built by apply and combine store no result, so every call recomputes from the
     * operands.
     */
    interface Approximation {
        BigDecimal at(MathContext mc);
    }

    /**
     * Receives the argument already approximated, together with the context the result must be
     * rounded to.
     */
    interface Function {
        BigDecimal apply(BigDecimal x, MathContext mc);
    }

    // Exact value num/den with den > 0 and the fraction reduced; num is null when inexact.
    private final BigInteger num;
    private final BigInteger den;
    private final Approximation approximation;

    /**
     * Reduces by the gcd and, when den is negative, divides by a negated gcd so the sign moves to
     * the numerator: 6/-4 gives gcd -2 and stores -3/2. A zero gcd arises only for 0/0, which is
     * kept unreduced.
     */
    private CalcValue(BigInteger num, BigInteger den) {
        BigInteger gcd = num.gcd(den);
        if (den.signum() < 0)
            gcd = gcd.negate();
        this.num = gcd.signum() == 0 ? num : num.divide(gcd);
        this.den = gcd.signum() == 0 ? den : den.divide(gcd);
        this.approximation = null;
    }

    private CalcValue(Approximation approximation) {
        this.num = null;
        this.den = null;
        this.approximation = approximation;
    }

    public static CalcValue valueOf(BigDecimal value) {
        // Precision minus scale counts the digits before the point, e.g. 1.25 gives 3 - 2 = 1.
        checkExponent(value.precision() - (double) value.scale());
        if (value.scale() <= 0)
            return new CalcValue(value.toBigIntegerExact(), BigInteger.ONE);
        // Example: 1.25 has unscaled 125 and scale 2, so it becomes 125/100, reduced to 5/4; a
        // non-positive scale such as 1.2E+3 is already an integer.
        return new CalcValue(value.unscaledValue(), BigInteger.TEN.pow(value.scale()));
    }

    private static CalcValue valueOf(long num, long den) {
        return new CalcValue(BigInteger.valueOf(num), BigInteger.valueOf(den));
    }

    public static CalcValue pi() {
        return new CalcValue(BigDecimalMath::pi);
    }

    public static CalcValue e() {
        return new CalcValue(BigDecimalMath::e);
    }

    /**
     * A random value in [0, 1) with 15 digits.
     */
    public static CalcValue random() {
        // The double in [0, 1) is scaled by 10^15 and truncated, giving a fraction over 10^15.
        return new CalcValue(BigInteger.valueOf((long) (RANDOM.nextDouble() * 1e15)), BigInteger.TEN.pow(15));
    }

    private boolean isExact() {
        return this.num != null;
    }

    private boolean isInteger() {
        return isExact() && this.den.equals(BigInteger.ONE);
    }

    private boolean equalsExact(long value) {
        return isInteger() && this.num.equals(BigInteger.valueOf(value));
    }

    public boolean isZero() {
        return isExact() && this.num.signum() == 0;
    }

    private BigDecimal at(MathContext mc) {
        if (isExact())
            return new BigDecimal(this.num).divide(new BigDecimal(this.den), mc);
        return this.approximation.at(mc);
    }

    private static MathContext widen(MathContext mc) {
        // Ten guard digits for the operands, so their rounding does not reach the digits the
        // result is asked for.
        return new MathContext(mc.getPrecision() + 10);
    }

    private static void checkInterrupted() {
        // Thread.interrupted also clears the flag; the aborted exception lets a cancelled
        // computation stop at the next check.
        if (Thread.interrupted())
            throw new p0.CalcValueExceptions.AbortedException();
    }

    /**
     * An inexact value computed by applying f to this value.
     */
    private CalcValue apply(final Function f) {
        // Nothing is evaluated now: the lambda runs each time a precision is requested,
        // approximating this value with ten extra digits before f rounds to mc.
        return new CalcValue(mc -> {
            checkInterrupted();
            return f.apply(at(widen(mc)), mc);
        });
    }

    private interface Binary {
        BigDecimal apply(BigDecimal a, BigDecimal b, MathContext mc);
    }

    private CalcValue combine(final CalcValue other, final Binary f) {
        return new CalcValue(mc -> {
            checkInterrupted();
            MathContext wide = widen(mc);
            // Both operands are approximated at the widened context, and only f's result is
            // rounded to mc.
            return f.apply(at(wide), other.at(wide), mc);
        });
    }

    public CalcValue add(CalcValue other) {
        if (isExact() && other.isExact())
            return new CalcValue(this.num.multiply(other.den).add(other.num.multiply(this.den)), this.den.multiply(other.den));
        return combine(other, BigDecimal::add);
    }

    public CalcValue negate() {
        if (isExact())
            return new CalcValue(this.num.negate(), this.den);
        return apply((x, mc) -> x.negate());
    }

    public CalcValue subtract(CalcValue other) {
        return add(other.negate());
    }

    public CalcValue multiply(CalcValue other) {
        if (isExact() && other.isExact())
            return new CalcValue(this.num.multiply(other.num), this.den.multiply(other.den));
        // An exact zero keeps the product exact even when the other factor is an approximation.
        if (isZero() || other.isZero())
            return valueOf(0, 1);
        return combine(other, BigDecimal::multiply);
    }

    public CalcValue divide(CalcValue other) {
        // An exact zero divisor is caught here; a divisor that is an approximation is only checked
        // when it is evaluated, in the lambda below.
        if (other.isZero())
            throw new ZeroDivisionException();
        if (isExact() && other.isExact())
            return new CalcValue(this.num.multiply(other.den), this.den.multiply(other.num));
        return combine(other, (a, b, mc) -> {
            if (b.signum() == 0)
                throw new ZeroDivisionException();
            return a.divide(b, mc);
        });
    }

    /**
     * Decimal exponent of the value (digits before the point; negative for small values), from a
     * rough approximation. Zero gives 0.
     */
    private long magnitude() {
        BigDecimal rough = at(new MathContext(20));
        // Example: 0.005 is held with unscaled 5, scale 3 and precision 1, so it gives 1 - 3 = -2;
        // 123.45 gives 5 - 2 = 3.
        return rough.signum() == 0 ? 0 : (long) rough.precision() - rough.scale();
    }

    /**
     * log10 of the absolute value, from a rough approximation; 0 for zero.
     */
    private double log10Abs() {
        BigDecimal rough = at(new MathContext(20));
        if (rough.signum() == 0)
            return 0;
        // The unscaled digits are moved to a mantissa in [1, 10) and the decimal exponent is added
        // back: unscaled 250 with scale 0 gives log10(2.5) + 2, about 2.398.
        double mantissa = new BigDecimal(rough.unscaledValue().abs()).movePointLeft(rough.precision() - 1).doubleValue();
        return Math.log10(mantissa) + rough.precision() - 1 - rough.scale();
    }

    private static void checkExponent(double exponent) {
        if (Math.abs(exponent) > MAX_EXPONENT)
            throw new p0.CalcValueExceptions.PrecisionOverflowException();
    }

    /**
     * Exact root of an exact non-negative integer, or null if it has none.
     */
    private static BigInteger exactRoot(BigInteger value, int degree) {
        // bitLength / 3 is at least the number of decimal digits, and ten more leave room for
        // rounding to the nearest integer; the power check then confirms it: 27 and degree 3 give
        // 3, while 28 also rounds to 3 but 27 differs, so null.
        BigDecimal approx = BigDecimalMath.root(new BigDecimal(value), BigDecimal.valueOf(degree),
                new MathContext(value.bitLength() / 3 + 10));
        BigInteger root = approx.setScale(0, RoundingMode.HALF_UP).toBigInteger();
        return root.pow(degree).equals(value) ? root : null;
    }

    public CalcValue pow(final CalcValue exponent) {
        // Zero to a negative exact power would divide by zero.
        if (isZero() && exponent.isExact() && exponent.num.signum() < 0)
            throw new ZeroDivisionException();
        if (isExact() && exponent.isExact()) {
            // 0^0 is taken as 1; 0 to any other exact non-negative power stays 0.
            if (isZero())
                return exponent.isZero() ? valueOf(1, 1) : this;
            // Refuses results whose decimal exponent, the exponent times log10 of the base, passes
            // the limit: 10^2000000 gives 2000000 × 1 and throws.
            checkExponent(exponent.num.doubleValue() / exponent.den.doubleValue() * log10Abs());
            // Only denominators below 1024 (fewer than 10 bits) are tried as exact roots.
            if (exponent.den.bitLength() < 10) {
                int q = exponent.den.intValue();
                BigInteger n = this.num.abs();
                // Example 8^(2/3): q = 3, the cube roots of 8 and 1 are 2 and 1, p = 2, and the
                // result is 4/1; a negative exponent numerator returns the reciprocal 1/4. The
                // root is taken of the absolute numerator and the sign restored below.
                BigInteger rootNum = q == 1 ? n : exactRoot(n, q);
                BigInteger rootDen = q == 1 ? this.den : exactRoot(this.den, q);
                if (this.num.signum() < 0 && q % 2 == 0)
                    throw new ArithmeticException("Even root of a negative number");
                if (rootNum != null && rootDen != null) {
                    int p = exponent.num.abs().intValue();
                    CalcValue root = new CalcValue(this.num.signum() < 0 ? rootNum.negate() : rootNum, rootDen);
                    CalcValue result = new CalcValue(root.num.pow(p), root.den.pow(p));
                    return exponent.num.signum() < 0 ? valueOf(1, 1).divide(result) : result;
                }
            }
        }
        // The exponent here is inexact, since an exact one with a zero base returned above, so
        // zero stays zero.
        if (isZero())
            return this;
        // The exponent is approximated to 20 digits only for this size check.
        checkExponent(exponent.at(new MathContext(20)).doubleValue() * log10Abs());
        if (isExact() && this.num.signum() < 0) {
            // A negative base takes only odd roots: (-8)^(1/3) = -2.
            if (!exponent.isExact() || !exponent.den.testBit(0))
                throw new ArithmeticException("Negative base");
            // Example (-8)^(1/3): the odd denominator allows it, 8^(1/3) gives 2, and the odd
            // numerator 1 negates it to -2; (-8)^(2/3) keeps 4.
            CalcValue magnitude = negate().pow(exponent);
            return exponent.num.testBit(0) ? magnitude.negate() : magnitude;
        }
        if (exponent.isInteger()) {
            // An integral exponent uses the integer-power routine, which lets an approximated
            // negative base through; any other power fails on a negative base.
            final long power = exponent.num.longValue();
            return apply((x, mc) -> BigDecimalMath.pow(x, power, mc));
        }
        return combine(exponent, (a, b, mc) -> {
            if (a.signum() < 0)
                throw new ArithmeticException("Negative base");
            return BigDecimalMath.pow(a, b, mc);
        });
    }

    public CalcValue sqrt() {
        if (isExact() && this.num.signum() < 0)
            throw new ArithmeticException("Square root of a negative number");
        return pow(valueOf(1, 2));
    }

    public CalcValue factorial() {
        // Only exact non-negative integers are accepted.
        if (!isInteger() || this.num.signum() < 0)
            throw new ArithmeticException("Factorial of a non-natural number");
        if (this.num.compareTo(BigInteger.valueOf(MAX_FACTORIAL)) > 0)
            throw new p0.CalcValueExceptions.PrecisionOverflowException();
        BigInteger result = BigInteger.ONE;
        // Checks for interruption at each factor, as up to 20000 multiplications can run.
        for (int i = 2; i <= this.num.intValue(); i++) {
            checkInterrupted();
            result = result.multiply(BigInteger.valueOf(i));
        }
        return new CalcValue(result, BigInteger.ONE);
    }

    /**
     * The angle in radians; a degree angle is first reduced modulo 360 exactly when possible.
     */
    private CalcValue toRadians(boolean degreeMode) {
        if (!degreeMode)
            return this;
        CalcValue reduced = this;
        if (isExact()) {
            // BigInteger.mod never returns a negative result, so the angle lands in [0, 360): -30
            // degrees becomes 330, and 750 becomes 30.
            BigInteger full = this.den.multiply(BigInteger.valueOf(360));
            reduced = new CalcValue(this.num.mod(full), this.den);
        }
        // Multiplying by pi makes the result an approximation.
        return reduced.multiply(pi()).divide(valueOf(180, 1));
    }

    /**
     * Exact value at an angle that is a whole multiple of 15 degrees, from a table of 24 entries
     * in units of the given denominator; null where the value is irrational or the angle isn't
     * such a multiple.
     */
    private CalcValue exactAngle(boolean degreeMode, int[] table, int tableDen) {
        if (!isExact())
            return null;
        if (!degreeMode)
            return isZero() ? valueOf(table[0], tableDen) : null;
        // The quotient counts 15-degree steps; a non-zero remainder means no table entry applies.
        BigInteger[] steps = this.num.divideAndRemainder(this.den.multiply(BigInteger.valueOf(15)));
        if (steps[1].signum() != 0)
            return null;
        // mod 24 folds the step into one turn, negative steps included: 30 degrees is step 2, so
        // SIN[2] = 1 over tableDen 2 gives 1/2, and -30 degrees folds to step 22, giving -1/2.
        int entry = table[steps[0].mod(BigInteger.valueOf(24)).intValue()];
        // Integer.MIN_VALUE marks the tangent steps that are undefined, e.g. 90 degrees at step 6;
        // an X entry makes this method return null.
        if (entry == Integer.MIN_VALUE)
            throw new ArithmeticException("Undefined tangent");
        return entry == Integer.MAX_VALUE ? null : valueOf(entry, tableDen);
    }

    /**
     * Marks steps with no exact table value; lookups there fall back to the approximation.
     */
    private static final int X = Integer.MAX_VALUE;
    private static final int[] SIN = {0, X, 1, X, X, X, 2, X, X, X, 1, X, 0, X, -1, X, X, X, -2, X, X, X, -1, X};
    private static final int[] COS = {2, X, X, X, 1, X, 0, X, -1, X, X, X, -2, X, X, X, -1, X, 0, X, 1, X, X, X};
    private static final int[] TAN = {0, X, X, 1, X, X, Integer.MIN_VALUE, X, X, -1, X, X,
            0, X, X, 1, X, X, Integer.MIN_VALUE, X, X, -1, X, X};

    public CalcValue sin(boolean degreeMode) {
        CalcValue exact = exactAngle(degreeMode, SIN, 2);
        // Sine at an exact table angle is returned exactly; any other angle is converted to
        // radians and approximated.
        return exact != null ? exact : toRadians(degreeMode).apply(BigDecimalMath::sin);
    }

    public CalcValue cos(boolean degreeMode) {
        CalcValue exact = exactAngle(degreeMode, COS, 2);
        return exact != null ? exact : toRadians(degreeMode).apply(BigDecimalMath::cos);
    }

    public CalcValue tan(boolean degreeMode) {
        CalcValue exact = exactAngle(degreeMode, TAN, 1);
        return exact != null ? exact : toRadians(degreeMode).apply(BigDecimalMath::tan);
    }

    /**
     * The exact angle (in degrees, or 0 in radians) whose function value this is, or null.
     */
    private CalcValue inverseAngle(boolean degreeMode, int[] table, int tableDen, int from, int to) {
        if (!isExact())
            return null;
        for (int step = from; step <= to; step++) {
            // Adding 24 before the remainder maps negative steps onto the table, e.g. step -6
            // reads index 18.
            int entry = table[(step + 24) % 24];
            // In radians only step 0 can match, giving 0; steps run from the lowest angle up and
            // the first match is returned in degrees, e.g. asin(1/2) gives 30.
            if (entry != X && entry != Integer.MIN_VALUE && equalsFraction(entry, tableDen)
                    && (degreeMode || step == 0))
                return valueOf(step * 15L, 1);
        }
        return null;
    }

    private boolean equalsFraction(long n, long d) {
        // Compares num/den with n/d by cross-multiplication, so no division or rounding is needed.
        return this.num.multiply(BigInteger.valueOf(d)).equals(BigInteger.valueOf(n).multiply(this.den));
    }

    private CalcValue inverse(boolean degreeMode, final Function f) {
        CalcValue radians = apply(f);
        // Degree results are the radian approximation times 180 over pi.
        return degreeMode ? radians.multiply(valueOf(180, 1)).divide(pi()) : radians;
    }

    private void checkUnitRange() {
        // Only exact arguments are range-checked; an approximated argument outside [-1, 1] reaches
        // the library function.
        if (isExact() && this.num.abs().compareTo(this.den) > 0)
            throw new ArithmeticException("Argument out of range");
    }

    public CalcValue asin(boolean degreeMode) {
        checkUnitRange();
        // asin scans -90 to 90 degrees, acos 0 to 180 and atan -75 to 75, in 15-degree steps.
        CalcValue exact = inverseAngle(degreeMode, SIN, 2, -6, 6);
        return exact != null ? exact : inverse(degreeMode, BigDecimalMath::asin);
    }

    public CalcValue acos(boolean degreeMode) {
        checkUnitRange();
        CalcValue exact = inverseAngle(degreeMode, COS, 2, 0, 12);
        return exact != null ? exact : inverse(degreeMode, BigDecimalMath::acos);
    }

    public CalcValue atan(boolean degreeMode) {
        CalcValue exact = inverseAngle(degreeMode, TAN, 1, -5, 5);
        return exact != null ? exact : inverse(degreeMode, BigDecimalMath::atan);
    }

    public CalcValue sinh() {
        // Exact zero cases return an exact result without calling the library.
        return isZero() ? this : apply(BigDecimalMath::sinh);
    }

    public CalcValue cosh() {
        return isZero() ? valueOf(1, 1) : apply(BigDecimalMath::cosh);
    }

    public CalcValue tanh() {
        return isZero() ? this : apply(BigDecimalMath::tanh);
    }

    public CalcValue asinh() {
        return isZero() ? this : apply(BigDecimalMath::asinh);
    }

    public CalcValue acosh() {
        // acosh needs x >= 1; since den > 0, num < den means x < 1.
        if (isExact() && this.num.compareTo(this.den) < 0)
            throw new ArithmeticException("Argument out of range");
        return equalsExact(1) ? valueOf(0, 1) : apply(BigDecimalMath::acosh);
    }

    public CalcValue atanh() {
        // atanh needs |x| < 1, so ±1 and beyond are refused.
        if (isExact() && this.num.abs().compareTo(this.den) >= 0)
            throw new ArithmeticException("Argument out of range");
        return isZero() ? this : apply(BigDecimalMath::atanh);
    }

    /**
     * Logarithm to the base; exact when this is an integral power of an integral base.
     */
    private CalcValue log(int base, Function f) {
        if (isExact()) {
            if (this.num.signum() <= 0)
                throw new ArithmeticException("Logarithm of a non-positive number");
            BigInteger b = BigInteger.valueOf(base);
            // A value below 1 is only tried when it is 1 over an integer, a larger one only when
            // it is an integer; the count of stripped factors becomes a negative or positive
            // exponent.
            boolean below = this.num.compareTo(this.den) < 0;
            BigInteger n = below ? this.den : this.num;
            // ln passes base 0, which skips this search so only the approximation is used.
            if (base > 0 && (below ? this.num : this.den).equals(BigInteger.ONE)) {
                int k = 0;
                // Example lg(1/1000): below, n = 1000 is divided by 10 three times and leaves 1,
                // so the result is -3; lg(200) leaves 2 and falls through to the approximation.
                while (n.mod(b).signum() == 0) {
                    n = n.divide(b);
                    k++;
                }
                if (n.equals(BigInteger.ONE))
                    return valueOf(below ? -k : k, 1);
            }
        }
        return apply(f);
    }

    public CalcValue ln() {
        if (equalsExact(1))
            return valueOf(0, 1);
        return log(0, BigDecimalMath::log);
    }

    public CalcValue lg() {
        return log(10, BigDecimalMath::log10);
    }

    public CalcValue log2() {
        return log(2, BigDecimalMath::log2);
    }

    public CalcValue exp() {
        if (isZero())
            return valueOf(1, 1);
        // x / ln 10 is the decimal exponent of e^x, so x = 3000000 gives about 1.3 million and is
        // refused.
        checkExponent(at(new MathContext(20)).doubleValue() / Math.log(10));
        return apply(BigDecimalMath::exp);
    }

    /**
     * An approximation whose error is below 10^-(digits + 10), found by raising the working
     * precision until two successive approximations agree that far.
     */
    private BigDecimal approximate(int digits) {
        // Example: 10 digits for a value of magnitude 2 start at precision 32 with tolerance
        // 10^-20, and the next rounds use 56, 83 and so on.
        int precision = (int) Math.max(magnitude(), 0) + digits + 20;
        BigDecimal tolerance = BigDecimal.ONE.movePointLeft(digits + 10);
        BigDecimal previous = at(new MathContext(precision));
        for (int round = 0; round < 6; round++) {
            checkInterrupted();
            precision += 20 + precision / 8;
            BigDecimal next = at(new MathContext(precision));
            // Digits just past the truncation point that are all 0 or all 9 may still flip; one
            // more round settles them unless the value sits on that boundary.
            if (next.subtract(previous).abs().compareTo(tolerance) < 0 && (round >= 1 || !nearBoundary(next, digits)))
                return next;
            previous = next;
        }
        // After six rounds without agreement the last approximation is returned as it is.
        return previous;
    }

    private static boolean nearBoundary(BigDecimal value, int digits) {
        BigDecimal shifted = value.abs().movePointRight(digits);
        // The fraction left after shifting by digits is the part truncation drops; within 10^-8 of
        // 0 or of 1 the last kept digit may still flip.
        BigDecimal fraction = shifted.subtract(new BigDecimal(shifted.toBigInteger()));
        BigDecimal margin = BigDecimal.ONE.movePointLeft(8);
        return fraction.compareTo(margin) < 0 || fraction.compareTo(BigDecimal.ONE.subtract(margin)) > 0;
    }

    /**
     * Plain decimal text: an optional '-', the integer part, '.', and exactly n digits truncated
     * toward zero.
     */
    public String toStringTruncated(int n) {
        int digits = Math.max(n, 0);
        BigInteger scaled;
        int sign;
        if (isExact()) {
            // Exact values are truncated by integer division: 1/3 with n = 2 gives 100 / 3 = 33.
            scaled = this.num.abs().multiply(BigInteger.TEN.pow(digits)).divide(this.den);
            sign = this.num.signum();
        } else {
            BigDecimal value = approximate(digits);
            scaled = value.abs().movePointRight(digits).toBigInteger();
            sign = value.signum();
        }
        StringBuilder text = new StringBuilder(scaled.toString());
        // Zero padding guarantees a digit before the point: "33" becomes "033", then "0.33"; with
        // n = 0 the point is still appended, as in "3.".
        while (text.length() <= digits)
            text.insert(0, '0');
        text.insert(text.length() - digits, '.');
        if (sign < 0)
            text.insert(0, '-');
        return text.toString();
    }

    /**
     * Digits after the point of an exact terminating value (0 for an integer), or
     * Integer.MAX_VALUE when the digits are not known to end.
     */
    public int digitsRequired() {
        if (!isExact())
            return Integer.MAX_VALUE;
        BigInteger rest = this.den;
        // The denominator terminates only when it is 2^a·5^b, needing max(a, b) digits: 40 = 2^3·5
        // gives 3, as 1/40 = 0.025, while 3 leaves rest 3 and gives Integer.MAX_VALUE.
        int twos = rest.getLowestSetBit();
        rest = rest.shiftRight(twos);
        int fives = 0;
        while (rest.mod(FIVE).signum() == 0) {
            rest = rest.divide(FIVE);
            fives++;
        }
        return rest.equals(BigInteger.ONE) ? Math.max(twos, fives) : Integer.MAX_VALUE;
    }

    /**
     * An upper bound on the binary zeros after the point: abs(value) >= 2^-(bits + 1). Zero, or a
     * value too small to tell from zero, gives Integer.MAX_VALUE.
     */
    public int leadingZeroBits() {
        if (isExact()) {
            if (isZero())
                return Integer.MAX_VALUE;
            // Example 1/8: 4 bits less 1 bit gives 3, and 1/8 >= 2^-4 holds.
            return Math.max(0, this.den.bitLength() - this.num.abs().bitLength());
        }
        // Tries 60 and then 600 digits; a value whose approximation stays at or below 10^-600
        // counts as indistinguishable from zero.
        for (int digits = 60; digits <= 600; digits *= 10) {
            BigDecimal value = approximate(digits);
            if (value.abs().compareTo(BigDecimal.ONE.movePointLeft(digits)) > 0) {
                // The bits of the decimal scale (scale × log2 10) less those carried by the
                // unscaled digits give the zero bits after the point, plus one for the bound.
                int bits = (int) Math.ceil(value.scale() * Math.log(10) / Math.log(2)) - (value.unscaledValue().abs().bitLength() - 1) + 1;
                return Math.max(0, bits);
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Whether the whole part needs more than the given number of bits.
     */
    public boolean exceedsBitLimit(int bits) {
        if (isExact())
            return this.num.abs().bitLength() - this.den.bitLength() > bits;
        // For approximations the decimal magnitude is converted to bits by log2 10, about 3.32.
        return magnitude() * Math.log(10) / Math.log(2) > bits;
    }

    @Override
    public String toString() {
        return isExact() ? this.num + "/" + this.den : "CalcValue~" + at(new MathContext(20));
    }
}
