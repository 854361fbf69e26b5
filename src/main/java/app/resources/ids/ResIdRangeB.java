package app.resources.ids;

/**
 * Holds an inclusive resource id range, from firstId through lastId.
 */
public abstract class ResIdRangeB {
    public static final int firstId = 2131035246;
    public static final int lastId = 2131035263;
}
