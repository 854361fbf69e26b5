package com.vivo.calculator.keybord;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.vivo.calculator.Calculator;
import com.vivo.calculator.R;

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
            case R.id.op_add /*2131230869*/:
            case R.id.pad_del /*2131230926*/:
                index = 3;
                break;
            case R.id.bt_app_back /*2131231005*/:
                index = 2;
                break;
            case R.id.del /*2131230919*/:
            case 2131231262:
            case R.id.op_mul /*2131230938*/:
            case R.id.op_div /*2131230939*/:
            case R.id.op_sub /*2131230940*/:
            case 2131230941:
            case R.id.eq /*2131230942*/:
            case R.id.pad_op_left /*2131230943*/:
            case R.id.pad_op_right /*2131230944*/:
            case R.id.pad_op_mod /*2131230945*/:
            case R.id.pad_op_switch_scientific /*2131230946*/:
            case R.id.pad_op_bracket /*2131230947*/:
                index = 0;
                break;
            case R.id.clear /*2131230876*/:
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
