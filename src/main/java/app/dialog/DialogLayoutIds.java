package app.dialog;

public abstract class DialogLayoutIds {
    /**
     * Generated layout resource ids; they are used as fallbacks when a theme attribute is unset.
     */
    public static final int layoutListItem = 2131427454;
    public static final int layoutCheckedItem = 2131427456;
    public static final int layoutButtonBar = 2131427460;
}
