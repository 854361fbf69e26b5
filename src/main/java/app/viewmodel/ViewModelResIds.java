package app.viewmodel;

public abstract class ViewModelResIds {
    /**
     * Fixed resource id; it must equal the generated value in the built resources.
     */
    public final static int resId = 2131231570;
}
