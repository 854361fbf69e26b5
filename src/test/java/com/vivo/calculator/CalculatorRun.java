package com.vivo.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the app in its host: the launcher activity named by the manifest is started under
 * Robolectric, the keys given in -Dkeys are tapped by their labels, the formula and the result are
 * printed as the screen shows them and the screen is written to target/screen.png.
 *
 *     mvn -q test -Dtest=CalculatorRun -Dkeys="1 2 + 7 × 3 ="
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorRun {

    @Test
    public void run() throws Exception {
        ActivityController<? extends Activity> controller = start();
        // An empty or unset -Dkeys splits to a single empty string, which the isEmpty check skips.
        // "Rotate" is not a key label: it turns the device and recreates the activity.
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (key.equals("Rotate")) {
                rotate(controller);
            } else if (!key.isEmpty()) {
                tap(controller.get(), key);
            }
        }
        Activity activity = controller.get();
        System.out.println("formula: " + shown(activity, R.id.formula));
        System.out.println("result:  " + shown(activity, R.id.result_view));
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because Bitmap.createBitmap throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:  target/screen.png");
    }

    /** Starts the activity that the launcher intent of the app resolves to. */
    static Activity launch() throws Exception {
        return start().get();
    }

    static ActivityController<? extends Activity> start() throws Exception {
        // setup() runs create, start, resume and visible. Settling afterwards lets launch
        // animations and the first evaluation finish before any key is tapped.
        ActivityController<? extends Activity> controller = build().setup();
        settle();
        return controller;
    }

    /** The launcher activity, not yet created. */
    static ActivityController<? extends Activity> build() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Taps Rotate and does what the device does when the activity asks for an orientation: applies
     * that configuration, which recreates the activity.
     */
    static void rotate(ActivityController<? extends Activity> controller) {
        click(controller.get(), R.id.rotate);
        // A requested orientation of 0 (SCREEN_ORIENTATION_LANDSCAPE) means the Rotate key asked
        // for landscape. Any other value goes back to portrait.
        RuntimeEnvironment.setQualifiers(controller.get().getRequestedOrientation() == 0 ? "+land" : "+port");
        // This recreates the activity, so after the call controller.get() returns a new instance
        // and callers must fetch it again.
        controller.configurationChange().visible();
        settle();
    }

    /** Taps the key labelled with the given word; * / - stand for × ÷ −. */
    static void tap(Activity activity, String label) {
        // Labels are matched against content descriptions, which use the typographic signs, so
        // ASCII * / - are mapped first.
        String word = label.replace("*", "×").replace("/", "÷").replace("-", "−");
        View key = find(activity.getWindow().getDecorView(), word);
        if (key == null) {
            throw new IllegalArgumentException("no key " + label);
        }
        key.performClick();
        settle();
    }

    /** The text of a view as the screen shows it: empty when the view is hidden. */
    static String shown(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.isShown() ? view.getText().toString() : "";
    }

    /**
     * Lets animations, delayed messages and background evaluations finish: the main looper's clock
     * follows real time for half a second, and while an evaluation runs up to the engine's
     * one-second timeout, so the timeout fires as on a device.
     */
    static void settle() {
        ThreadPoolExecutor evaluations = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long start = System.nanoTime();
        // && binds tighter than ||, so the loop always runs 500 ms and goes on to at most 1000 ms
        // only while an evaluation is active. A task still active at 1000 ms is left running.
        for (long passed = 0; passed < 500 || passed <= 1000 && evaluations.getActiveCount() > 0; ) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // This keeps the interrupt flag set, so later sleeps return at once and the loop
                // ends on elapsed time alone.
                Thread.currentThread().interrupt();
            }
            long now = (System.nanoTime() - start) / 1000000;
            // Idles by the time passed since the last step, so the looper clock tracks wall time:
            // a 5 ms sleep that took 7 ms advances it by 7 ms.
            ShadowLooper.idleMainLooper(now - passed, java.util.concurrent.TimeUnit.MILLISECONDS);
            passed = now;
        }
    }

    private static View find(View view, String word) {
        // Only visible, clickable ImageButtons match. A null content description becomes "null",
        // so it never equals a key word. The first match in depth-first order wins.
        if (view instanceof ImageButton && view.isShown() && view.isClickable() && word.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), word);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
