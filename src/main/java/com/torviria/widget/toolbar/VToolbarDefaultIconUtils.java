/*
 * Builds one shared table of default drawables for toolbar menu ids, registered per rom version,
 * and answers lookups for a menu id at a given version. The constructor fills the table through
 * putDefaultIconInfos from the base class, and get creates the single instance on first use.
 * getDefaultIconInfos scans the stored entries and returns the drawable of an exact version match,
 * otherwise that of the highest registered version for the id, and 0 when nothing matches.
 */
package com.torviria.widget.toolbar;

import android.content.Context;

public class VToolbarDefaultIconUtils extends VToolbarDefaultIconBaseUtils implements VToolBarDefaultIcon {
    /**
     * volatile, so a thread that reads a non-null reference also sees the table the constructor
     * filled.
     */
    private static volatile VToolbarDefaultIconUtils instance;

    /**
     * Only back, back button and complete are registered at both 5.0 and 6.0 with a different
     * drawable per version; the rest are registered at 6.0 only, so a lookup at 5.0 for them falls
     * back to the 6.0 drawable.
     */
    protected VToolbarDefaultIconUtils() {
        putDefaultIconInfos(R.id.torviria_action_menu_back, 5.0f, R.drawable.torviria_toolbar_icon_back_vos5);
        putDefaultIconInfos(R.id.torviria_action_menu_back, 6.0f, R.drawable.torviria_toolbar_icon_back_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_back_button, 5.0f, R.drawable.torviria_toolbar_icon_back_vos5);
        putDefaultIconInfos(R.id.torviria_action_menu_back_button, 6.0f, R.drawable.torviria_toolbar_icon_back_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_add, 6.0f, R.drawable.torviria_vtoolbar_icon_add_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_add_button, 6.0f, R.drawable.torviria_vtoolbar_icon_add_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_edit, 6.0f, R.drawable.torviria_vtoolbar_icon_edit_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_edit_button, 6.0f, R.drawable.torviria_vtoolbar_icon_edit_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_complete, 5.0f, R.drawable.torviria_vtoolbar_icon_complete_vos5);
        putDefaultIconInfos(R.id.torviria_action_menu_complete, 6.0f, R.drawable.torviria_vtoolbar_icon_complete_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_close, 6.0f, R.drawable.torviria_vtoolbar_icon_close_x_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_delete, 6.0f, R.drawable.torviria_vtoolbar_icon_delete_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_search, 6.0f, R.drawable.torviria_vtoolbar_icon_search_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_settings, 6.0f, R.drawable.torviria_vtoolbar_icon_settings_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_share, 6.0f, R.drawable.torviria_vtoolbar_icon_share_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_message, 6.0f, R.drawable.torviria_vtoolbar_icon_message_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_camera, 6.0f, R.drawable.torviria_vtoolbar_icon_camera_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_details, 6.0f, R.drawable.torviria_vtoolbar_icon_details_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_history, 6.0f, R.drawable.torviria_vtoolbar_icon_history_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_save, 6.0f, R.drawable.torviria_vtoolbar_icon_save_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_more, 6.0f, R.drawable.torviria_vtoolbar_icon_menu_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_like, 6.0f, R.drawable.torviria_vtoolbar_icon_like_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_picture, 6.0f, R.drawable.torviria_vtoolbar_icon_picture_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_list, 6.0f, R.drawable.torviria_vtoolbar_icon_list_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_video, 6.0f, R.drawable.torviria_vtoolbar_icon_video_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_sort, 6.0f, R.drawable.torviria_vtoolbar_icon_sort_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_previous, 6.0f, R.drawable.torviria_vtoolbar_icon_previous_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_next, 6.0f, R.drawable.torviria_vtoolbar_icon_next_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_contact, 6.0f, R.drawable.torviria_vtoolbar_icon_contact_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_option, 6.0f, R.drawable.torviria_vtoolbar_icon_option_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_voice, 6.0f, R.drawable.torviria_vtoolbar_icon_voice_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_adjust_font, 6.0f, R.drawable.torviria_vtoolbar_icon_adjust_font_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_fun_description, 6.0f, R.drawable.torviria_vtoolbar_icon_fun_description_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_label, 6.0f, R.drawable.torviria_vtoolbar_icon_label_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_projection_screen, 6.0f, R.drawable.torviria_vtoolbar_icon_projection_screen_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_star, 6.0f, R.drawable.torviria_vtoolbar_icon_more_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_timer, 6.0f, R.drawable.torviria_vtoolbar_icon_timer_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_unlock, 6.0f, R.drawable.torviria_vtoolbar_icon_unlock_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_scan, 6.0f, R.drawable.torviria_vtoolbar_icon_scan_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_choose, 6.0f, R.drawable.torviria_vtoolbar_icon_choose_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_email, 6.0f, R.drawable.torviria_vtoolbar_icon_email_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_convert_doc, 6.0f, R.drawable.torviria_vtoolbar_icon_convert_doc_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_delivery, 6.0f, R.drawable.torviria_vtoolbar_icon_delivery_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_export, 6.0f, R.drawable.torviria_vtoolbar_icon_export_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_filter, 6.0f, R.drawable.torviria_vtoolbar_icon_filter_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_game_data, 6.0f, R.drawable.torviria_vtoolbar_icon_game_data_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_help, 6.0f, R.drawable.torviria_vtoolbar_icon_help_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_home, 6.0f, R.drawable.torviria_vtoolbar_icon_home_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_listen_off, 6.0f, R.drawable.torviria_vtoolbar_icon_listen_off_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_listen_on, 6.0f, R.drawable.torviria_vtoolbar_icon_listen_on_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_music_recognizer, 6.0f, R.drawable.torviria_vtoolbar_icon_music_recognizer_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_palace_grid, 6.0f, R.drawable.torviria_vtoolbar_icon_palace_grid_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_scan_card, 6.0f, R.drawable.torviria_vtoolbar_icon_scan_card_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_schedule, 6.0f, R.drawable.torviria_vtoolbar_icon_schedule_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_shop_cart, 6.0f, R.drawable.torviria_vtoolbar_icon_shop_cart_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_traffic_switch, 6.0f, R.drawable.torviria_vtoolbar_icon_traffic_switch_vos6);
        putDefaultIconInfos(R.id.torviria_action_menu_ring_bell, 6.0f, R.drawable.torviria_vtoolbar_icon_ring_bell_vos6);
        // These ids are registered at 6.0 with resource 0, so a lookup for them returns 0 just as
        // for an id with no entry.
        putDefaultIconInfos(R.id.torviria_action_menu_hearing, 6.0f, 0);
        putDefaultIconInfos(R.id.torviria_action_menu_video_correlation, 6.0f, 0);
        putDefaultIconInfos(R.id.torviria_action_menu_cross, 6.0f, 0);
        putDefaultIconInfos(R.id.torviria_action_menu_cross_out, 6.0f, 0);
        putDefaultIconInfos(R.id.torviria_action_menu_smart_cleaning, 6.0f, 0);
        putDefaultIconInfos(R.id.torviria_action_menu_picture_outline, 6.0f, 0);
        putDefaultIconInfos(R.id.torviria_action_menu_video_outline, 6.0f, 0);
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner one stops two threads that both saw null from each building a table.
     */
    public static VToolbarDefaultIconUtils get() {
        if (instance == null) {
            synchronized (VToolbarDefaultIconUtils.class) {
                if (instance == null) {
                    instance = new VToolbarDefaultIconUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The context argument is not read. Example: for the back id at 5.0 the 5.0 entry matches
     * exactly; at 5.5 or at 4.0 nothing matches exactly, so the 6.0 entry wins as the highest
     * version, even though 4.0 is below it. For the add id at 5.0 only the 6.0 entry exists and is
     * returned.
     */
    public int getDefaultIconInfos(int menuId, Context context, float romversion) {
        VToolbarDefaultIconInfo first = null;
        VToolbarDefaultIconInfo second = null;
        // An exact version match ends the scan, so if several matching entries share that version,
        // whichever the map yields first wins.
        for (VToolbarDefaultIconInfo info : defaultIconMaps.values()) {
            // An entry matches when menuId equals either its icon type or its icon resource id.
            if (menuId != info.getIconType() && menuId != info.getIconResId()) {
                continue;
            }
            // Versions are compared as floats with ==, so the caller must pass exactly the value
            // that was registered, such as 6.0f; 5.99f falls through to the fallback.
            if (info.getRomversion() == romversion) {
                first = info;
                break;
            } else if (second == null || info.getRomversion() >= second.getRomversion()) {
                second = info;
            }
        }
        // An exact match is preferred over the highest-version fallback, regardless of which was
        // found first.
        if (first != null) {
            return first.getIconResId();
        } else if (second != null) {
            return second.getIconResId();
        }
        // Reached when no entry matched the id; a matched entry stored with resource 0 also yields
        // 0 above, so callers cannot tell the two cases apart.
        return 0;
    }
}
