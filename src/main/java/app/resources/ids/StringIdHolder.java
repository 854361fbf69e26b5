package app.resources.ids;

/**
 * Holds a single string resource id as a compile-time constant.
 */
public abstract class StringIdHolder {
    public static final int stringId = 2131820828;
}
