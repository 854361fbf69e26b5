/*
 * Abstract handle on a scroll panel; its constructor builds the panel through createPanel, so
 * subclasses must not depend on their own fields inside createPanel because those are not yet
 * initialized. The create factory only ever returns an OverlayPanelDelegate.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;

public abstract class PanelDelegate {

    protected abstract Object createPanel(ViewGroup host);

    public abstract Object getPanel();

    public static PanelDelegate create(ViewGroup scrollView) {
        return new OverlayPanelDelegate(scrollView);
    }

    public Object panel = null;

    public PanelDelegate(ViewGroup host) {
        panel = createPanel(host);
    }

    public abstract void dismiss();
    public abstract void setOffset(float position);
    public abstract boolean onTouchEvent(MotionEvent event);
    public abstract void updateBounds(int top, int bottom, int verticalMax, int maxOverscroll);
    public abstract void setInteractive(boolean newInteractive);
}
