/*
 * Animates the scrollbar overlay's views with ViewPropertyAnimator on behalf of ScrollbarOverlay,
 * guarding each show/hide pair with one boolean so repeated calls in the same direction start no
 * new animation. fadeIn and fadeOut toggle showing, fadeInBoth and fadeOutBoth toggle pairShown
 * for track and thumb together, and slideOut and slideIn toggle hidden. The host view is read only
 * in slideOut, for its layout direction and width, to choose which edge to slide toward.
 */
package app.overlay;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import app.display.util.InterpolatorUtils;

public class FadeAnimator implements ScrollbarOverlay.FadeController {

    private final View view;

    /**
     * fadeInInterpolator and standardInterpolator get identical arguments; fadeIn and fadeOut both
     * use fadeInInterpolator, while both slide methods use fadeOutInterpolator.
     */
    private static final Interpolator fadeInInterpolator = InterpolatorUtils.createPathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);

    private static final Interpolator fadeOutInterpolator = InterpolatorUtils.createPathInterpolator(0.28f, 0.4f, 0.2f, 1.0f);

    private static final Interpolator standardInterpolator = InterpolatorUtils.createPathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);

    /**
     * Never reassigned in this class, so isEnabled always reports true.
     */
    private boolean enabled = true;

    private boolean showing = false;

    /**
     * Starts true, so slideIn does nothing until slideOut has run once; after that the two
     * alternate.
     */
    private boolean hidden = true;

    /**
     * Defaults to false, so fadeOutBoth is ignored until fadeInBoth has run.
     */
    private boolean pairShown;

    public FadeAnimator(View view) {
        this.view = view;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getDuration() {
        return 3000;
    }

    @Override
    public void fadeOut(View target) {
        if (!showing) {
            return;
        }
        showing = false;
        target.animate()
                .alpha(0f).translationX(0)
                .setDuration(150)
                .setInterpolator(fadeInInterpolator)
                .start();
    }

    @Override
    public void fadeInBoth(View track, View thumb) {
        if (pairShown) {
            return;
        }
        pairShown = true;
        track.animate()
                .alpha(1f)
                .setDuration(200)
                .setInterpolator(standardInterpolator)
                .start();
        thumb.animate()
                .alpha(1f)
                .setDuration(200)
                .setInterpolator(standardInterpolator)
                .start();
    }

    @Override
    public void slideIn(View target) {
        if (hidden) {
            return;
        }
        hidden = true;
        target.animate()
                .alpha(1f)
                .translationX(0f)
                .setDuration(150)
                .setInterpolator(fadeOutInterpolator)
                .start();
    }

    @Override
    public void fadeOutBoth(View track, View thumb) {
        if (!pairShown) {
            return;
        }
        pairShown = false;
        track.animate()
                .alpha(0f)
                .setDuration(200)
                .setInterpolator(standardInterpolator)
                .start();
        thumb.animate()
                .alpha(0f)
                .setDuration(200)
                .setInterpolator(standardInterpolator)
                .start();
    }

    @Override
    public void fadeIn(View target) {
        if (showing) {
            return;
        }
        showing = true;
        target.animate()
                .alpha(1f).translationX(0)
                .setDuration(150)
                .setInterpolator(fadeInInterpolator)
                .start();
    }

    @Override
    public void slideOut(View target) {
        if (!hidden) {
            return;
        }

        hidden = false;
        boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Both arguments are the target's width, so the slide distance is exactly one target
        // width.
        int displacement = Math.max(target.getWidth(), target.getWidth());
        float translation = 0f;
        // The target moves only when it touches the host's edge on the relevant side: in LTR, host
        // width 1080, target right 1080 and width 40 give translation 40, pushing it past the
        // right edge; otherwise it fades in place with translation 0.
        if (isRtl) {
            translation = (target.getLeft() == 0) ? -displacement : 0f;
        } else {
            translation = (target.getRight() == view.getWidth())
                    ? displacement : 0f;
        }

        target.animate()
                .alpha(0f)
                .translationX(translation)
                .setDuration(200)
                .setInterpolator(fadeOutInterpolator)
                .start();
    }
}
