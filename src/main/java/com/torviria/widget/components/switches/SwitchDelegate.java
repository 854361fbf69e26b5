package com.torviria.widget.components.switches;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import app.display.util.DeviceUtils;
import app.display.util.LogUtils;

/**
 * Delegate interface for switches.
 * <p>
 * This interface defines the operations that a switch wrapper forwards to the
 * underlying switch view.
 * </p>
 *
 */
public interface SwitchDelegate {

    /**
     * Must run before the other methods; until it does, most setters silently do nothing and the
     * unguarded getters throw.
     */
    void init(Context context);

    /**
     * Returns null until init has run.
     */
    View getView();

    boolean isChecked();

    void setChecked(boolean checked);

    void setAdaptNightMode(boolean adaptNightMode);

    void setCheckedCallBack(boolean callbackEnabled);

    void setAnimated(boolean animated);

    void setLoadingListener(VLoadingMoveBoolButton.LoadingCheckedListener listener);

    void setOnCheckedChangeListener(MoveBoolButton.OnBBKCheckedChangeListener listener);

    /**
     * Accepts any object; only types the implementation recognises take effect, others are ignored
     * without error.
     */
    void setOnCheckedListenerObject(Object listener);

    void setCallbackObject(Object callback);

    void setCallbackType(int type);

    void setEnabled(boolean enabled);

    void setFocusable(boolean focusable);

    void setFocusableInTouchMode(boolean focusableInTouchMode);

    void setTouchIntercept(boolean touchIntercept);

    void setNotWait(boolean notWait);

    void refresh();

    boolean isEnabled();

    boolean isAnimating();

    boolean isAdaptive();

    void setImportantForAccessibility(int mode);

    void setAnnounceStatusForAccessibility(boolean output);

    /**
     * Sets the switch colors for this view.
     *
     * @param colors Array of ColorStateList.
     */
    void setSwitchColors(ColorStateList... colors);

    boolean performClick();

    /**
     * Creates a switch delegate.
     *
     * @param context Context.
     * @param romVer current ROM version, only logged.
     * @param isComp compatibility flag, only logged.
     * @return SwitchDelegate instance.
     */
    public static SwitchDelegate create(Context context, float romVer, boolean isComp) {
        // Only the log line reads the arguments; every call returns a new SwitchDelegateImpl
        // whatever the ROM version or compatibility flag.
        LogUtils.logDebug("vcomponents_ex_5.1.1.1 romVersion=" + romVer + " isCompatible=" + isComp + " isVendorPhone=" + (DeviceUtils.isVivoBrand() && DeviceUtils.isPhone()));
        return new SwitchDelegateImpl();
    }

    void setCheckedDirectly(boolean checked);
}
