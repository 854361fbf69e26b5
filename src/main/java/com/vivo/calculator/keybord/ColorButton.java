package com.vivo.calculator.keybord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.vivo.calculator.Calculator;

import vivo.util.VLog;

public class ColorButton extends ImageButton implements View.OnClickListener {
    private Calculator calculator = null;
    private OnClickListener clickListener;

    public ColorButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.calculator = (Calculator) context;
        setOnClickListener(this);
        this.clickListener = this.calculator.getClickListener();
        setSoundEffectsEnabled(false);
    }

    @Override
    public void onClick(View view) {
        int index;
        this.clickListener.onClick(this);
        switch (view.getId()) {
            case 2131230869:
            case 2131230926:
                index = 3;
                break;
            case 2131231005:
                index = 2;
                break;
            case 2131230919:
            case 2131231262:
            case 2131230938:
            case 2131230939:
            case 2131230940:
            case 2131230941:
            case 2131230942:
            case 2131230943:
            case 2131230944:
            case 2131230945:
            case 2131230946:
            case 2131230947:
                index = 0;
                break;
            case 2131230876:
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
