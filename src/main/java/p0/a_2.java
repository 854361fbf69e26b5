package p0;

/**
 * Holder of the two exceptions an evaluation of CalcValue can end with.
 */
public class a_2 {

    /**
     * The value needs more precision than can be computed (precision overflow).
     */
    public static class b_2 extends RuntimeException {
        public b_2() {
            super("Precision overflow");
        }
    }

    /**
     * The evaluation was aborted, because its thread was interrupted.
     */
    public static class a_3 extends RuntimeException {
        public a_3() {
            super("Evaluation aborted");
        }
    }
}
