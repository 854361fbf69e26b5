package com.vivo.calculator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The exchange screen's content under the pull-to-refresh header: its top padding shows the
 * header while the rates load, and stopRefresh hides it again.
 */
public class RefreshLinearLayout extends LinearLayout {

    public RefreshLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Changes only the top padding; left, right and bottom keep their current values, so setting
     * it never disturbs side padding.
     */
    public void setHeadViewPaddingTop(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    /**
     * A top padding of zero hides the header again.
     */
    public void stopRefresh() {
        setHeadViewPaddingTop(0);
    }
}
