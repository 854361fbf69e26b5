package app.dialog;

public abstract class DialogResIds {
    /**
     * Generated dimension resource id; it must match the app's R values.
     */
    public static final int resDialogPadding = 2131034853;
}
