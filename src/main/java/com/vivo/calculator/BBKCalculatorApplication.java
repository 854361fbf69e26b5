/*
 * An Application subclass that holds process-wide state: static flags, a singleton reference, a
 * lazily built thread pool, a request queue and a cipher, and one slot each for five listener
 * types. onCreate sets mInstance and the preference editor, and onConfigurationChanged and
 * saveSettings depend on both being set. On every configuration change, the fold value stored in
 * preferences is compared with the current CalculatorUtils.isFoldableDevice result to tell all
 * listeners whether the fold state changed, and then the current value is stored for the next
 * comparison.
 */
package com.vivo.calculator;

import listener.ConfigChangeListener;
import listener.ExchangeListener;
import listener.OverlayOwner;
import listener.StateListener;
import listener.ThemeListener;

import com.android.volley.RequestQueue;

import app.network.RequestQueues;

import app.calculator.util.CalculatorUtils;
import app.calculator.util.ReflectUtils;
import app.calculator.util.ThemeUtils;

import analytics.AnalyticsHub;

import app.calculator.report.EventReporter;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.vivo.seckeysdk.SecurityKeyCipher;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import vivo.util.VLog;

public class BBKCalculatorApplication extends Application {

    private static final String TAG = "BBKCalculator/BBKCalculatorApplication";

    private ConfigChangeListener configChangeListener;
    private StateListener stateListener;
    private ExchangeListener exchangeListener;
    private ExecutorService executorService = null;
    private RequestQueue appCache = null;

    private static boolean isFoldInnerScreenFlag = true;

    private static boolean overseas = "yes".equals(ReflectUtils.getSystemProperty("ro.vivo.product.overseas", ""));

    private static boolean isFirstRun = true;

    private static boolean isRunningInCalculatorMode = false;
    private static boolean isDebug = false;

    private SecurityKeyCipher securityKeyCipher = null;


    private ThemeListener themeListener;

    private OverlayOwner overlayOwner;


    /**
     * volatile so that other threads see the instance assigned in onCreate; getInstance returns
     * null before onCreate runs.
     */
    private static volatile BBKCalculatorApplication mInstance;


    private SharedPreferences mPref;


    private SharedPreferences.Editor mEditor;


    public static BBKCalculatorApplication getInstance() {
        return mInstance;
    }

    public static boolean isFirstRun() {
        return isFirstRun;
    }

    public static boolean isFoldInnerScreenFlag() {
        return isFoldInnerScreenFlag;
    }

    public static boolean isRunningInCalculatorMode() {
        return isRunningInCalculatorMode;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    private void notifyConfigurationListener() {
        if (configChangeListener != null) {
            configChangeListener.onConfigChanged();
        }
    }

    public static void setFirstRun(boolean firstRun) {
        isFirstRun = firstRun;
    }

    /**
     * Each non-null listener gets the same flag. Each setter replaces the previous listener of its
     * type, so only one of each is notified.
     */
    private void notifyFoldStateChanged(boolean foldStateChanged) {
        if (configChangeListener != null) {
            configChangeListener.onFoldStateChanged(foldStateChanged);
        }
        if (stateListener != null) {
            stateListener.onFoldStateChanged(foldStateChanged);
        }
        if (overlayOwner != null) {
            overlayOwner.onFoldStateChanged(foldStateChanged);
        }
        if (themeListener != null) {
            themeListener.onFoldStateChanged(foldStateChanged);
        }
        if (exchangeListener != null) {
            exchangeListener.onFoldStateChanged(foldStateChanged);
        }
    }

    public static void setFoldInnerScreenFlag(boolean foldInnerScreenFlag) {
        isFoldInnerScreenFlag = foldInnerScreenFlag;
    }

    public static void setRunningInCalculatorMode(boolean runningInCalculatorMode) {
        isRunningInCalculatorMode = runningInCalculatorMode;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public SecurityKeyCipher getSecurityKeyCipher() {
        // Created on the first call and returned unchanged afterwards.
        if (securityKeyCipher == null) {
            securityKeyCipher = SecurityKeyCipher.getInstance(this,
                    "AAAAfwAAAAB0nHMzAAEAAAAEDmZvckNvbnN0cnVjdG9yE2NvbS52aXZvLmNhbGN1bGF0b3IQYTA5dklleGRZNFlIWjhqNQlFbmZvcmNpbmcteyJwcm90ZWN0aW9uVGhyZWFkTW9kZSI6MSwic2VjdXJpdHlNb2RlIjoxOTV9AA");
        }
        return securityKeyCipher;
    }

    public ExecutorService getExecutorService() {

        //  initialize the maximum threads of pool
        int maxCache = Runtime.getRuntime().availableProcessors() * 2 + 1;
        if (executorService == null) {
            // Two core threads run tasks, and further tasks wait in a queue of 80. Extra threads
            // up to maxCache start only once that queue is full, and they end after 60 idle
            // seconds. With the queue full and maxCache threads busy, a task goes to
            // RejectedTaskHandler.
            executorService = new ThreadPoolExecutor(2, maxCache, 60L, TimeUnit.SECONDS, new ArrayBlockingQueue(80), new RejectedTaskHandler());
        }
        return executorService;
    }

    public RequestQueue getAppCache() {
        if (appCache == null) {
            appCache = RequestQueues.newQueue(getApplicationContext());
        }
        return appCache;
    }

    private static class RejectedTaskHandler implements RejectedExecutionHandler {

        RejectedTaskHandler() {
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

            VLog.e(TAG, "Task " + r.toString() + " rejected from mCachedThreadPool");
        }
    }

    public void setConfigChangeListener(ConfigChangeListener listener) {
        this.configChangeListener = listener;
    }

    public void setStateListener(StateListener listener) {

        this.stateListener = listener;
    }

    public void setExchangeListener(ExchangeListener listener) {
        this.exchangeListener = listener;
    }

    public void setThemeListener(ThemeListener listener) {

        this.themeListener = listener;
    }

    public void setOverlayOwner(OverlayOwner listener) {

        this.overlayOwner = listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VLog.d(TAG, "onConfigurationChanged: ");
        notifyConfigurationListener();
        // A change is reported only when a value was stored earlier and differs from the current
        // one; with no stored value, for example on the first change after a fresh install, false
        // is reported.
        if (mPref.contains("IS_FOLD_DEVICE_INNER_SCREEN")
                && mPref.getBoolean("IS_FOLD_DEVICE_INNER_SCREEN", false) != CalculatorUtils.isFoldableDevice(getApplicationContext())) {
            notifyFoldStateChanged(true);
        } else {
            notifyFoldStateChanged(false);
        }
        // Stored after notifying so that the next configuration change compares against this one;
        // commit writes synchronously.
        this.mEditor.putBoolean("IS_FOLD_DEVICE_INNER_SCREEN", CalculatorUtils.isFoldableDevice(getApplicationContext()));
        this.mEditor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VLog.d(TAG, "onCreate: ");
        mInstance = this;
        // mPref and mEditor must exist before onConfigurationChanged or saveSettings run; all
        // writes share this one editor.
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        mEditor = mPref.edit();
        ThemeUtils.applyThemeToApplication(this);
        AnalyticsHub.getInstance().init(getApplicationContext());
        EventReporter.init();
        EventReporter.report("A790|10003", null);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        VLog.d(TAG, "onTerminate: ");
        // Android calls onTerminate only in emulated process environments, so this save does not
        // happen on a real device.
        saveSettings();

    }

    public void saveSettings() {
        // Resets the history-open flag and display id to their defaults, records the current fold
        // value, and commits all three synchronously in one write.
        mEditor.putBoolean("HistoryListOpen", false);
        mEditor.putBoolean("IS_FOLD_DEVICE_INNER_SCREEN", CalculatorUtils.isFoldableDevice(getApplicationContext()));
        mEditor.putInt("DispalyID", 0);

        mEditor.commit();
    }

}
