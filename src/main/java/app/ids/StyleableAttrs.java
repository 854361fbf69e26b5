/*
 * Groups integer constants for attribute enum values and several int arrays of attribute resource
 * ids, the shape a styleable declaration takes.
 */
package app.ids;

@SuppressWarnings("all")
public abstract class StyleableAttrs {

    /**
     * The three state values and the two orientation values are separate sets; stateIdle and
     * orientationHorizontal both equal 0, so a value alone does not tell which set it came from.
     */
    public static final int stateIdle = 0x00000000;

    public static final int stateActive = 0x00000001;

    public static final int stateDone = 0x00000002;

    public static final int orientationHorizontal = 0x00000000;

    public static final int orientationVertical = 0x00000001;

    /**
     * Each array is sorted ascending, as Resources.obtainStyledAttributes requires; an attribute's
     * index in the resulting TypedArray is its position here, so inserting an id shifts every
     * later index.
     */
    public static final int[] toggleAttrs = new int[]{
        16843173,
        16843551,
        16844359,
        2130903104,
        2130903783,
    };

    public static final int[] sliderAttrs = new int[]{
        2130903662,
        2130903663,
        2130903664,
        2130903665,
        2130903666,
        2130903667,
        2130903668,
    };

    public static final int[] cardAttrs = new int[]{
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130903660,
        2130903669,
        2130903670,
        2130903671,
        2130904532,
    };

    public static final int[] gridAttrs = new int[]{
        16842755,
        16842960,
        16842961,
    };

    public static final int[] frameAttrs = new int[]{
        16842755,
        16842961,
    };

    public static final int[] textAttrs = new int[]{
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051,
    };

    public static final int[] headerAttrs = new int[]{
        16843173,
        16844052,
    };
}
