/*
 * Constants that alias the switch colour resources under two naming schemes for the two switch
 * classes. The snake-case names point at the same resources as their camel-case twins, so the two
 * sets stay in step.
 */
package res;

import com.vivo.calculator.R;

/**
 * Colour ids of the switches: camel-case names for MoveBoolButton, snake-case ones for
 * LegacyMoveBoolButton.
 */
public abstract class ColorRes {
    public static final int bgBeginColor = R.color.switch_bg_begin;
    /**
     * The two Alt colours have no snake-case twin.
     */
    public static final int bgBeginColorAlt = R.color.switch_bg_begin_alt;
    public static final int bgEndColor = R.color.switch_bg_end;
    public static final int thumbBeginColor = R.color.switch_thumb_begin;
    public static final int thumbEndColor = R.color.switch_thumb_end;
    public static final int ringBeginColor = R.color.switch_ring_begin;
    public static final int ringBeginColorAlt = R.color.switch_ring_begin_alt;
    public static final int ringEndColor = R.color.switch_ring_end;
    public static final int loadingDotColor = R.color.switch_loading_dot;
    public static final int bg_begin_color = R.color.switch_bg_begin;
    public static final int bg_end_color = R.color.switch_bg_end;
    public static final int thumb_begin_color = R.color.switch_thumb_begin;
    public static final int thumb_end_color = R.color.switch_thumb_end;
    public static final int ring_begin_color = R.color.switch_ring_begin;
    public static final int ring_end_color = R.color.switch_ring_end;
}
