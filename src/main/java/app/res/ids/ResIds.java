package app.res.ids;

public abstract class ResIds {
    /**
     * Fixed resource id; it must equal the generated value in the built resources.
     */
    public final static int resId = 2131231567;
}
