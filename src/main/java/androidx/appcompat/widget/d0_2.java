package androidx.appcompat.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;

/**
 * Row of menu item views at the end of the inner toolbar. Each child carries its item under the
 * tag R.id.torviria_vtoolbar_tagkey_vmenuItemview_itemdata_rom14_0.
 */
public class d0_2 extends LinearLayout {

    public d0_2(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBaselineAligned(false);
    }

    /** Receives the clicks on the menu items. */
    public interface a_2 {
        boolean onMenuItemClick(MenuItem item);
    }
}
