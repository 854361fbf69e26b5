package com.vivo.calculator.keybord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.vivo.calculator.ExchangeActivity;
import com.vivo.calculator.R;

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
            case R.id.rate_amount_cancel_clear_btn /*2131230973*/:
                index = 4;
                break;
            case R.id.rate_amount_fir_num_one /*2131230974*/:
            case R.id.rate_amount_fir_num_two /*2131230976*/:
            case R.id.rate_amount_fir_num_three /*2131230977*/:
            case R.id.rate_amount_fir_num_four /*2131230978*/:
            case R.id.rate_amount_fir_num_five /*2131230979*/:
            case R.id.rate_amount_fir_num_six /*2131230980*/:
            case R.id.rate_amount_fir_num_seven /*2131230981*/:
            case R.id.rate_amount_fir_num_eight /*2131230982*/:
            case R.id.rate_amount_fir_num_nine /*2131230983*/:
            case R.id.rate_amount_fir_num_zero /*2131230984*/:
            case R.id.rate_amount_fir_num_point /*2131230985*/:
            case R.id.rate_amount_fir_num_delete /*2131230986*/:
                index = 0;
                break;
            case R.id.rate_amount_fir_num_ok_btn /*2131230975*/:
                index = 3;
                break;
            case R.id.rate_amount_confirm_sure_btn /*2131230987*/:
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
