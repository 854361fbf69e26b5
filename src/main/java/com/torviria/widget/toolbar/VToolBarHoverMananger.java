/*
 * Registers the toolbar's navigation, logo, menu and edit-layout buttons as targets of a
 * hover-effect object. That object is found as a tag on the activity's decor view and is driven
 * only through reflection. updateHoverTargets looks up the effect, then posts and delays one
 * update message on the main looper. The handler collects the targets with their dp sizes and
 * returns early if they match the cached lists. Otherwise it clears the targets registered under
 * the toolbar and adds the new set. setHoverViewGroup must be called before any update, because
 * the availability check reads the internal toolbar without a null check.
 */
package com.torviria.widget.toolbar;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.VToolbarInternal;

import java.util.ArrayList;
import java.util.List;

import app.display.util.CollectionUtils;
import app.display.util.ReflectionUtils;
import app.display.util.ResourceUtils;
import app.display.util.ViewCompatHelper;

/**
 * @描述: 用于支持Hover效果的管理器
 */
public class VToolBarHoverMananger {
    private static final String TAG = "VToolBarHoverMananger";

    /**
     * A single message kind; the delayed update is keyed by it so pending copies can be removed.
     */
    private static final int MSG_WHAT_UPDATE_HOVER = 0x00FF;

    private static final int HOVER_VIEW_RADIUS = 8;

    private VToolbar mToolbar;

    private VToolbarInternal mVToolbarInternal;

    private VEditLayout mVEditLayout;

    private Object mHoverEffect;

    private ViewGroup mHoverEffectRootView;
    private ViewGroup mTrargetGroupView;
    /**
     * The last registered targets and sizes, in the same order they were added. The handler
     * compares against them to skip redundant re-registration.
     */
    private List<View> mCurTargets = new ArrayList<>();
    private List<Integer> mCurWidths = new ArrayList<>();
    private List<Integer> mCurHeights = new ArrayList<>();

    private boolean hoverEffectEnable = true;
    public VToolBarHoverMananger(VToolbar toolbar) {
        mToolbar = toolbar;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread because the handler uses the main looper, so views are read
            // on the UI thread.
            if (MSG_WHAT_UPDATE_HOVER == msg.what) {
                if (mHoverEffect == null || !checkHoverAvaliable()) {
                    return;
                }
                List<View> hoverTargets = new ArrayList<>();
                List<Integer> hoverWidths = new ArrayList<>();
                List<Integer> hoverHeights = new ArrayList<>();
                Object hoverScene = getHoverParams_sence(hoverTargets, hoverWidths, hoverHeights);
                //判断是否和上次重复，重复就不重新添加
                if (mCurTargets.equals(hoverTargets) && mCurWidths.equals(hoverWidths) && mCurHeights.equals(hoverHeights)) {
                    return;
                }
                // If the scene class cannot be loaded, the cached lists are left untouched and
                // nothing is registered.
                Class<?> sceneClass = forNameClass("com.vivo.widget.hover.base.Scene");
                if (sceneClass == null) {
                    return;
                }
                //添加新的
                removeHoverTargets();
                // The cache is replaced only after the old targets are cleared, so it always
                // mirrors what was last handed to addHoverTargets.
                CollectionUtils.replaceAll(mCurTargets, hoverTargets);
                CollectionUtils.replaceAll(mCurWidths, hoverWidths);
                CollectionUtils.replaceAll(mCurHeights, hoverHeights);
                ReflectionUtils.invokeMethod(mHoverEffect, "addHoverTargets", new Class[]{List.class, View.class, sceneClass, List.class, List.class, int.class}, new Object[]{hoverTargets, mTrargetGroupView, hoverScene, hoverWidths, hoverHeights, HOVER_VIEW_RADIUS});
                ReflectionUtils.invokeMethod(mHoverEffect, "updateAllTargetsPosition", new Class[0], new Object[0]);
                ReflectionUtils.invokeMethod(mHoverEffect, "resetPointer", new Class[]{boolean.class}, new Object[]{false});
            }
        }
    };

    /**
     * 内部根据vigour_shadow_light_background特征key寻找
     */
    private static int sMinelinShadowLightBackground = 0;

    /**
     * Null views are skipped, which keeps the three lists the same length. Sizes are converted
     * from px to dp, so they are only meaningful after the view has been measured.
     */
    private static void addView2Targets(List<View> hoverTargets, List<Integer> hoverWidths, List<Integer> hoverHeights, View target) {
        if (target == null) {
            return;
        }
        // Each hover target is also given the system arrow pointer icon.
        target.setPointerIcon(PointerIcon.getSystemIcon(target.getContext(), PointerIcon.TYPE_ARROW));
        hoverTargets.add(target);
        hoverWidths.add(ResourceUtils.pxToDp(target.getMeasuredWidth()));
        hoverHeights.add(ResourceUtils.pxToDp(target.getMeasuredHeight()));
    }


    private boolean checkHoverAvaliable() {
        // Hover stays off until the responsive state exists with windowStatus equal to 2, the
        // feature is enabled and the toolbar is attached to a window.
        if (mVToolbarInternal.responsiveState == null || mVToolbarInternal.responsiveState.windowStatus != 2 || !hoverEffectEnable || !mToolbar.isAttachedToWindow()) {
            return false;
        }
        return true;
    }

    private Class<?> forNameClass(String className) {
        Class<?> clazz = null;
        try {
            // Any failure to load the class yields null instead of an exception.
            clazz = Class.forName(className);
        } catch (Exception ignored) {
        }
        return clazz;
    }

    /**
     * Targets are collected in a fixed order: navigation button, logo, each menu child, then the
     * edit layout's left and right buttons. A fresh scene object is created on every call.
     */
    private Object getHoverParams_sence(List<View> hoverTargets, List<Integer> hoverWidths, List<Integer> hoverHeights) {
        if (mVToolbarInternal != null) {
            View mHoverMenu_left_view = mVToolbarInternal.getNavButtonView();
            addView2Targets(hoverTargets, hoverWidths, hoverHeights, mHoverMenu_left_view);
            //添加hover效果目标view
            addView2Targets(hoverTargets, hoverWidths, hoverHeights, mVToolbarInternal.getLogoView());
            ViewGroup mainMenuLayout = mVToolbarInternal.getMenuLayout();
            int count = mainMenuLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View menuItemView = mainMenuLayout.getChildAt(i);
                addView2Targets(hoverTargets, hoverWidths, hoverHeights, menuItemView);
            }
        }
        if (mVEditLayout != null) {
            addView2Targets(hoverTargets, hoverWidths, hoverHeights, mVEditLayout.getLeftButton());
            addView2Targets(hoverTargets, hoverWidths, hoverHeights, mVEditLayout.getRightButton());
        }

        Object scence;
        scence = ReflectionUtils.newInstanceOf("com.vivo.widget.hover.scene.SegmentScene", new Class[0], new Object[0]);
        return scence;
    }

    private void sendMsgDelay(Message msg, boolean needRemove, long delayedTime) {
        if(msg == null){
            return;
        }
        if(needRemove) {
            // Removing earlier messages with the same what means a burst of update requests
            // collapses into a single pending update.
            mHandler.removeMessages(msg.what);
        }
        mHandler.sendMessageDelayed(msg, delayedTime);
    }
    public void findHoverEffectfromDecorView() {
        // The lookup runs only until an effect is found. After that, the effect can change only
        // through setHoverEffect.
        if (mHoverEffect != null) {
            return;
        }
        if (!checkHoverAvaliable()) {
            return;
        }
        Context context = mToolbar.getContext();
        Activity activity = ViewCompatHelper.getActivity(context);
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View tempRoot = window.getDecorView();
        // The resource id is cached in a static field shared by all instances. It is looked up
        // again only while it is still 0.
        if (sMinelinShadowLightBackground == 0) {
            sMinelinShadowLightBackground = ResourceUtils.getIdentifierId(context, "minelin_shadow_light_background", "color", context.getPackageName());
        }
        mHoverEffect = ViewCompatHelper.getTag(tempRoot, sMinelinShadowLightBackground);
    }

    public Object getHoverEffect() {
        return mHoverEffect;
    }

    public void removeHoverTargets() {
        // Without an effect, the cache is left as is. The effect's targets are cleared under
        // mTrargetGroupView, which is the toolbar.
        if (mHoverEffect == null) {
            return;
        }
        //清除已占用的区域，这里的参数targetGroup要和addHoverTargets的targetGroup参数一致，否则找不到对应的关联关系
        mCurTargets.clear();
        mCurHeights.clear();
        mCurWidths.clear();
        ReflectionUtils.invokeMethod(mHoverEffect, "clearTargetsByParent", new Class[]{View.class}, new Object[]{mTrargetGroupView});
    }

    public void setHoverEffect(Object hoverEffect) {
        //先清除旧的目标，再更新
        removeHoverTargets();
        mHoverEffect = hoverEffect;
        updateHoverTargets();
    }

    public void setHoverEffectEnable(boolean enable) {
        // A repeated value is ignored, so disabling twice does not clear twice.
        if(hoverEffectEnable == enable) {
            return;
        }
        hoverEffectEnable = enable;
        if(hoverEffectEnable == false) {
            removeHoverTargets();
        }else{
            findHoverEffectfromDecorView();
            updateHoverTargets();
        }
    }

    /**
     * The hover group is the toolbar itself; mHoverEffectRootView is stored here but is not read
     * in this class.
     */
    public void setHoverViewGroup(VToolbarInternal  vToolbarInternal, VEditLayout vEditLayout){
        mVToolbarInternal = vToolbarInternal;
        mVEditLayout = vEditLayout;
        mHoverEffectRootView = (ViewGroup) mToolbar.getRootView();
        mTrargetGroupView = mToolbar;
    }

    public void updateHoverTargets() {
        findHoverEffectfromDecorView();
        // Posting to the toolbar, then waiting 100 ms, defers target collection until after the
        // current frame. Sizes and children are read only when the message runs.
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                sendMsgDelay(mHandler.obtainMessage(MSG_WHAT_UPDATE_HOVER), true, 100);
            }
        });
    }

}
