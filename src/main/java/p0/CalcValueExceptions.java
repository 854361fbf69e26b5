package p0;

/**
 * Holder of the two exceptions an evaluation of CalcValue can end with.
 */
public class CalcValueExceptions {

    /**
     * The value needs more precision than can be computed (precision overflow).
     */
    public static class PrecisionOverflowException extends RuntimeException {
        /**
         * Both are unchecked: they pass through methods without a throws clause, and only an
         * explicit catch stops them.
         */
        public PrecisionOverflowException() {
            super("Precision overflow");
        }
    }

    /**
     * The evaluation was aborted, because its thread was interrupted.
     */
    public static class AbortedException extends RuntimeException {
        public AbortedException() {
            super("Evaluation aborted");
        }
    }
}
