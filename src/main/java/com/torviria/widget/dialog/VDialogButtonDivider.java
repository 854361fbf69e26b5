/*
 * A thin divider view whose background color is set by three color callbacks rather than in the
 * constructor. onConfigurationChanged stores the incoming uiMode in newUiMode and, when
 * VThemeIconUtils.e() returns true, passes this view to VThemeIconUtils.u as the callback target.
 * Each callback copies newUiMode into uiMode when it recolors, so uiMode lags behind newUiMode
 * until a recolor happens.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.torviria.core.utils.VThemeIconUtils;

import app.display.util.LogUtils;
import app.display.util.ReflectionUtils;

import app.dialog.DialogResIds;
import app.dialog.DialogUtils;

public class VDialogButtonDivider extends View implements VThemeIconUtils.ISystemColorRom14 {
    private int newUiMode;
    private int uiMode;

    public VDialogButtonDivider(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VDialogButtonDivider(Context context, AttributeSet attributeSet, int defStyle) {
        this(context, attributeSet, defStyle, 0);
    }

    public VDialogButtonDivider(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        ReflectionUtils.setViewNightModeOf(this, 0);
        setForceDarkAllowed(false);  // android:forceDarkAllowed="false"
    }

    /**
     * Keeps the low 24 RGB bits and replaces the top byte; for example 0xFF123456 with alpha 51
     * gives 0x33123456, about 20% opaque. An alpha outside 0 to 255 throws instead of spilling
     * into the color bits.
     */
    private int withAlpha(int color, int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            return (color & 16777215) | (alpha << 24);
        }
        throw new IllegalArgumentException("alpha must be between 0 and 255.");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.logDebugTag("VDialogButtonDivider", "onConfigurationChanged newConfig = " + newConfig);
        this.newUiMode = newConfig.uiMode;
        if (VThemeIconUtils.e()) {
            VThemeIconUtils.u(getContext(), VThemeIconUtils.e(), this);
        }
    }

    @Override
    public void setMyDynamicColor() {
        this.uiMode = this.newUiMode;
        setBackgroundColor(VThemeIconUtils.g(getContext(), VThemeIconUtils.A, VThemeIconUtils.M));
    }

    @Override
    public void setMyDynamicColorNightMode() {
        this.uiMode = this.newUiMode;
        setBackgroundColor(withAlpha(VThemeIconUtils.g(getContext(), VThemeIconUtils.A, VThemeIconUtils.L), 51));
    }

    @Override
    public void setViewDefaultColor() {
        LogUtils.logDebugTag("VDialogButtonDivider", "setViewDefaultColor uiMode = " + this.uiMode + ", newUiMode = " + this.newUiMode );
        // Recolors only when the fold flag is set and the mode changed since the last recolor;
        // both fields start at 0, so before any configuration change this does nothing.
        if (DialogUtils.isFoldFlagSet() && this.uiMode != this.newUiMode) {
            this.uiMode = this.newUiMode;
            setBackgroundColor(getResources().getColor(DialogResIds.dialogButtonDividerFoldColor));
        }
    }

}
