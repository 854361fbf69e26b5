package widget;

import com.vivo.calculator.R;

/** Themes VBlankView inflates its content with. */
public abstract class StyleIds {
    /**
     * R turns the dots in a style name into underscores, so vosTheme is the style
     * BlankViewTheme.Vos.
     */
    public static final int defaultTheme = R.style.BlankViewTheme;
    public static final int vosTheme = R.style.BlankViewTheme_Vos;
}
