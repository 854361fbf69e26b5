/*
 * Attribute set and index that VClickDrawable uses to read its press colour.
 */
package app.vclick;

public abstract class StyleableIds {
    public final static int zeroValue = 0;
    public static final int[] attrs = { 2130903280 };
}
