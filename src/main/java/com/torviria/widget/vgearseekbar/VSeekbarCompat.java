/*
 * Wraps a platform SeekBar and re-sends its three callbacks to one OnCommonSeekBarChangeListener,
 * with this wrapper as the source. The bar becomes a child only through init, which then applies
 * the gear and tick flags; the tick drawable is rebuilt each time either flag changes. The
 * system-colour callbacks tint the progress and thumb, or clear those tints.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.HapticFeedbackConstants;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.torviria.core.utils.VThemeIconUtils;

import app.display.util.DensityUtils;

/**
 * A seek bar that moves in whole steps (ticks), so its thumb always rests on a tick. In gear
 * mode each step shows a tick mark and, with the vibrator enabled, each step the user drags
 * over gives a tick of haptic feedback.
 */
public class VSeekbarCompat extends FrameLayout implements VThemeIconUtils.ISystemColorRom14 {
    /**
     * Created in the constructor but added to the layout only by init.
     */
    private final SeekBar seekBar;
    private OnCommonSeekBarChangeListener listener;
    private boolean gearSeekbar;
    private boolean showTickMark;
    private boolean vibrator;

    public VSeekbarCompat(Context context) {
        super(context);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags in gear mode with the vibrator enabled give a tick; setProgress
                // calls arrive with fromUser false and stay silent.
                if (fromUser && vibrator && gearSeekbar) {
                    performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                }
                if (listener != null) {
                    listener.onProgressChanged(VSeekbarCompat.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(VSeekbarCompat.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(VSeekbarCompat.this);
                }
            }
        });
    }

    /**
     * Adds the bar in the given layout size (MATCH_PARENT / WRAP_CONTENT or pixels).
     */
    public void init(boolean gearSeekbar, boolean showTickMark, int width, int height) {
        // Guards against adding the bar twice; a second init keeps the first width and height and
        // only updates the flags.
        if (seekBar.getParent() == null) {
            addView(seekBar, new LayoutParams(width, height));
        }
        this.showTickMark = showTickMark;
        // Calls updateTickMark, so the marks reflect both flags set here.
        setGearSeekbar(gearSeekbar);
    }

    public SeekBar getProgressBar() {
        return seekBar;
    }

    public void setGearSeekbar(boolean gearSeekbar) {
        this.gearSeekbar = gearSeekbar;
        updateTickMark();
    }

    public void setShowTickMark(boolean showTickMark) {
        this.showTickMark = showTickMark;
        updateTickMark();
    }

    private void updateTickMark() {
        // Marks show only when both flags are on; clearing either removes them with a null
        // drawable.
        if (gearSeekbar && showTickMark) {
            ShapeDrawable tick = new ShapeDrawable(new OvalShape());
            // A 4 dp oval, given as its intrinsic size so each mark is drawn at that size.
            int size = DensityUtils.dpToPxSystem(4.0f);
            tick.setIntrinsicWidth(size);
            tick.setIntrinsicHeight(size);
            seekBar.setTickMark(tick);
        } else {
            seekBar.setTickMark(null);
        }
    }

    public void setFollowSystemColor(boolean followSystemColor) {
        VThemeIconUtils.u(getContext(), followSystemColor, this);
    }

    /**
     * The thumb always rests on a tick here, stick or not.
     */
    public void enableStick(boolean stick) {
    }

    public void enableVibrator(boolean vibrator) {
        this.vibrator = vibrator;
    }

    public int getKeyProgressIncrement() {
        return seekBar.getKeyProgressIncrement();
    }

    public void setKeyProgressIncrement(int increment) {
        seekBar.setKeyProgressIncrement(increment);
    }

    /**
     * The bar runs from 0 to tickCount.
     */
    public void setTickCount(int tickCount) {
        // Progress moves in whole steps, so tickCount 10 gives 11 positions, 0 to 10.
        seekBar.setMax(tickCount);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setOnSeekBarChangeListener(OnCommonSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setMyDynamicColor() {
        // Day and night differ only in the last argument passed to VThemeIconUtils.g; the int it
        // returns goes to applyTint.
        applyTint(VThemeIconUtils.g(getContext(), VThemeIconUtils.x, VThemeIconUtils.G));
    }

    @Override
    public void setMyDynamicColorNightMode() {
        applyTint(VThemeIconUtils.g(getContext(), VThemeIconUtils.x, VThemeIconUtils.K));
    }

    @Override
    public void setViewDefaultColor() {
        // Null tint lists drop any tint set by applyTint, leaving the drawables' own colours.
        seekBar.setProgressTintList(null);
        seekBar.setThumbTintList(null);
    }

    private void applyTint(int color) {
        // 0: the system has no palette, keep the theme's colours.
        if (color != 0) {
            seekBar.setProgressTintList(ColorStateList.valueOf(color));
            seekBar.setThumbTintList(ColorStateList.valueOf(color));
        }
    }
}
