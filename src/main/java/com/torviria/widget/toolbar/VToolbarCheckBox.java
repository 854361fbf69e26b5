/*
 * Wraps a selection check box for use in a toolbar: the frame color comes from the toolbar's menu
 * icon tint unless a custom color overrides it, and the box is kept out of focus and
 * accessibility. setVCheckBoxSelectType applies a new check type on a later message-loop turn and
 * calls the caller's listener after a further animation delay, logging how long each stage took.
 * Status changes reported by the base class return through onStatusChanged and go on to the
 * listener stored with setCheckTypeChangedListener. Layout passes happen only through
 * requestLayoutInternal.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.torviria.widget.selection.SelectionThemeProvider;
import com.torviria.widget.selection.VCheckBox;

import app.display.util.GlobalThemeUtils;
import app.display.util.LogUtils;
import app.display.util.ResourceUtils;
import app.display.util.ViewCompatHelper;

public class VToolbarCheckBox extends VCheckBox implements SelectionThemeProvider.StatusChangeListener {

    private static final String TAG = "VToolbarCheckBox";
    
    protected VToolbar mVToolbar;
    private Context mContext;
    
    /**
     * Last type requested through setVCheckBoxSelectType; it starts at -1, so the first request
     * for any other type is not skipped.
     */
    private int mselectType = -1;
    private OnCheckTypeChangedListener mOnCheckedMultiStatusChangeListener;
    
    /**
     * Zero means no custom frame color is set, so a custom color whose value is 0 cannot override
     * the tint.
     */
    private int mCustomCheckFrameColor = 0;
    private int mCustomCheckBackgroundColor = 0;
    
    /**
     * Resource id of the tint color, resolved once in init.
     */
    private int menuIconTintResId;

    public VToolbarCheckBox(VToolbar vToolbar, Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Both constructors end in init, which reads styled attributes through getContext() and so
        // needs the base view built first.
        init(context, vToolbar);
    }

    public VToolbarCheckBox(Context context, VToolbar vToolbar) {
        super(context);
        init(context, vToolbar);
    }
    
    /**
     * The status argument is not read; the custom color wins when non-zero, otherwise the tint
     * resource is resolved again on each call.
     */
    @Override
    protected int getCurrentCheckFrameColor(int currentCheckMultiStatus) {
        if (mCustomCheckFrameColor != 0) {
            return mCustomCheckFrameColor;
        } else {
            return ResourceUtils.getColorRes(getContext(), menuIconTintResId);
        }
    }

    // 忽略外部的布局请求，需通过 requestLayoutInternal 触发布局
    @Override
    public void requestLayout() {
    }

    /**
     * Because requestLayout is a no-op here, this is the only way to get this view laid out again
     * after something that changes its size.
     */
    public void requestLayoutInternal() {
        super.requestLayout();
    }

    /**
     * Reports the status held by the base class, which can lag behind mselectType until the posted
     * update runs.
     */
    public int getVCheckBoxSelectType() {
        return getCurrentCheckMultiStatus();
    }

    public VToolbar getVToolbar() {
        return mVToolbar;
    }

    public void init(Context context, VToolbar vToolbar) {
        mContext = context;
        mVToolbar = vToolbar;
        // Reads the tint from the action-button style with no XML attributes, falling back to the
        // bundled menu icon color when the style sets none.
        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.VActionMenuItemView, R.attr.vActionButtonStyle, 0);
        menuIconTintResId = a.getResourceId(R.styleable.VActionMenuItemView_android_tint, R.color.torviria_vtoolbar_menu_icon_color_rom13_5);
        // The flag passed to the helper is true only when a toolbar exists and applies the global
        // theme; a null toolbar counts as false.
        menuIconTintResId = GlobalThemeUtils.getResIdOrDefault(mContext, menuIconTintResId, mVToolbar != null &&  mVToolbar.isApplyGlobalTheme(), "window_Title_Color_light", "color","vivo");
        a.recycle();

        setPadding(0, 0 ,0, 0);
        setGravity(Gravity.CENTER);
        setCheckFrameColor(ResourceUtils.getColorRes(getContext(), menuIconTintResId));

        // Registers itself so base-class status changes reach onStatusChanged below and then the
        // external listener.
        setCheckMultiStatusChangeListener(this);

        ViewCompatHelper.enableDefaultPressFeedback(this);

        // 不参与无障碍朗读
        ViewCompatHelper.setFocusableCompat(this ,false);
        ViewCompatHelper.setImportantForAccessibility(this ,View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * mselectType is updated at once, so a repeat call with the same type before the posted work
     * runs is dropped. Example: with a null listener the status is set on the next loop turn and
     * the log line comes 150 ms later; with a listener, its getCheckBoxAnimDelay sets that second
     * wait. The listener passed here serves only this call and is not stored.
     */
    public void setVCheckBoxSelectType(@VToolbar.VCheckboxSelectType int selectType, final OnCheckTypeChangedListener onCheckedMultiStatusChangeListener) {
        if(selectType == mselectType) {
            return;
        }
        mselectType = selectType;
        // Shared by both runnables; it collects the duration of each stage for one log line.
        StringBuffer buffer = new StringBuffer().append("selectType = " + selectType + ";");
        final long d = System.currentTimeMillis();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                long d2 = System.currentTimeMillis();
                buffer.append("run1-consume1 = " + (d2 - d) + ";");
                setCheckMultiStatus(selectType);
                long d3 = System.currentTimeMillis();
                buffer.append("setCheckMultiStatus-consume2 = " + (d3 - d2) + ";");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long d4 = System.currentTimeMillis();
                        buffer.append("run2-consume3 = " + (d4 - d3) + ";");
                        // The caller hears the new type only after the delay, leaving time for the
                        // check animation.
                        if (onCheckedMultiStatusChangeListener != null) {
                            onCheckedMultiStatusChangeListener.onStatusChanged(VToolbarCheckBox.this, selectType);
                        }
                        long d5 = System.currentTimeMillis();
                        buffer.append("onStatusChanged-consume4 = " + (d5 - d4) + ";");
                        LogUtils.logInfoTag(TAG, "setMenuItemVCheckBoxType-run: " + buffer);
                    }
                }, onCheckedMultiStatusChangeListener == null ? 150 : onCheckedMultiStatusChangeListener.getCheckBoxAnimDelay());
            }
        }, 0);
    }

    public void setCheckTypeChangedListener(OnCheckTypeChangedListener onCheckedMultiStatusChangeListener) {
        mOnCheckedMultiStatusChangeListener = onCheckedMultiStatusChangeListener;
    }

    @Override
    public void onStatusChanged(CompoundButton button, int multiStatus) {
        // With no listener set, base-class status changes are dropped here.
        if (mOnCheckedMultiStatusChangeListener != null) {
            mOnCheckedMultiStatusChangeListener.onStatusChanged(button, multiStatus);
        }
    }
    
    /**
     * 设置自定义的checkbox内部背景颜色
     * @param color 背景颜色
     */
    public void setCustomCheckBackgroundColor(int color) {
        setFollowSystemColor(false);
        mCustomCheckBackgroundColor = color;
        setCheckBackgroundColor(color);
    }
    
   /**
     * 设置自定义的checkbox边框颜色
     * @param color 边框颜色
     */
    public void setCustomCheckFrameColor(int color) {
        setFollowSystemColor(false);
        // Stored so getCurrentCheckFrameColor keeps returning it instead of the tint.
        mCustomCheckFrameColor = color;
        setCheckFrameColor(mCustomCheckFrameColor);
    }
    
    /**
     * Both methods have defaults, so a listener may implement only one; the 150 ms default matches
     * the wait used when no listener is passed.
     */
    public interface OnCheckTypeChangedListener {
        default void onStatusChanged(CompoundButton button, int multiStatus) {
        }

        default long getCheckBoxAnimDelay() {
            return 150;
        }
    }

}
