/*
 * Wraps a subclass-built view: the constructor adds whatever createView returns as the only child,
 * at full width and wrapped height.
 */
package seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the seek bar view that a subclass creates, filling this layout.
 */
public abstract class BaseSeekbar extends FrameLayout {
    protected Context context;
    protected View view;

    public BaseSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // createView runs inside this constructor, before any subclass field is set; only context
        // is already assigned.
        addView(createView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public abstract View createView();
}
