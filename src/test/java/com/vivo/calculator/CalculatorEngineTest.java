/*
 * Drives CalculatorEngine the way the screens do: keys are appended to an expression and a result
 * is requested. The answer comes back through listener callbacks from the background evaluation,
 * and await polls for it while draining the main looper. The engine's three static instances are
 * cleared by reflection before and after every test, so no expression, setting or memory carries
 * over between tests. One Listener object serves as result listener, key-action listener and
 * credit provider, recording the last integer text, error id and refresh.
 */
package com.vivo.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The engine as the screens drive it: keys in, results and errors back through the listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorEngineTest {
    private Context context;
    private CalculatorEngine engine;
    private final Listener listener = new Listener();

    /**
     * Records what the engine reports, like the result views do.
     */
    private static class Listener implements CalculatorEngine.EngineListener, CalculatorEngine.OnKeyActionListener,
            CalculatorEngine.CreditProvider {
        /**
         * Integer part from the last onEvaluate or onExEvaluate; it stays null until a result
         * arrives.
         */
        String whole;
        /**
         * Last reported error resource id; 0 means no error has been reported.
         */
        int error;
        boolean refreshed;

        @Override
        public void onError(long index, int errorResId) {
            this.error = errorResId;
        }

        @Override
        public void onCancelled(long index) {
        }

        @Override
        public void onRefresh(long index) {
            this.refreshed = true;
        }

        @Override
        public void onEvaluate(long index, int precision, int msd, int lsd, String truncated) {
            this.whole = truncated;
        }

        @Override
        public void onExError(long index, int errorResId) {
            // The ex callbacks forward to the main handlers, so results from either side land in
            // the same fields.
            onError(index, errorResId);
        }

        @Override
        public void onExInput(long index) {
        }

        @Override
        public void onExEvaluate(long index, int precision, int msd, int lsd, String truncated) {
            onEvaluate(index, precision, msd, lsd, truncated);
        }

        @Override
        public float getCommaCredit(String text, int pos) {
            // Zero credits and a fixed 16-character width keep the formatting inputs the same for
            // every test.
            return 0;
        }

        @Override
        public float getDecimalCredit() {
            return 0;
        }

        @Override
        public int getMaxChars() {
            return 16;
        }

        @Override
        public float getNoEllipsisCredit() {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clearing first makes getInstance build a new engine even if an earlier test left one
        // behind.
        resetEngines();
        this.context = RuntimeEnvironment.getApplication();
        this.engine = CalculatorEngine.getInstance(this.context);
    }

    @After
    public void resetEngines() throws Exception {
        for (String name : new String[]{"instance", "instanceEx", "instanceExchange"}) {
            Field field = CalculatorEngine.class.getDeclaredField(name);
            field.setAccessible(true);
            // The fields are static, so the receiver is null. Each name must exist on
            // CalculatorEngine, or getDeclaredField throws and the test fails.
            field.set(null, null);
        }
    }

    private void type(int... keys) {
        // Each key is inserted at the end of the current display text, whose length serves as the
        // cursor position.
        for (int key : keys)
            this.engine.append(key, this.engine.getExpr(0L).toDisplayText(this.context).length(), null);
    }

    /**
     * Runs the background evaluation until the condition holds.
     */
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, each running whatever the background work
        // posted to the main looper. If the condition still fails after that, the assertion
        // reports "no callback".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no callback", condition.getAsBoolean());
    }

    /**
     * '=' on the main screen; returns the integer part the result view gets.
     */
    private String equals() throws InterruptedException {
        // Clearing both fields first keeps a result or error from an earlier request from ending
        // the wait.
        this.listener.whole = null;
        this.listener.error = 0;
        this.engine.requireResult(0L, this.listener, this.listener);
        await(() -> this.listener.whole != null || this.listener.error != 0);
        // Returns null when the wait ended on an error.
        return this.listener.whole;
    }

    /**
     * The result digits with the given number of decimals, as the result view pulls them.
     */
    private String digits(int decimals) {
        // Index 0 is the main expression. The listener lets the engine report through onRefresh
        // once more digits are ready, which the longer-digits test relies on.
        return this.engine.getMainString(0L, new int[]{decimals}, decimals, 0, new boolean[1], new boolean[1], this.listener);
    }

    @Test
    public void arithmeticKeepsPrecedence() throws Exception {
        type(R.id.inner_insert_1, R.id.inner_insert_2, R.id.inner_insert_op_add, R.id.inner_insert_7,
                R.id.inner_insert_op_mul, R.id.inner_insert_3);
        assertEquals("12+7×3", this.engine.getExpr(0L).toDisplayText(this.context).toString());
        // Precedence gives 12 + 21 = 33, not 19 × 3 = 57.
        assertEquals("33", equals());
    }

    @Test
    public void longerRequestExtendsShorterDigits() throws Exception {
        type(R.id.inner_insert_1, R.id.inner_insert_op_div, R.id.inner_insert_3);
        equals();
        String shorter = digits(20);
        // One third to 20 decimals.
        assertEquals("0.33333333333333333333", shorter);
        this.listener.refreshed = false;
        // The first request for 400 decimals starts more evaluation, and its return value is
        // dropped. The test waits for onRefresh before asking again.
        digits(400);
        await(() -> this.listener.refreshed);
        String longer = digits(400);
        // "0." plus 400 digits is 402 characters, and the first 22 must match the shorter answer.
        assertEquals(402, longer.length());
        assertTrue(longer.startsWith(shorter) && longer.endsWith("3333"));
    }

    @Test
    public void sineFollowsAngleMode() throws Exception {
        type(R.id.fun_sin, R.id.inner_insert_3, R.id.inner_insert_0, R.id.rparen);
        equals();
        // Degrees are used by default, so sin 30° is 0.5.
        assertEquals("0.5000000000", digits(10));
        // In radians, sin 30 is about -0.988, so the same expression gives a different result when
        // evaluated again.
        this.engine.setDegreeSetting(false);
        equals();
        assertEquals("-0.9880316240", digits(10));
    }

    @Test
    public void powerRootAndFactorialKeys() throws Exception {
        type(R.id.key_2x, R.id.inner_insert_1, R.id.inner_insert_0);
        // The assertion ties key_2x followed by 10 to 1024, two to the tenth. clearMain resets the
        // expression between the cases.
        assertEquals("1024", equals());
        this.engine.clearMain();
        type(R.id.fun_sqrt, R.id.inner_insert_1, R.id.inner_insert_6);
        // The square root of 16 is 4.
        assertEquals("4", equals());
        this.engine.clearMain();
        type(R.id.inner_insert_5, R.id.op_fact);
        // 5 factorial is 120.
        assertEquals("120", equals());
    }

    @Test
    public void divisionByZeroReportsError() throws Exception {
        type(R.id.inner_insert_5, R.id.inner_insert_op_div, R.id.inner_insert_0);
        equals();
        // The error id arrives through onError, and whole stays null.
        assertEquals(R.string.error_zero_divide, this.listener.error);
    }

    @Test
    public void trailingOperatorKeepsLiveResult() throws Exception {
        type(R.id.inner_insert_1, R.id.inner_insert_2, R.id.inner_insert_op_mul, R.id.inner_insert_2,
                R.id.inner_insert_op_add);
        // The expression ends with +, and the live result is expected to ignore it: 12 × 2 = 24.
        this.engine.evaluateAndNotifyMain(0L, this.listener, this.listener);
        await(() -> this.listener.whole != null);
        assertEquals("24", this.listener.whole);
    }

    @Test
    public void memoryAddSubtractAndRecall() throws Exception {
        type(R.id.inner_insert_7);
        equals();
        this.engine.memoryPlus(0L);
        await(() -> this.engine.getMemoryIndex() != 0L);
        // 7 added to memory reads back as 7.
        assertEquals("7", this.engine.formatMainResult(0, this.engine.getMemoryIndex()));
        this.engine.clearMain();
        type(R.id.inner_insert_2);
        equals();
        this.engine.memoryMinus(0L);
        await(() -> this.engine.getMemoryIndex() != 0L);
        // After the result 2, memory minus leaves 7 − 2 = 5.
        assertEquals("5", this.engine.formatMainResult(0, this.engine.getMemoryIndex()));
    }

    @Test
    public void historyRowSurvivesNewEngine() throws Exception {
        type(R.id.inner_insert_6, R.id.inner_insert_op_mul, R.id.inner_insert_7);
        equals();
        // preserveMain returns the index of the saved row.
        long index = this.engine.preserveMain(0L, true);
        resetEngines();
        this.engine = CalculatorEngine.getInstance(this.context);
        // A new engine built after the reset must report the saved row's index and restore its
        // expression, so the row outlives the old instance.
        assertEquals(index, this.engine.exportExRecord());
        assertEquals("6×7", this.engine.getExpr(index).toDisplayText(this.context).toString());
        this.engine.requireResult(index, this.listener, this.listener);
        // The wait doubles as the assertion, since it fails unless 42 arrives.
        await(() -> "42".equals(this.listener.whole));
    }

    @Test
    public void exchangeSideComputes() throws Exception {
        CalculatorEngine exchange = CalculatorEngine.getInstanceExchange(this.context);
        // The exchange side uses its own digit key ids and appendExchange, again inserting at the
        // end of the display text; 100 × 7.1 gives 710.
        for (int key : new int[]{R.id.digit_1, R.id.digit_0, R.id.digit_0, R.id.op_mul, R.id.digit_7, R.id.digit_dot, R.id.digit_1})
            exchange.appendExchange(key, exchange.getExprExchange(0L).toDisplayText(this.context).length(), true);
        exchange.requireResultExchange(0L, this.listener, this.listener);
        await(() -> this.listener.whole != null);
        assertEquals("710", this.listener.whole);
    }

    @Test
    public void exchangeShortResultRoundsAHalfUp() {
        // 1.005 rounded to two decimals gives 1.01, so a half in the next digit rounds up.
        assertEquals("1.01", this.engine.getExShortString(this.context, "1.00500000000000000000", 0, 3));
    }
}
