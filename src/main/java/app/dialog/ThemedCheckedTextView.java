/*
 * CheckedTextView base that installs a VClickDrawable background and, when
 * DialogUtils.isFlagEnabled is true, applies the global theme's dialog_text_color and records it
 * on the view's TextViewAttr. Any exception during that setup is logged and construction still
 * completes. On a configuration change, refreshTheme runs first, then a new VClickDrawable is
 * built from the current context.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import app.display.util.GlobalThemeUtils;
import app.display.util.LogUtils;
import app.vclick.VClickDrawable;
import com.torviria.resmap.attr.BaseViewAttr;
import com.torviria.resmap.attr.ParserUtil;
import com.torviria.resmap.attr.TextViewAttr;

public abstract class ThemedCheckedTextView extends CheckedTextView {
    public ThemedCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        try {
            setBackground(new VClickDrawable(getContext()));

            if (DialogUtils.isFlagEnabled(context)) {
                int color = GlobalThemeUtils.getResourceId(context, "dialog_text_color", "color", "vivo");
                // A zero id skips setTextColor, but the TextViewAttr below still receives the 0.
                if (color != 0) {
                    setTextColor(context.getResources().getColor(color));
                }

                BaseViewAttr viewAttr = ParserUtil.getOrCreateViewAttr(this);
                if (viewAttr instanceof TextViewAttr) {
                    ((TextViewAttr) viewAttr).setGlobalTextColor(color);
                }
            }
        } catch (Exception e) {
            LogUtils.logError("error = " + e);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshTheme();
        setBackground(new VClickDrawable(getContext()));
    }

    /**
     * Empty hook that subclasses can override to reapply theme values when the configuration
     * changes.
     */
    protected void refreshTheme() {
        
    }
}
