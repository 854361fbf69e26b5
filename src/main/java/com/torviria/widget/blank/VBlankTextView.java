/*
 * Keeps a TextView's XML text colour across night-mode switches. The constructor records the
 * uiMode, the colour-adapt flag and the textColor resource id. onConfigurationChanged re-reads
 * that resource only when colour adaptation was enabled and uiMode has changed.
 */
package com.torviria.widget.blank;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import app.display.util.NightModeUtils;

import blankutils.BlankTextViewAttrs;
import blankutils.ColorAdaptUtils;

/**
 * @desc   : 用来解决Configuration 改变时自身 textColor 跟随主题被重置为默认值的问题
 */
public class VBlankTextView extends TextView {
    private int textColorResId = 0;
    private int lastUiMode = Configuration.UI_MODE_TYPE_UNDEFINED;
    private boolean colorAdaptEnabled = false;

    public VBlankTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public VBlankTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorAdaptEnabled  = ColorAdaptUtils.isColorAdaptEnabled();
        lastUiMode = context.getResources().getConfiguration().uiMode;
        TypedArray a = context.obtainStyledAttributes(attrs, BlankTextViewAttrs.STYLEABLE);
        // A value of 0 means no colour resource was given, and then nothing is re-applied later.
        textColorResId = a.getResourceId(BlankTextViewAttrs.TEXT_COLOR, 0);
        NightModeUtils.setViewNightMode(this, 0);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(!colorAdaptEnabled) {
            return;
        }
        if (lastUiMode != newConfig.uiMode) {
            lastUiMode = newConfig.uiMode;
            if (textColorResId != 0) {
                // Resolving the resource again against the current resources picks up the variant
                // that matches the new uiMode.
                setTextColor(getContext().getResources().getColor(textColorResId));
            }

        }
    }
}
