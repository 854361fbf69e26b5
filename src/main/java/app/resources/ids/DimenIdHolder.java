package app.resources.ids;

/**
 * Holds a single dimension resource id as a compile-time constant.
 */
public abstract class DimenIdHolder {
    public static final int dimenId = 2131427513;
}
