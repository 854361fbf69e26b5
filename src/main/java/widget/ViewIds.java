/*
 * Holds the ids of views inside VBlankView's content layout: the scroll view, the content layout,
 * the icon, the texts and the centred button layout.
 */
package widget;

import com.vivo.calculator.R;

/** Views of VBlankView's content layout. */
public abstract class ViewIds {
    public static final int scrollView = R.id.blank_scroll_view;
    public static final int contentLayout = R.id.blank_content_layout;
    public static final int blankIcon = R.id.blank_icon;
    public static final int blankText = R.id.blank_text;
    public static final int blankAssistText = R.id.blank_assist_text;
    public static final int centerButtonLayout = R.id.blank_center_button_layout;
}
