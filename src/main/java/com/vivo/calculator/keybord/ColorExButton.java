package com.vivo.calculator.keybord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.vivo.calculator.ExchangeActivity;

import vivo.util.VLog;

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
        switch (view.getId()) {
            case 2131230973:
                index = 4;
                break;
            case 2131230974:
            case 2131230976:
            case 2131230977:
            case 2131230978:
            case 2131230979:
            case 2131230980:
            case 2131230981:
            case 2131230982:
            case 2131230983:
            case 2131230984:
            case 2131230985:
            case 2131230986:
                index = 0;
                break;
            case 2131230975:
                index = 3;
                break;
            case 2131230987:
                index = 2;
                break;
            default:
                index = 1;
                break;
        }
        VLog.d("BBKCalculator/ColorButton", "index:" + index);
        this.exchangeActivity.setButtonsEnabled(true);
        this.exchangeActivity.playSound(index);
    }
}
