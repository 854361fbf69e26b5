package com.vivo.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torviria.widget.blank.VBlankView;
import com.vivo.calculator.exchange.InputTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import currency.data.CurrencyDbHelper;
import ratestub.RateServer;

/**
 * The exchange screen as the main screen's currency button opens it, against the stand-in rate
 * server. Text is measured for real (native graphics), as the result views fit digits to width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeActivityTest {
    static final Path RATES = Paths.get("stubs/ratestub/rates.csv");

    RateServer server;
    ExchangeActivity screen;

    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"instance", "instanceEx", "instanceExchange"}) {
            Field field = CalculatorEngine.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field helper = CurrencyDbHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        ExchangeActivity.isAnimating = false;
        ExchangeActivity.hasPendingAnimation = false;
        ExchangeActivity.currentInput = "";
        server = new RateServer(RATES, 0);
        System.setProperty("exchange.server", server.getAddress());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Main screen, currency button, "allow" in the network permission dialog. */
    ExchangeActivity openFromMainScreen() {
        Calculator calculator = Robolectric.buildActivity(Calculator.class).setup().get();
        calculator.findViewById(R.id.currency).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(calculator).getNextStartedActivity();
        assertNotNull(intent);
        screen = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
        return screen;
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        assertTrue(condition.getAsBoolean());
    }

    void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    boolean ratesShown() {
        TextView date = screen.findViewById(R.id.currency_update_date);
        return date.getVisibility() == View.VISIBLE && date.getText().toString().contains("Rate table");
    }

    String text(int id) {
        return ((InputTextView) screen.findViewById(id)).getTextString();
    }

    void tap(int id) throws InterruptedException {
        View view = screen.findViewById(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
    }

    void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            screen.findViewById(key).performClick();
            settle();
        }
    }

    void type(String amount) throws InterruptedException {
        for (char c : amount.toCharArray()) {
            press(c == '.' ? R.id.digit_dot : DIGITS[c - '0']);
        }
    }

    static final int[] DIGITS = {R.id.digit_0, R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4,
            R.id.digit_5, R.id.digit_6, R.id.digit_7, R.id.digit_8, R.id.digit_9};

    @Test
    public void opensFromMainScreenAndShowsTheRates() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        assertEquals("1", text(R.id.other_input_edt));
        waitFor(() -> "7.1".equals(text(R.id.local_input_edt)));
    }

    @Test
    public void localAmountShowsTheOtherCurrency() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        tap(R.id.local_input_edt);
        type("100");
        assertEquals("100", text(R.id.local_input_edt));
        waitFor(() -> "14.08".equals(text(R.id.other_input_edt)));
    }

    @Test
    public void stoppedServerShowsTheErrorPageAndRetryLoads() throws Exception {
        int port = Integer.parseInt(server.getAddress().replaceAll(".*:", ""));
        server.stop();
        openFromMainScreen();
        waitFor(() -> {
            VBlankView page = screen.findViewById(R.id.local_blank_view);
            return page != null && page.getVisibility() == View.VISIBLE;
        });
        server = new RateServer(RATES, port);
        VBlankView page = screen.findViewById(R.id.local_blank_view);
        page.getFirstCenterButtonView().performClick();
        waitFor(this::ratesShown);
    }
}
