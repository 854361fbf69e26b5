package widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/** The icon of VBlankView; an animated drawable runs while the page shows. */
public class BlankIcon {
    private final Drawable drawable;

    private BlankIcon(Drawable drawable) {
        this.drawable = drawable;
    }

    public static BlankIcon fromDrawable(Context context, Drawable drawable) {
        return new BlankIcon(drawable);
    }

    /** The resource's drawable; the app ships no Lottie animations, so lottieJson is not used. */
    public static BlankIcon fromResource(Context context, int resId, String lottieJson) {
        // A resId of 0 gives an icon with no drawable; start and stop then do nothing.
        return new BlankIcon(resId == 0 ? null : context.getDrawable(resId));
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void start() {
        // Only a drawable implementing Animatable can be run; a still drawable is left as it is.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public void stop() {
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }
}
