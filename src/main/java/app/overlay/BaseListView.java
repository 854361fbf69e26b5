/*
 * Abstract ListView subtype; OverlayBuilder casts any ListView parent to it before creating a
 * NullScrollHost.
 */
package app.overlay;

import android.widget.ListView;

public abstract class BaseListView extends ListView {

    protected BaseListView() {
        super(null);
    }

}
