/*
 * Collects settings for a ScrollbarOverlay around one parent ViewGroup and constructs the overlay
 * in build. The track background, thumb and text styler are loaded from resources in the
 * constructor; the scroll host and fade controller are chosen in build when none was supplied.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.util.Consumer;

public class OverlayBuilder {

    private final ViewGroup parent;

    private Rect padding;

    private ScrollbarOverlay.ScrollHost scrollHost;

    private ScrollbarOverlay.FadeController fadeAnimator;

    private Drawable backgroundDrawable;

    private Drawable thumbDrawable;

    private Consumer textStyler;

    public OverlayBuilder(ViewGroup parent) {
        this.parent = parent;
        applyDefaults();
    }

    private ScrollbarOverlay.FadeController createAnimator() {
        // No setter for fadeAnimator exists in this class, so build always gets a new FadeAnimator
        // bound to the parent.
        return fadeAnimator != null ? fadeAnimator : new FadeAnimator(parent);
    }

    private ScrollbarOverlay.ScrollHost createScrollHost() {
        if (scrollHost != null) return scrollHost;
        // An explicit setScrollHost value wins over both checks. The RecyclerView test is by class
        // name, so an absent RecyclerView class gives false rather than a load error; parents
        // matching neither check get null.
        if (OverlayUtils.isInstanceOfClassName(parent, "androidx.recyclerview.widget.RecyclerView")) {
            return new RecyclerScrollHost(parent, null);
        }
        if (parent instanceof ListView) {
            // A ListView parent that does not extend BaseListView makes this cast throw
            // ClassCastException.
            return new NullScrollHost((BaseListView) parent, null);
        }
        return null;
    }

    public ScrollbarOverlay build() {
        return new ScrollbarOverlay(parent, createScrollHost(), padding,
                backgroundDrawable, thumbDrawable, textStyler, createAnimator());
    }

    /**
     * The Rect is created once and then reused; until this is called, build passes a null padding.
     */
    public OverlayBuilder setPadding(int left, int top, int right, int bottom) {
        if (this.padding == null) {
            this.padding = new Rect();
        }
        this.padding.set(left, top, right, bottom);
        return this;
    }

    public OverlayBuilder setScrollHost(ScrollbarOverlay.ScrollHost scrollHost) {
        this.scrollHost = scrollHost;
        return this;
    }

    public OverlayBuilder applyDefaults() {
        Context ctx = parent.getContext();
        backgroundDrawable = OverlayUtils.createInsetDrawable(ctx, 0,
                ctx.getResources().getColor(ColorIds.colorSurface));
        thumbDrawable = ctx.getResources().getDrawable(DrawableIds.scrollbarDrawable);
        textStyler = OverlayUtils.textStyler;
        return this;
    }
}
