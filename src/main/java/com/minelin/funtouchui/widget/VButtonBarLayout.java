/*
 * A LinearLayout of buttons that turns a horizontal row into a vertical stack when the buttons do
 * not fit the width, and turns it back when the width grows. onMeasure first measures the row with
 * an AT_MOST width so that overflow can be detected. If stacking is allowed, an overflowing row is
 * handed to setStacked, which flips orientation, gravity and spacer visibility and reverses the
 * child order, and then the view is measured again. Each pass ends by deriving a minimum height
 * from the first visible child.
 */
package com.minelin.funtouchui.widget;

import androidx.appcompat.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

public class VButtonBarLayout extends LinearLayout {
    /**
     * Read from the allowStacking attribute, defaulting to true; when false the layout never
     * switches to stacked.
     */
    private boolean mAllowStacking;
    /**
     * Width size in pixels from the previous measure, not a full spec; -1 makes the first measure
     * count as a width increase.
     */
    private int mLastWidthMeasureSpec = -1;
    private int mMinimumHeight = 0;

    public VButtonBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] styleable = R.styleable.ButtonBarLayout;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleable);
        saveAttributeDataForStyleable(context, styleable, attrs, typedArray, 0, 0);
        this.mAllowStacking = typedArray.getBoolean(R.styleable.ButtonBarLayout_allowStacking, true);
        typedArray.recycle();
    }

    private boolean isVertical() {
        // 1 is LinearLayout.VERTICAL, so vertical orientation here means the buttons are stacked.
        return getOrientation() == 1;
    }

    public void setAllowStacking(boolean allowStacking) {
        if (this.mAllowStacking != allowStacking) {
            this.mAllowStacking = allowStacking;
            // Disabling stacking while stacked falls back to the horizontal row, and requestLayout
            // lets the new rule take effect.
            if (!this.mAllowStacking && getOrientation() == 1) {
                setStacked(false);
            }
            requestLayout();
        }
    }

    @Override
    public int getMinimumHeight() {
        return Math.max(this.mMinimumHeight, super.getMinimumHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean measuredHeightSet = false;
        int measuredHeight = 0;
        int measureSpecWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        if (this.mAllowStacking) {
            // Only a wider width unstacks, giving the row another try; an equal or narrower width
            // keeps the stacked state instead of flipping on every pass.
            if (measureSpecWidth > this.mLastWidthMeasureSpec && isVertical()) {
                setStacked(false);
            }
            mLastWidthMeasureSpec = measureSpecWidth;
        }
        boolean needsRemeasure = false;
        int newWidthMeasureSpec = widthMeasureSpec;
        // 1073741824 is MeasureSpec.EXACTLY. An exact width is swapped for AT_MOST of the same
        // size because only then does LinearLayout flag MEASURED_STATE_TOO_SMALL when the children
        // need more room.
        if (!isVertical() && View.MeasureSpec.getMode(widthMeasureSpec) == 1073741824) {
            newWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(measureSpecWidth, Integer.MIN_VALUE);
            needsRemeasure = true;
        }
        super.onMeasure(newWidthMeasureSpec, heightMeasureSpec);
        // 16777216 is MEASURED_STATE_TOO_SMALL, so a row that overflowed its width becomes a
        // stack.
        if (this.mAllowStacking && !isVertical() && (getMeasuredWidthAndState() & ViewCompat.MEASURED_STATE_MASK) == 16777216) {
            setStacked(true);
            measuredHeightSet = true;
        }
        // Remeasure with the original spec, either to lay out the new vertical stack or to restore
        // the exact width after the AT_MOST trial.
        if (measuredHeightSet) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (needsRemeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        int firstVisibleChildIndex = findVisibleChild(0);
        if (firstVisibleChildIndex >= 0) {
            View firstVisibleChild = getChildAt(firstVisibleChildIndex);
            LayoutParams firstVisibleParams = (LayoutParams) firstVisibleChild.getLayoutParams();
            // For example, with top padding 8, a first child 48 high and zero margins, a row with
            // bottom padding 8 gives 64. A stack instead adds the second child's top padding plus
            // 16dp, which is 32px at density 2.0.
            measuredHeight = getPaddingTop() + firstVisibleChild.getMeasuredHeight() + firstVisibleParams.topMargin + firstVisibleParams.bottomMargin;
            if (isVertical()) {
                int secondVisibleChildIndex = findVisibleChild(firstVisibleChildIndex + 1);
                if (secondVisibleChildIndex >= 0) {
                    measuredHeight += getChildAt(secondVisibleChildIndex).getPaddingTop() + ((int) (getResources().getDisplayMetrics().density * 16.0f));
                }
            } else {
                measuredHeight += getPaddingBottom();
            }
        }
        // setMinimumHeight requests another layout, so skipping equal values keeps each measure
        // from triggering a new one.
        if (ViewCompat.getMinimumHeight(this) != measuredHeight) {
            setMinimumHeight(measuredHeight);
        }
    }

    /**
     * Returns the index of the first VISIBLE (0) child at or after fromIndex, or -1 if there is
     * none, including when fromIndex is past the end.
     */
    private int findVisibleChild(int fromIndex) {
        int childCount = getChildCount();
        for (int i = fromIndex; i < childCount; i++) {
            if (getChildAt(i).getVisibility() == 0) {
                return i;
            }
        }
        return -1;
    }

    private void setStacked(boolean stacked) {
        // Stacked uses vertical orientation and gravity 17 (CENTER); the row uses horizontal and
        // 80 (BOTTOM). The spacer becomes GONE (8) when stacked and INVISIBLE (4) in a row, where
        // it still takes space.
        setOrientation(stacked ? 1 : 0);
        setGravity(stacked ? 17 : 80);
        View spacer = findViewById(R.id.spacer);
        if (spacer != null) {
            spacer.setVisibility(stacked ? 8 : 4);
        }
        // Moving each child from the second-last down to the first onto the end reverses the
        // order: [A,B,C] becomes [A,C,B], then [C,B,A]. A second call restores the original order.
        for (int i = getChildCount() - 2; i >= 0; i--) {
            bringChildToFront(getChildAt(i));
        }
    }
}
