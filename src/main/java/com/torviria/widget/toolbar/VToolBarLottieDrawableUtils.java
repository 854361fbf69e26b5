/*
 * Installs a LottieDrawable as a menu item's icon and loads its composition asynchronously from an
 * asset. When the item already shows the same asset, the new drawable keeps the old progress and
 * playing state. An existing Lottie icon can also be shrunk to fit the icon size for the current
 * orientation.
 */
package com.torviria.widget.toolbar;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

import app.menu.VMenuItemView;

import app.display.util.ValueUtils;

/**
 * @desc: 用于Lottie资源处理
 */
public class VToolBarLottieDrawableUtils {


    /**
     * Returns null for a null view or a blank asset. Otherwise it returns the new drawable at
     * once, and that drawable stays empty until the asset finishes loading.
     */
    public static LottieDrawable setLottieDrawable(VMenuItemView view, String iconAsset, boolean isLand) {
        if(view == null || ValueUtils.isBlank(iconAsset)) {
            return null;
        }
        float oldProgress;
        boolean oldSuportAnim;
        Drawable drawable = view.getIcon();
        // State carries over only when the current icon is a LottieDrawable and the item's icon
        // name equals the requested asset. Any other case starts at progress 0 and paused.
        if (drawable instanceof LottieDrawable && !ValueUtils.isBlank(view.getItemData().getIconName()) && TextUtils.equals(iconAsset, view.getItemData().getIconName())) {
            LottieDrawable oldDrawable = (LottieDrawable) drawable;
            oldProgress = oldDrawable.getProgress();
            oldSuportAnim = oldDrawable.isRunning();
        } else {
            oldProgress = 0f;
            oldSuportAnim = false;
        }
        LottieDrawable lottieDrawable = new LottieDrawable();
        // The drawable is installed before loading, so the icon already holds the object the
        // callback will fill.
        view.setIconInternal(lottieDrawable, isLand);

        LottieCompositionFactory.fromAsset(view.getContext(), iconAsset).addListener(new LottieListener<LottieComposition>() {
            @Override
            public void onResult(LottieComposition result) {
                // 先设置composition，再恢复原来的进度和播放状态
                lottieDrawable.setComposition(result);
                lottieDrawable.setProgress(oldProgress);
                // resumeAnimation continues from the restored progress instead of restarting from
                // 0.
                if(oldSuportAnim) {
                    lottieDrawable.resumeAnimation();
                }
            }
        });
        return lottieDrawable;
    }

    /**
     * A non-Lottie icon is rebuilt from the asset. An existing Lottie icon is only rescaled and
     * reinstalled.
     */
    public static void updateLottieDrawableLandstyle(VMenuItemView view,String iconAsset, boolean isLand) {
        if(!(view.getIcon() instanceof LottieDrawable)) {
            setLottieDrawable(view, iconAsset, isLand);
        }else{
            LottieDrawable lottieDrawable = (LottieDrawable) view.getIcon();
            int width = lottieDrawable.getBounds().width();
            int height = lottieDrawable.getBounds().height();
            int maxSize = view.getIconSize(isLand,width, height);
            float scaleX = (float) maxSize / width;
            float scaleY = (float) maxSize / height;
            // Example: bounds of 48×24 with maxSize 24 give scaleX 0.5 and scaleY 1. The minimum,
            // 0.5, keeps the aspect ratio, so the bounds become 24×12. Bounds that already fit are
            // left unchanged.
            if(width > maxSize || height > maxSize) {
                // 超出图标尺寸时缩放
                lottieDrawable.setBounds(0, 0, Math.round(width * Math.min(scaleX, scaleY)), Math.round(height * Math.min(scaleX, scaleY)));
            }
            view.setIconInternal(lottieDrawable, isLand);
        }
    }

}
