/*
 * Keypad button for the Calculator activity. On each tap it first forwards the click to the
 * activity's click listener, then asks the activity to play a tone chosen by which key was
 * pressed. The constructor casts the inflating Context directly, so the button must be hosted by
 * the Calculator activity.
 */
package com.vivo.calculator.keybord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.vivo.calculator.Calculator;

import vivo.util.VLog;
import com.vivo.calculator.R;

public class ColorButton extends ImageButton implements View.OnClickListener {
    private Calculator calculator = null;
    private OnClickListener clickListener;

    public ColorButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.calculator = (Calculator) context;
        setOnClickListener(this);
        // The listener is fetched once at construction, so the activity must already provide it
        // when the layout inflates this button.
        this.clickListener = this.calculator.getClickListener();
        // Turns off the platform click sound so it does not play alongside the tone from playTone.
        setSoundEffectsEnabled(false);
    }

    @Override
    public void onClick(View view) {
        int index;
        this.clickListener.onClick(this);
        // Maps the key to a tone index: digits, dot and percent give 0, delete 3, equals 2, clear
        // 4, and any other key 1. For example, tapping key_equal logs index:2 and calls
        // playTone(2).
        switch (view.getId()) {
            case R.id.key_del:
            case R.id.key_del_icon:
                index = 3;
                break;
            case R.id.key_equal:
                index = 2;
                break;
            case R.id.inner_insert_dot:
            case R.id.op_percent:
            case R.id.inner_insert_0:
            case R.id.inner_insert_1:
            case R.id.inner_insert_2:
            case R.id.inner_insert_3:
            case R.id.inner_insert_4:
            case R.id.inner_insert_5:
            case R.id.inner_insert_6:
            case R.id.inner_insert_7:
            case R.id.inner_insert_8:
            case R.id.inner_insert_9:
                index = 0;
                break;
            case R.id.key_clr:
                index = 4;
                break;
            default:
                index = 1;
                break;
        }
        VLog.d("BBKCalculator/ColorButton", "index:" + index);
        this.calculator.playTone(index);
    }
}
