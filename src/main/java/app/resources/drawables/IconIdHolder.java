package app.resources.drawables;

/**
 * Holds a single drawable resource id as a compile-time constant.
 */
public abstract class IconIdHolder {
    public static final int drawableId = 2131755039;
}
