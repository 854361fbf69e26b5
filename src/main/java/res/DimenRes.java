/*
 * Constants that alias the switch dimension resources, with camel-case names for one switch class
 * and snake-case names for the other. Several names share a single resource, so changing that
 * resource changes every name that refers to it.
 */
package res;

import com.vivo.calculator.R;

/**
 * Dimension ids of the switches: camel-case names for MoveBoolButton, snake-case ones for
 * LegacyMoveBoolButton.
 */
public abstract class DimenRes {
    public static final int paddingHorizontal = R.dimen.switch_padding_horizontal;
    public static final int paddingVertical = R.dimen.switch_padding_vertical;
    public static final int trackStrokeWidth = R.dimen.switch_track_stroke_width;
    public static final int ringStrokeWidth = R.dimen.switch_ring_stroke_width;
    public static final int trackInnerHeight = R.dimen.switch_track_inner_height;
    public static final int thumbStartRadius = R.dimen.switch_thumb_start_radius;
    public static final int thumbEndRadius = R.dimen.switch_thumb_end_radius;
    public static final int trackWidth = R.dimen.switch_track_width;
    public static final int dragThreshold = R.dimen.switch_drag_threshold;
    public static final int trackHeight = R.dimen.switch_track_height;
    public static final int restWidth = R.dimen.switch_rest_width;
    public static final int checkedWidth = R.dimen.switch_checked_width;
    public static final int pressedWidth = R.dimen.switch_pressed_width;
    public static final int uncheckedWidth = R.dimen.switch_unchecked_width;
    /**
     * The top and bottom constants share one vertical resource, so the two paddings are always
     * equal.
     */
    public static final int legacyPaddingTop = R.dimen.switch_legacy_padding_vertical;
    public static final int legacyPaddingBottom = R.dimen.switch_legacy_padding_vertical;
    /**
     * Same resource as switch_width below; visualHeight likewise matches switch_height.
     */
    public static final int visualWidth = R.dimen.switch_width;
    public static final int visualHeight = R.dimen.switch_height;
    public static final int track_height = R.dimen.switch_track_height;
    public static final int switch_width = R.dimen.switch_width;
    public static final int switch_height = R.dimen.switch_height;
    public static final int track_stroke_width = R.dimen.switch_track_stroke_width;
    /**
     * The thumb's stroke width reads the ring's stroke resource.
     */
    public static final int thumb_stroke_width = R.dimen.switch_ring_stroke_width;
    public static final int track_inner_height = R.dimen.switch_track_inner_height;
}
