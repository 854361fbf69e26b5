package com.torviria.widget.toolbar;

import android.content.Context;

/**
 * The toolbar's built-in icons. The screens name the back arrow by the icon codes below instead of
 * a resource id.
 */
public interface VToolBarDefaultIcon {
    int ICON_BACK = 3859;
    int ICON_BACK_BUTTON = 3909;

    /** The drawable of a built-in icon, by menu id, icon code or drawable id; 0 when there is none. */
    static int getInternalResource(int id, Context context, float romVersion) {
        // Icon codes are turned into the matching menu ids; any other id goes to the lookup
        // unchanged.
        if (id == ICON_BACK) {
            id = R.id.torviria_action_menu_back;
        } else if (id == ICON_BACK_BUTTON) {
            id = R.id.torviria_action_menu_back_button;
        }
        // Returns 0 when the table has no drawable for the id at this rom version.
        return VToolbarDefaultIconUtils.get().getDefaultIconInfos(id, context, romVersion);
    }
}
