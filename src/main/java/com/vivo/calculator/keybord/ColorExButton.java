/*
 * Keypad button for ExchangeActivity. Each tap goes to the activity's click listener, then
 * re-enables the activity's buttons, then plays a sound picked by key. It mirrors ColorButton but
 * covers the exchange keypad's ids, including a double-zero key. The hosting Context must be an
 * ExchangeActivity.
 */
package com.vivo.calculator.keybord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.vivo.calculator.ExchangeActivity;

import vivo.util.VLog;
import com.vivo.calculator.R;

public class ColorExButton extends ImageButton implements View.OnClickListener {
    private ExchangeActivity exchangeActivity = null;
    private OnClickListener clickListener;

    public ColorExButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.exchangeActivity = (ExchangeActivity) context;
        setOnClickListener(this);
        this.clickListener = this.exchangeActivity.getClickListener();
        setSoundEffectsEnabled(false);
    }

    @Override
    public void onClick(View view) {
        int index;
        this.clickListener.onClick(this);
        // Digits, 00 and dot give 0, e_del 3, e_eq 2, e_clr 4, and anything else 1; so digit_00
        // leads to playSound(0).
        switch (view.getId()) {
            case R.id.e_clr:
                index = 4;
                break;
            case R.id.digit_dot:
            case R.id.digit_0:
            case R.id.digit_00:
            case R.id.digit_1:
            case R.id.digit_2:
            case R.id.digit_3:
            case R.id.digit_4:
            case R.id.digit_5:
            case R.id.digit_6:
            case R.id.digit_7:
            case R.id.digit_8:
            case R.id.digit_9:
                index = 0;
                break;
            case R.id.e_del:
                index = 3;
                break;
            case R.id.e_eq:
                index = 2;
                break;
            default:
                index = 1;
                break;
        }
        VLog.d("BBKCalculator/ColorButton", "index:" + index);
        // This runs after the click listener, so the buttons are enabled again whatever state that
        // listener left them in.
        this.exchangeActivity.setButtonsEnabled(true);
        this.exchangeActivity.playSound(index);
    }
}
