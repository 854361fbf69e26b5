/*
 * Shared setup for the exchange-screen tests. Before each test it clears static singletons and the
 * screen's static animation and input state, so nothing carries over from the test before. It then
 * starts a RateServer and passes its address to the app through the exchange.server system
 * property. Tests open the screen with openFromMainScreen, which goes through the currency button
 * and its permission dialog, and drive it with tap, press and type. waitFor and settle pair real
 * sleeps with main-looper time, so work finishing on other threads can post back and be run.
 */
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
import org.robolectric.android.controller.ActivityController;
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
 * Opens the exchange screen as the main screen's currency button does, against the stand-in rate
 * server, and drives it. Text is measured for real (native graphics), as the result views fit
 * digits to their width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ExchangeScreenBase {
    /**
     * A relative path, so the tests must run with the project directory as the working directory.
     */
    protected static final Path RATES = Paths.get("stubs/ratestub/rates.csv");

    protected RateServer server;
    protected ActivityController<ExchangeActivity> controller;
    protected ExchangeActivity screen;

    @Before
    public void setUp() throws Exception {
        // These static fields outlive a single test, so they are set to null here to keep one
        // test's engine state out of the next.
        for (String name : new String[]{"instance", "instanceEx", "instanceExchange"}) {
            Field field = CalculatorEngine.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field helper = CurrencyDbHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // The screen's static flags also survive between tests and are reset to idle values.
        ExchangeActivity.isAnimating = false;
        ExchangeActivity.hasPendingAnimation = false;
        ExchangeActivity.currentInput = "";
        // Port 0 is passed here; the address actually used is read back from getAddress for the
        // system property.
        server = new RateServer(RATES, 0);
        System.setProperty("exchange.server", server.getAddress());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Main screen, currency button, "allow" in the network permission dialog. */
    protected ExchangeActivity openFromMainScreen() {
        Calculator calculator = Robolectric.buildActivity(Calculator.class).setup().get();
        calculator.findViewById(R.id.currency).performClick();
        // The currency button first shows a network permission dialog, and the exchange intent is
        // only started after its positive button is clicked and the looper has run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(calculator).getNextStartedActivity();
        assertNotNull(intent);
        // The started intent is taken from the shadow and built into the controller that the tests
        // keep in controller and screen.
        controller = Robolectric.buildActivity(ExchangeActivity.class, intent).setup();
        screen = controller.get();
        return screen;
    }

    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of a 30 ms real sleep and 30 ms of looper time, about 9 s in all. The
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        assertTrue(condition.getAsBoolean());
    }

    protected void settle() throws InterruptedException {
        // Six rounds of a 20 ms real sleep and 100 ms of looper time. Background work gets some
        // wall time while animations and delayed messages move 600 ms forward.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected boolean ratesShown() {
        TextView date = screen.findViewById(R.id.currency_update_date);
        // Rates count as shown once the update-date line is visible and contains the rate-table
        // label.
        return date.getVisibility() == View.VISIBLE && date.getText().toString().contains("Rate table");
    }

    protected String text(int id) {
        return ((InputTextView) screen.findViewById(id)).getTextString();
    }

    protected void tap(int id) throws InterruptedException {
        View view = screen.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // A down and up pair at (5, 5) inside the view, 50 ms apart in event time, as a finger tap
        // would send.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
    }

    protected void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            screen.findViewById(key).performClick();
            settle();
        }
    }

    protected void type(String amount) throws InterruptedException {
        for (char c : amount.toCharArray()) {
            // c - '0' maps the digits '0' to '9' onto DIGITS indexes 0 to 9, and '.' goes to the
            // dot key. Only those characters are expected.
            press(c == '.' ? R.id.digit_dot : DIGITS[c - '0']);
        }
    }

    protected static final int[] DIGITS = {R.id.digit_0, R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4,
            R.id.digit_5, R.id.digit_6, R.id.digit_7, R.id.digit_8, R.id.digit_9};

}
