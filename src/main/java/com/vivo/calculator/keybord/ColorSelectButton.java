/*
 * Selectable keypad button for the Calculator activity whose tap sound depends on a clear state
 * set from outside. The constructor reads its colors from resources, picking the night or day
 * variant once from a system setting, and registers itself as its own click handler. A tap
 * forwards to the activity's click listener, then plays tone 3 while clearState is set and tone 1
 * otherwise. The selection and clear state are only stored by their setters.
 */
package com.vivo.calculator.keybord;

import app.calculator.util.CalculatorUtils;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.vivo.calculator.Calculator;

import vivo.util.VLog;
import com.vivo.calculator.R;

public class ColorSelectButton extends ImageButton implements View.OnClickListener {
    private Context appContext = null;
    private int baseColor;
    private Calculator calculator = null;
    private OnClickListener clickListener;
    private boolean clearState = false;
    private int dpSize;
    private boolean enabled = false;
    private int nightColor;
    private boolean selected = false;
    private int accentColor;

    public ColorSelectButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.appContext = context.getApplicationContext();
        this.calculator = (Calculator) context;
        this.dpSize = CalculatorUtils.dpToPx(this.appContext, 1.0f);
        this.baseColor = this.appContext.getColor(R.color.select_button_base);
        // The setting is read only at construction, so a night-mode change reaches only buttons
        // created afterwards. A missing setting yields -2 and so the day color.
        if (Settings.System.getInt(this.appContext.getContentResolver(), "vivo_nightmode_used", -2) == 1) {
            this.nightColor = this.appContext.getColor(R.color.select_button_night);
        } else {
            this.nightColor = this.appContext.getColor(R.color.select_button_day);
        }
        this.accentColor = this.appContext.getColor(R.color.select_button_accent);
        setOnClickListener(this);
        this.clickListener = this.calculator.getClickListener();
        setSoundEffectsEnabled(false);
    }

    @Override
    public void onClick(View view) {
        int index;
        this.clickListener.onClick(this);
        if (this.clearState) {
            index = 3;
        } else {
            index = 1;
        }
        VLog.d("BBKCalculator/ColorSelectText", "index:" + index);
        this.calculator.playTone(index);
    }

    /**
     * Callers set this before the tap it should affect; true makes the next click play tone 3
     * instead of 1.
     */
    public void setClearState(boolean clearState) {
        this.clearState = clearState;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
    }
}
