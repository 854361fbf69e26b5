package scroll;

import android.content.Context;
import android.widget.ScrollView;

/** Switches nested scrolling of a scroll view on or off. */
public abstract class ScrollViewHelper {

    public static void setNestedScrollEnable(Context context, ScrollView scrollView, boolean enable) {
        // A null scroll view is ignored, so the result of a failed view lookup needs no check.
        if (scrollView != null) {
            scrollView.setNestedScrollingEnabled(enable);
        }
    }
}
