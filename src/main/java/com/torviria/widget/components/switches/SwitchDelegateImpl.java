/*
 * Wraps one MoveBoolButton and forwards the switch operations to it. init must run first: it
 * creates a MoveBoolButton when RomVersionUtils.isVosAboveFive returns true and a
 * LegacyMoveBoolButton otherwise. Most calls check for a null view and do nothing before init, but
 * isChecked, isEnabled and performClick dereference it directly and throw a NullPointerException
 * without it. Several methods map to differently named view calls, e.g. setAnimated to
 * applyFollowSystemColor and refresh to applySystemColor.
 */
package com.torviria.widget.components.switches;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import app.display.util.RomVersionUtils;

/**
 * Implementation of SwitchDelegate.
 * <p>
 * This class owns a MoveBoolButton instance and forwards its calls to it.
 * </p>
 *
 */
public class SwitchDelegateImpl implements SwitchDelegate {

    /**
     * Null until init; every forwarding method reads it, and getView returns it as is.
     */
    MoveBoolButton view;

    public SwitchDelegateImpl() {
    }

    @Override
    public void setCheckedDirectly(boolean checked) {
        if (view != null) {
            view.setCheckedDirectly(checked);
        }
    }

    @Override
    public void setTouchIntercept(boolean touchIntercept) {
        if (view != null) {
            view.setTouchIntercept(touchIntercept);
        }
    }

    /**
     * Reports the view's loading state, or false before init.
     */
    public boolean isAnimating() {
        if (view != null) {
            return view.isLoading();
        }
        return false;
    }

    @Override
    public void init(Context context) {
        // A second call replaces the view, so a View obtained earlier from getView is no longer
        // the one being driven.
        if (RomVersionUtils.isVosAboveFive(context)) {
            view = new MoveBoolButton(context);
        } else {
            view = new LegacyMoveBoolButton(context);
        }
    }

    public void setFocusable(boolean focusable) {
        if (this.view != null) {
            view.setFocusable(focusable);
        }
    }

    public void setNotWait(boolean notWait) {
        if (this.view != null) {
            view.setNotWait(notWait);
        }
    }

    public boolean performClick() {
        return this.view.performClick();
    }

    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        if (this.view != null) {
            this.view.setFocusableInTouchMode(focusableInTouchMode);
        }
    }

    public void setOnCheckedChangeListener(final MoveBoolButton.OnBBKCheckedChangeListener listener) {
        if (this.view != null) {
            // The wrapper lets a null listener be passed; check changes are then dropped instead
            // of dereferencing null.
            this.view.setOnBBKCheckedChangeListener(new MoveBoolButton.OnBBKCheckedChangeListener() {
                @Override
                public void onCheckedChanged(MoveBoolButton button, boolean isChecked) {
                    if (listener != null) {
                        listener.onCheckedChanged(button, isChecked);
                    }
                }
            });
        }
    }

    public boolean isChecked() {
        return this.view.isChecked();
    }

    public boolean isEnabled() {
        return this.view.isEnabled();
    }

    public void setCheckedCallBack(boolean callbackEnabled) {
        if (this.view != null) {
            this.view.setCheckedCallBack(callbackEnabled);
        }
    }

    public void setSwitchColors(ColorStateList... colors) {
        if (this.view != null) {
            this.view.setSwitchColors(colors);
        }
    }

    public void setAnimated(boolean followSystemColor) {
        if (this.view != null) {
            this.view.applyFollowSystemColor(followSystemColor);
        }
    }

    /**
     * Reports true before init; afterwards it returns the view's isNotWait flag.
     */
    public boolean isAdaptive() {
        if (this.view == null) {
            return true;
        }
        return this.view.isNotWait();
    }

    public void refresh() {
        if (this.view != null) {
            this.view.applySystemColor();
        }
    }

    public void setCallbackObject(Object callback) {
    }

    public void setLoadingListener(final VLoadingMoveBoolButton.LoadingCheckedListener loadingCheckedListener) {
        // Routed through setOnCheckedListenerObject, so it has no effect before init; both this
        // and setOnCheckedChangeListener end in setOnBBKCheckedChangeListener.
        setOnCheckedListenerObject(new MoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MoveBoolButton button, boolean isChecked) {
                loadingCheckedListener.onCheckedChanged(button, isChecked);
            }
        });
    }

    public void setAnnounceStatusForAccessibility(boolean output) {
        if (this.view != null) {
            view.setAnnounceStatusForAccessibility(output);
        }
    }

    public void setOnCheckedListenerObject(Object onCheckedChangeListener) {
        // An object that is not an OnBBKCheckedChangeListener is ignored without error.
        if (this.view != null && (onCheckedChangeListener instanceof MoveBoolButton.OnBBKCheckedChangeListener)) {
            view.setOnBBKCheckedChangeListener((MoveBoolButton.OnBBKCheckedChangeListener) onCheckedChangeListener);
        }
    }

    public void setChecked(boolean checked) {
        if (this.view != null) {
            this.view.setChecked(checked);
        }
    }

    public void setEnabled(boolean enabled) {
        if (this.view != null) {
            this.view.setEnabled(enabled);
        }
    }

    @Override
    public void setCallbackType(int type) {
        if (view != null) {
            view.setCallbackType(type);
        }
    }

    public void setImportantForAccessibility(int mode) {
        if (this.view != null) {
            this.view.setImportantForAccessibility(mode);
        }
    }

    @Override
    public void setAdaptNightMode(boolean adaptNightMode) {
        if (view != null) {
            view.setAdaptNightMode(adaptNightMode);
        }
    }

    /**
     * Null before init.
     */
    public View getView() {
        return this.view;
    }

}
