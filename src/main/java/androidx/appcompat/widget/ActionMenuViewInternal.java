package androidx.appcompat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;

/**
 * Row of menu item views at the end of the inner toolbar. Each child carries its item under the
 * tag R.id.torviria_vtoolbar_tagkey_vmenuItemview_itemdata_rom14_0.
 */
public class ActionMenuViewInternal extends LinearLayout {

    public ActionMenuViewInternal(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Without baseline alignment, item views of different heights centre vertically instead of
        // lining up their text.
        setBaselineAligned(false);
    }

    /** Receives the clicks on the menu items. */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
