package app.res.search;

public abstract class ColorIds {
    /**
     * Fixed color ids; they must equal the generated values in the built resources.
     */
    public final static int firstResId = 2131034959;
    public final static int secondResId = 2131034960;
    public final static int thirdResId = 2131034975;
}
