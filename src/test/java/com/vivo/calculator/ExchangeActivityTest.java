/*
 * Drives the currency exchange screen from start to finish. Each test opens it from the main
 * screen through ExchangeScreenBase, waits for the rate table to show, then taps the amount
 * fields, presses keypad keys and checks the converted text. Rates come from a local RateServer
 * that reads a CSV. Tests that need a failure stop it, and tests that need a new rate restart it
 * on the same port with an edited CSV, then pull the list down. The expected numbers follow the
 * CNY rate of 7.1: 1 on the other side shows 7.1 locally, and 100 locally shows 14.08 on the other
 * side.
 */
package com.vivo.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torviria.widget.blank.VBlankView;
import com.vivo.calculator.exchange.InputTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import ratestub.RateServer;

/** The exchange screen's jobs, from the main screen's currency button. */
public class ExchangeActivityTest extends ExchangeScreenBase {

    @Test
    public void opensFromMainScreenAndShowsTheRates() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        // The other side starts at 1, so the local side shows one unit at the CNY rate, 7.1.
        assertEquals("1", text(R.id.other_input_edt));
        waitFor(() -> "7.1".equals(text(R.id.local_input_edt)));
    }

    @Test
    public void localAmountShowsTheOtherCurrency() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        // tap sends a touch down and up pair, so the field takes focus and becomes the target of
        // the keypad.
        tap(R.id.local_input_edt);
        type("100");
        assertEquals("100", text(R.id.local_input_edt));
        // 100 / 7.1 = 14.0845…, shown rounded to two places as 14.08. The converted side is polled
        // with waitFor, while the typed side is checked at once.
        waitFor(() -> "14.08".equals(text(R.id.other_input_edt)));
    }

    @Test
    public void stoppedServerShowsTheErrorPageAndRetryLoads() throws Exception {
        // Reuses the stopped server's port, so the new server answers at the address the app was
        // given in setUp.
        int port = openWithServerStopped();
        server = new RateServer(RATES, port);
        VBlankView page = screen.findViewById(R.id.local_blank_view);
        page.getFirstCenterButtonView().performClick();
        waitFor(this::ratesShown);
    }

    /**
     * The qualifiers fix a tall phone-sized screen, so the visibility checks below test the layout
     * at a known size.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void stoppedServerErrorPageHasRoomForItsIconAndRetry() throws Exception {
        int port = openWithServerStopped();
        settle();
        VBlankView page = screen.findViewById(R.id.local_blank_view);
        for (View view : new View[]{page.getIconView(), page.getFirstCenterButtonView()}) {
            // getGlobalVisibleRect returns false when no part of the view is on screen, so this
            // fails if the icon or the retry button is pushed out of view.
            assertTrue(view.isShown() && view.getGlobalVisibleRect(new Rect()));
        }
        server = new RateServer(RATES, port);
        page.getFirstCenterButtonView().performClick();
        waitFor(this::ratesShown);
        assertTrue(screen.findViewById(R.id.local_input_edt).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void errorPageHiddenWhileItFadesInStaysHidden() throws Exception {
        openWithServerStopped();
        VBlankView page = screen.findViewById(R.id.local_blank_view);
        page.show();
        // The page is hidden right after show() begins, and it must end up GONE rather than left
        // visible by its fade-in.
        screen.hideBlankViews();
        assertEquals(View.GONE, page.getVisibility());
    }

    /** Stops the rate server, opens the screen and waits for its error page; returns the server's port. */
    private int openWithServerStopped() throws Exception {
        // Strips everything up to the last colon of the address, so an address ending in :54321
        // yields port 54321.
        int port = Integer.parseInt(server.getAddress().replaceAll(".*:", ""));
        server.stop();
        openFromMainScreen();
        waitFor(() -> {
            VBlankView page = screen.findViewById(R.id.local_blank_view);
            return page != null && page.getVisibility() == View.VISIBLE;
        });
        return port;
    }

    @Test
    public void splitScreenReturnFromTheListClosesWithoutACrash() {
        // The screen is created directly in multi-window mode with calculator mode on. The test
        // only checks that onCreate finishes the activity without throwing.
        BBKCalculatorApplication.setRunningInCalculatorMode(true);
        controller = Robolectric.buildActivity(ExchangeActivity.class);
        shadowOf(controller.get()).setInMultiWindowMode(true);
        controller.create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    @Test
    public void convertsBothWaysWithTwoAmountsEach() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        tap(R.id.local_input_edt);
        type("100");
        waitFor(() -> "14.08".equals(text(R.id.other_input_edt)));
        // Clears the local amount before retyping; 50 / 7.1 = 7.042, shown as 7.04.
        press(R.id.e_clr);
        type("50");
        waitFor(() -> "7.04".equals(text(R.id.other_input_edt)));

        tap(R.id.other_input_edt);
        press(R.id.e_clr);
        type("100");
        // Typing on the other side converts the other way: 100 × 7.1 = 710, then 2.5 × 7.1 =
        // 17.75.
        waitFor(() -> "710".equals(text(R.id.local_input_edt)));
        press(R.id.e_clr);
        type("2.5");
        waitFor(() -> "17.75".equals(text(R.id.local_input_edt)));
    }

    @Test
    public void typingOnTheConvertedSideEditsItsAmount() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        tap(R.id.local_input_edt);
        type("100");
        waitFor(() -> "14.08".equals(text(R.id.other_input_edt)));
        tap(R.id.other_input_edt);
        InputTextView other = screen.findViewById(R.id.other_input_edt);
        // Moves the cursor to the end so the typed 2 is appended: 14.08 becomes 14.082, and 14.082
        // × 7.1 = 99.98.
        other.setSelection(other.getText().length());
        type("2");
        assertEquals("14.082", text(R.id.other_input_edt));
        waitFor(() -> "99.98".equals(text(R.id.local_input_edt)));
    }

    @Test
    public void deleteOnTheLocalSideConvertsTheShortenedAmount() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        tap(R.id.local_input_edt);
        type("100");
        waitFor(() -> "14.08".equals(text(R.id.other_input_edt)));
        // Deleting the last digit of 100 leaves 10, which converts as 10 / 7.1 = 1.408, shown as
        // 1.41.
        press(R.id.e_del);
        assertEquals("10", text(R.id.local_input_edt));
        waitFor(() -> "1.41".equals(text(R.id.other_input_edt)));
    }

    @Test
    public void pullToRefreshReloadsTheRates() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        // The other side still holds 1, so after the reload at rate 8 the local side becomes 8.
        pullToRefreshAt("8");
        waitFor(() -> "8".equals(text(R.id.local_input_edt)));
    }

    @Test
    public void pullToRefreshConvertsTheTypedAmountAtTheNewRate() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        tap(R.id.local_input_edt);
        type("260");
        waitFor(() -> "36.62".equals(text(R.id.other_input_edt)));
        // The typed 260 gave 36.62 at 7.1; at 5.2 the same local amount gives exactly 50, so the
        // typed side is kept and the other side is recomputed.
        pullToRefreshAt("5.2");
        waitFor(() -> "50".equals(text(R.id.other_input_edt)));

        tap(R.id.other_input_edt);
        press(R.id.e_clr);
        type("30");
        waitFor(() -> "156".equals(text(R.id.local_input_edt)));
        // With 30 typed on the other side, the reload recomputes the local side instead: 30 × 8 =
        // 240.
        pullToRefreshAt("8");
        waitFor(() -> "240".equals(text(R.id.local_input_edt)));
    }

    /** Restarts the rate server on its port with CNY at the given rate, then pulls the list down. */
    private void pullToRefreshAt(String cny) throws Exception {
        int port = Integer.parseInt(server.getAddress().replaceAll(".*:", ""));
        server.stop();
        // Writes a copy of the CSV with only the CNY line replaced, so every other currency keeps
        // its rate.
        Path changed = Files.createTempFile("rates", ".csv");
        Files.write(changed, Files.readAllLines(RATES).stream()
                .map(line -> line.startsWith("CNY,") ? "CNY,CN,Chinese Yuan," + cny : line)
                .collect(Collectors.toList()));
        server = new RateServer(changed, port);

        View list = screen.findViewById(R.id.nestedScrollLayout);
        long now = SystemClock.uptimeMillis();
        // A long drag down the list: it goes down at y 50, moves in 20-pixel steps to 650 and
        // lifts 700 ms later in event time.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 650; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 650, 0));
    }

    @Test
    public void divisionByZeroOnTheLocalSideBlanksTheOtherSide() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        tap(R.id.local_input_edt);
        type("3");
        waitFor(() -> "0.42".equals(text(R.id.other_input_edt)));
        // 3 ÷ 0 has no value, so the other side must be empty. Pressing = then shows Error in the
        // local result view.
        press(R.id.op_div, R.id.digit_0);
        assertEquals("", text(R.id.other_input_edt));
        press(R.id.e_eq);
        TextView result = screen.findViewById(R.id.local_result);
        assertTrue(result.isShown() && "Error".equals(result.getText().toString()));
    }

    @Test
    public void reopeningWithTheServerFailingShowsTheStoredDate() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        // Back and destroy close the first screen, so the second open builds a new activity.
        screen.onBackPressed();
        controller.pause().stop().destroy();
        // The second open gets only failing responses, yet the rate table must still show. The
        // asserted state is read from what the first open stored.
        server.setFailing(true);
        openFromMainScreen();
        settle();
        assertTrue(ratesShown());
    }

    @Test
    public void pasteIntoTheLocalSideConverts() throws Exception {
        openFromMainScreen();
        waitFor(this::ratesShown);
        tap(R.id.local_input_edt);
        ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "250"));
        InputTextView local = screen.findViewById(R.id.local_input_edt);
        // Paste runs through the insertion action-mode callback, as the text toolbar's Paste item
        // would; 250 / 7.1 = 35.21.
        local.getCustomInsertionActionModeCallback().onActionItemClicked(new ClosedMode(),
                new RoboMenuItem(R.id.action_paste));
        assertEquals("250", text(R.id.local_input_edt));
        waitFor(() -> "35.21".equals(text(R.id.other_input_edt)));
    }

    /** The action mode the paste item is clicked in; finishing it does nothing here. */
    static class ClosedMode extends ActionMode {
        public void setTitle(CharSequence title) {
        }

        public void setTitle(int resId) {
        }

        public void setSubtitle(CharSequence subtitle) {
        }

        public void setSubtitle(int resId) {
        }

        public void setCustomView(View view) {
        }

        public void invalidate() {
        }

        public void finish() {
        }

        public Menu getMenu() {
            return null;
        }

        public CharSequence getTitle() {
            return null;
        }

        public CharSequence getSubtitle() {
            return null;
        }

        public View getCustomView() {
            return null;
        }

        public MenuInflater getMenuInflater() {
            return null;
        }
    }
}
