/*
 * Gathers the integer keys under which views keep extra state through View.setTag(int, Object):
 * fade and press animators, press settings, the original touch listener, a vector animation,
 * font-scaling values, a blur material, and widget version and feature. Distinct ids keep these
 * tags from overwriting one another on the same view.
 */
package tags;

import com.vivo.calculator.R;

/** Keys for View.setTag(int, Object): app id resources, as the framework requires. */
public final class ViewTagKeys {
    public static final int FADE_IN_ANIMATOR = R.id.tag_fade_in_animator;
    public static final int FADE_OUT_ANIMATOR = R.id.tag_fade_out_animator;
    public static final int ORIGINAL_TOUCH_LISTENER = R.id.tag_original_touch_listener;
    public static final int PRESS_ALPHA = R.id.tag_press_alpha;
    public static final int PRESS_DOWN_ANIMATOR = R.id.tag_press_down_animator;
    public static final int PRESS_DURATION = R.id.tag_press_duration;
    public static final int PRESS_FLAGS = R.id.tag_press_flags;
    public static final int PRESS_SCALE = R.id.tag_press_scale;
    public static final int PRESS_UP_ANIMATOR = R.id.tag_press_up_animator;
    public static final int VECTOR_ANIMATION = R.id.tag_vector_animation;
    public static final int levelKey = R.id.tag_font_level;
    public static final int originalSizeKey = R.id.tag_font_original_size;
    public static final int scaledSizeKey = R.id.tag_font_scaled_size;
    public static final int materialTag = R.id.tag_blur_material;
    public static final int VERSION = R.id.tag_widget_version;
    public static final int FEATURE = R.id.tag_widget_feature;

    /**
     * Private so the class only serves its constants.
     */
    private ViewTagKeys() {
    }
}
