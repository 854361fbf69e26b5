package app.resource;

/**
 * Holds one resource id, set once when the class first loads.
 */
public abstract class ResIds {
    public static final int resourceId;

    static {
        resourceId = 2131296328;
    }
}
