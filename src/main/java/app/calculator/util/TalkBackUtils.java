package app.calculator.util;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.D_2;

import com.vivo.calculator.BBKCalculatorApplication;

import vivo.util.VLog;

/**
 * 无障碍工具类，用于屏幕助手相关处理操作
 */
public abstract class TalkBackUtils {

    /**
     * This does nothing unless TalkBack is active, so touch handling without a screen reader is
     * unchanged.
     */
    public static void removeTwoClickAction(View view) {
        if (!isTalkBackEnabled() || view == null) {
            VLog.e("BBKCalculator/TalkBackUtils", "clearTwoClickAction is null return");
            return;
        }
        // The delegate is installed on each call, replacing any delegate the view already had.
        D_2.m0(view, new androidx.core.view.a_2() {
            // 清除 TalkBack 下的双击操作提示
            @Override
            public void g(View view, androidx.core.view.accessibility.g_2 info) {
                // The default node info is built first so that only the entries changed below
                // differ from it.
                super.g(view, info);
                info.J(androidx.core.view.accessibility.g_2.a_2.i);
                info.Q(false);
            }
        });
    }

    /**
     * A screen reader is treated as active only when accessibility and touch exploration are both
     * enabled.
     */
    public static boolean isTalkBackEnabled() {
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                BBKCalculatorApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // 依次判断当前是否开启talkBack
        return accessibilityManager != null && accessibilityManager.isEnabled()
                && accessibilityManager.isTouchExplorationEnabled();
    }
}
