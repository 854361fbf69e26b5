/*
 * Builds a panel (a bar holding track and thumb, plus a label) and adds it to the host's overlay,
 * so it draws over the content without taking part in its layout. Layout changes and scroll ends
 * call updateThumb, which sizes the thumb by the ratio of visible extent to range and places it by
 * the scroll offset. show then slides the bar in and restarts the timed hide. Touches reach
 * onTouchEvent through the host's interceptor; a drag on the thumb scrolls the host to the
 * matching position. dismiss removes the panel.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

/**
 * A scroll bar drawn in the overlay of a scrolling view: a track with a thumb that follows the
 * scroll position and can be dragged, and a label shown while dragging. It hides itself after the
 * fade controller's delay once scrolling stops.
 */
public class ScrollbarOverlay {

    /**
     * The scrolling view seen by the scroll bar.
     */
    public interface ScrollHost {
        ViewGroupOverlay getOverlay();

        void setTouchInterceptor(OverlayFilter filter);

        void scrollBy(int dx, int dy);

        int getVerticalOffset();

        int getVerticalExtent();

        int getVerticalRange();

        int getHorizontalOffset();

        int getHorizontalExtent();

        int getHorizontalRange();

        CharSequence getLabel();

        void setScrollEndListener(Runnable runnable);
    }

    /**
     * Shows and hides the scroll bar (slide), its label (fade) and its track and thumb (both).
     */
    public interface FadeController {
        boolean isEnabled();

        int getDuration();

        void fadeIn(View view);

        void fadeOut(View view);

        void slideIn(View view);

        void slideOut(View view);

        void fadeInBoth(View track, View thumb);

        void fadeOutBoth(View track, View thumb);
    }

    /**
     * Supplies size and layout direction for the panel, and its message queue runs the delayed
     * hide.
     */
    private final ViewGroup mView;
    private final ScrollHost mHost;
    private final Rect mPadding;
    private final FadeController mFade;
    private final FrameLayout mPanel;
    private final FrameLayout mBar;
    final View mTrackView;
    final View mThumbView;
    final TextView mLabelView;
    /**
     * Floor for the thumb height: the thumb drawable's intrinsic height, or 48dp.
     */
    private final int mMinThumbHeight;
    /**
     * Kept in one field so removeCallbacks cancels the same Runnable that postDelayed queued.
     */
    private final Runnable mHideRunnable = this::hide;

    /**
     * While false, no hide is scheduled, so the bar stays shown.
     */
    private boolean mAnimating = true;
    private boolean mInteractive = true;
    private boolean mDragging;
    /**
     * Touch y and thumb translation captured at ACTION_DOWN; later moves are measured from these,
     * so the thumb keeps the point where it was grabbed.
     */
    private float mDragDownY;
    private float mDragThumbTop;
    /**
     * A value of 0 or less keeps the bar running to the view's bottom.
     */
    private int mBottom;
    /**
     * A value of 0 or less leaves setOffset unclamped.
     */
    private int mMaxOverscroll;
    private float mOffset;

    public ScrollbarOverlay(ViewGroup view, ScrollHost host, Rect padding, Drawable trackDrawable,
            Drawable thumbDrawable, Consumer textStyler, FadeController fadeController) {
        mView = view;
        mHost = host;
        mPadding = padding != null ? padding : new Rect();
        mFade = fadeController;
        Context context = view.getContext();
        float density = context.getResources().getDisplayMetrics().density;

        mTrackView = new View(context);
        mTrackView.setBackground(trackDrawable);
        mThumbView = new View(context);
        mThumbView.setBackground(thumbDrawable);
        // Fallbacks apply when a drawable is null or has no intrinsic size: the thumb is 4dp wide,
        // the track as wide as the thumb, and the thumb at least 48dp tall. At density 3, a null
        // thumb gives 12 by 144 px.
        int thumbWidth = intrinsic(thumbDrawable != null ? thumbDrawable.getIntrinsicWidth() : -1, 4 * density);
        int trackWidth = intrinsic(trackDrawable != null ? trackDrawable.getIntrinsicWidth() : -1, thumbWidth);
        mMinThumbHeight = intrinsic(thumbDrawable != null ? thumbDrawable.getIntrinsicHeight() : -1, 48 * density);

        mBar = new FrameLayout(context);
        mBar.addView(mTrackView, new FrameLayout.LayoutParams(trackWidth,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
        mBar.addView(mThumbView, new FrameLayout.LayoutParams(thumbWidth, mMinThumbHeight,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        // Track and thumb show only once the content can scroll.
        mTrackView.setAlpha(0f);
        mThumbView.setAlpha(0f);

        mPanel = new FrameLayout(context);
        // The bar takes the wider of track and thumb and hugs the end edge of the panel.
        mPanel.addView(mBar, new FrameLayout.LayoutParams(Math.max(trackWidth, thumbWidth),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        mLabelView = new TextView(context);
        mLabelView.setAlpha(0f);
        mPanel.addView(mLabelView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (textStyler != null) {
            textStyler.accept(mLabelView);
        }

        host.getOverlay().add(mPanel);
        // A scroll end refreshes the thumb and shows the bar again, which restarts the hide delay.
        host.setScrollEndListener(() -> y(0, 0));
        // Only MotionEvents are handled; anything else is passed on by returning false.
        host.setTouchInterceptor(event -> event instanceof MotionEvent && onTouchEvent((MotionEvent) event));
        if (host instanceof RecyclerScrollHost) {
            ((RecyclerScrollHost) host).setOverlay(this);
        }
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> layoutPanel());
        // A view that is already laid out fires no layout change until its next layout, so the
        // panel is laid out right away.
        if (view.isLaidOut()) {
            layoutPanel();
        }
    }

    /**
     * Drawable reports -1 when it has no intrinsic size; any size of 0 or less uses the rounded
     * fallback.
     */
    private static int intrinsic(int size, float fallback) {
        return size > 0 ? size : Math.round(fallback);
    }

    /**
     * The view scrolled by dx, dy: the thumb follows and the bar shows until the fade delay.
     */
    public void y(int dx, int dy) {
        updateThumb();
        show();
    }

    /**
     * Turning animation off also cancels a pending hide, so a bar that is showing stays.
     */
    public void setAnimating(boolean animating) {
        mAnimating = animating;
        if (!animating) {
            mView.removeCallbacks(mHideRunnable);
        }
    }

    public void setInteractive(boolean interactive) {
        mInteractive = interactive;
    }

    public void setFocusable(boolean focusable) {
        mPanel.setFocusable(focusable);
    }

    public void dismiss() {
        // The pending hide is cancelled first, so it cannot run against a panel that has already
        // been removed.
        mView.removeCallbacks(mHideRunnable);
        mHost.getOverlay().remove(mPanel);
    }

    /**
     * Moves the bar along with an over-scroll of the content, at most maxOverscroll px.
     */
    public void setOffset(float offset) {
        // With a maximum of 40, an offset of 55 becomes 40 and -70 becomes -40.
        mOffset = mMaxOverscroll > 0 ? Math.max(-mMaxOverscroll, Math.min(mMaxOverscroll, offset)) : offset;
        mBar.setTranslationY(mOffset);
    }

    /**
     * The bar ends at bottom (px from the view's top, 0 for the view's bottom); over-scroll moves
     * it by at most maxOverscroll px.
     */
    public void updateBounds(int bottom, int maxOverscroll) {
        mBottom = bottom;
        mMaxOverscroll = maxOverscroll;
        layoutPanel();
    }

    /**
     * Once a drag has begun on the thumb, every event returns true until UP or CANCEL; otherwise
     * only an ACTION_DOWN on the thumb is taken.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mInteractive || !isScrollable() || !isOnThumb(event.getX(), event.getY())) {
                    return false;
                }
                mDragging = true;
                mDragDownY = event.getY();
                mDragThumbTop = mThumbView.getTranslationY();
                // Keeps the parent from taking the gesture over as its own scroll while the thumb
                // is dragged.
                mView.getParent().requestDisallowInterceptTouchEvent(true);
                CharSequence label = mHost.getLabel();
                if (label != null) {
                    mLabelView.setText(label);
                    mFade.fadeIn(mLabelView);
                }
                show();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return false;
                }
                float travel = trackLength() - mThumbView.getHeight();
                if (travel > 0) {
                    // The thumb top is clamped to the travel, then mapped onto the scroll range.
                    // With travel 800, top 200 and range 4000, the target is 1000, and scrollBy
                    // moves by the difference from the current offset.
                    float top = Math.max(0, Math.min(travel, mDragThumbTop + event.getY() - mDragDownY));
                    int target = Math.round(top / travel * scrollRange());
                    mHost.scrollBy(0, target - mHost.getVerticalOffset());
                    updateThumb();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                mFade.fadeOut(mLabelView);
                // mDragging is already false, so the hide is posted, and the bar stays visible for
                // the fade delay after release.
                scheduleHide();
                return true;
            default:
                return mDragging;
        }
    }

    private boolean isOnThumb(float x, float y) {
        // In LTR, the hit zone is the last slop px before the bar's right edge; in RTL, it is the
        // first slop px after the left padding.
        int barLeft = mPanel.getWidth() - mPadding.right - mBar.getWidth();
        // The thumb is easier to catch than it is wide: the end third of 48dp counts.
        float slop = Math.max(mBar.getWidth(), 48 * mView.getResources().getDisplayMetrics().density);
        boolean inX = mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                ? x <= mPadding.left + slop : x >= barLeft + mBar.getWidth() - slop;
        // The thumb's top combines the bar's layout top, its over-scroll translation and the
        // thumb's own translation.
        float top = mBar.getTop() + mBar.getTranslationY() + mThumbView.getTranslationY();
        return inX && y >= top && y <= top + mThumbView.getHeight();
    }

    /**
     * Content range minus visible extent; 0 or less means all the content fits.
     */
    private int scrollRange() {
        return mHost.getVerticalRange() - mHost.getVerticalExtent();
    }

    private boolean isScrollable() {
        return scrollRange() > 0;
    }

    private int trackLength() {
        return mBar.getHeight();
    }

    private void layoutPanel() {
        int width = mView.getWidth();
        int height = mView.getHeight();
        FrameLayout.LayoutParams barParams = (FrameLayout.LayoutParams) mBar.getLayoutParams();
        barParams.topMargin = mPadding.top;
        // The bar is lifted so it ends at mBottom. With view height 2000, mBottom 1800 and bottom
        // padding 20, the margin is 220; an mBottom beyond the height adds only the padding.
        barParams.bottomMargin = (mBottom > 0 ? Math.max(0, height - mBottom) : 0) + mPadding.bottom;
        // The end margin uses the padding on the end edge: left in RTL, right otherwise.
        barParams.setMarginEnd(mView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? mPadding.left : mPadding.right);
        // The overlay does not measure or lay out the views added to it, so the panel is sized by
        // hand to match the view.
        mPanel.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        mPanel.layout(0, 0, width, height);
        updateThumb();
    }

    private void updateThumb() {
        int range = mHost.getVerticalRange();
        int extent = mHost.getVerticalExtent();
        if (range <= extent || trackLength() <= 0) {
            mFade.fadeOutBoth(mTrackView, mThumbView);
            return;
        }
        // The thumb is the track scaled by extent over range, kept between the minimum and the
        // track length. With track 1000, extent 500 and range 5000, it is 100 px unless the
        // minimum is larger.
        int thumbHeight = Math.max(mMinThumbHeight, trackLength() * extent / range);
        thumbHeight = Math.min(thumbHeight, trackLength());
        // The bar is laid out again by hand only when the height changes, for the same overlay
        // reason.
        if (mThumbView.getHeight() != thumbHeight) {
            mThumbView.getLayoutParams().height = thumbHeight;
            mBar.measure(View.MeasureSpec.makeMeasureSpec(mBar.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mBar.getHeight(), View.MeasureSpec.EXACTLY));
            mBar.layout(mBar.getLeft(), mBar.getTop(), mBar.getRight(), mBar.getBottom());
        }
        // The offset is taken as a fraction of the scrollable distance and clamped to 0..1 against
        // over-scroll; an offset of 2250 out of 4500 puts the thumb halfway along its travel.
        float fraction = Math.max(0f, Math.min(1f, (float) mHost.getVerticalOffset() / (range - extent)));
        mThumbView.setTranslationY(fraction * (trackLength() - thumbHeight));
        mFade.fadeInBoth(mTrackView, mThumbView);
    }

    private void show() {
        mFade.slideIn(mBar);
        scheduleHide();
    }

    private void scheduleHide() {
        mView.removeCallbacks(mHideRunnable);
        // Any earlier pending hide is cancelled first, so each show restarts the delay. Nothing is
        // posted while dragging, while animation is off or when the fade controller is disabled.
        if (mAnimating && mFade.isEnabled() && !mDragging) {
            mView.postDelayed(mHideRunnable, mFade.getDuration());
        }
    }

    private void hide() {
        if (!mDragging) {
            mFade.slideOut(mBar);
        }
    }
}
