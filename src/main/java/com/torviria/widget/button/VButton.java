package com.torviria.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Button made of an icon with an optional text label drawn over it. A layout may give both
 * through android:src and android:text.
 */
public class VButton extends FrameLayout {
    private final ImageView iconView;
    private final TextView textView;

    public VButton(Context context) {
        this(context, null);
    }

    /**
     * The icon is added first, so the text view added after it draws on top; both fill the frame.
     */
    public VButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Indices follow this array: 0 is android:src, 1 is android:text. With no attrs, both read
        // as null.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        setIcon(a.getDrawable(0));
        setText(a.getText(1));
        // Recycled only after both reads; the array must not be touched after this.
        a.recycle();
        // The frame itself takes clicks; its icon and text children are not made clickable.
        setClickable(true);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    /**
     * The system's night-mode colour pass exists only on the vendor's own platform; there is
     * nothing to switch off elsewhere.
     */
    public void setNightMode(int mode) {
    }

    /**
     * Draw type 0 is icon and text only; any other type puts a rounded filled shape behind them.
     */
    public void setDrawType(int drawType) {
        if (drawType == 0) {
            setBackground(null);
            return;
        }
        GradientDrawable shape = new GradientDrawable();
        // A 12 dp radius converted to pixels, e.g. 36 px at density 3.
        shape.setCornerRadius(getResources().getDisplayMetrics().density * 12);
        // Alpha 0x1F over black: a fill of about 12% black.
        shape.setColor(0x1F000000);
        setBackground(shape);
    }

    public TextView getButtonTextView() {
        return textView;
    }

    public void setFontWeight(int weight) {
        // This Typeface.create overload needs API 28; weight runs 1 to 1000, e.g. 700 for bold.
        textView.setTypeface(Typeface.create(Typeface.DEFAULT, weight, false));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors) {
        textView.setTextColor(colors);
    }
}
