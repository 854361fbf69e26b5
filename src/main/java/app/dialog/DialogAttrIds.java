/*
 * Fixed attribute id constants for a dialog background and title.
 */
package app.dialog;

public abstract class DialogAttrIds {
    public static final int attrDialogBackground = 2130903097;
    public static final int attrDialogTitle = 2130903098;
}
