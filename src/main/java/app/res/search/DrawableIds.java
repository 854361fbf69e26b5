package app.res.search;

public abstract class DrawableIds {
    /**
     * Fixed drawable id; it must equal the generated value in the built resources.
     */
    public final static int resId = 2131166186;
}
