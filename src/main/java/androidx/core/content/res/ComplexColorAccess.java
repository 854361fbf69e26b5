package androidx.core.content.res;

/**
 * Reaches ComplexColorCompat's package-private factory for a plain colour, which
 * com.torviria.widget.drawable.TypedArrayUtils needs.
 */
public final class ComplexColorAccess {
    private ComplexColorAccess() {
    }

    public static ComplexColorCompat fromColor(int color) {
        // This works only while the class stays in androidx.core.content.res.
        return ComplexColorCompat.from(color);
    }
}
