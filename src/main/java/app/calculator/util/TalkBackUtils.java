/*
 * Adjusts views for screen readers: one helper reports whether touch exploration is active, and
 * the other, only then, strips the click action from a view's accessibility node.
 */
package app.calculator.util;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.vivo.calculator.BBKCalculatorApplication;

import vivo.util.VLog;

/**
 * 无障碍工具类，用于屏幕助手相关处理操作
 */
public abstract class TalkBackUtils {

    public static void removeTwoClickAction(View view) {
        // The check runs once per call, so a view set up while the screen reader is off keeps its
        // click action afterwards.
        if (!isTalkBackEnabled() || view == null) {
            VLog.e("BBKCalculator/TalkBackUtils", "clearTwoClickAction is null return");
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            // 清除 TalkBack 下的双击操作提示
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(view, info);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setClickable(false);
            }
        });
    }

    public static boolean isTalkBackEnabled() {
        // Returns true only when accessibility and touch exploration are both on; a null manager
        // counts as off.
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                BBKCalculatorApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // 依次判断当前是否开启talkBack
        return accessibilityManager != null && accessibilityManager.isEnabled()
                && accessibilityManager.isTouchExplorationEnabled();
    }
}
