package drawable;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Background of a menu item or edit button in view mode 2 (stroke) or 3 (solid): the shape is drawn
 * inside the view's bounds moved by the bounds offset, and the content padding lies inside it.
 */
public class BackgroundDrawable extends DrawableWrapper {
    /**
     * Each edge of this is subtracted from the same edge of the view's bounds in onBoundsChange.
     */
    private final Rect boundsOffset = new Rect();
    private final Rect contentPadding = new Rect();
    /** mode 2 or 3 is already drawn by the given shape (stroke or fill). */
    public BackgroundDrawable(Drawable drawable, Rect padding, int mode) {
        super(drawable);
        if (padding != null) {
            boundsOffset.set(padding);
        }
    }

    public void setContentPadding(Rect padding) {
        contentPadding.set(padding);
        invalidateSelf();
    }

    public void setBoundsOffset(Rect offset) {
        boundsOffset.set(offset);
        // Re-places the wrapped shape at once; the wrapper's own bounds stay as they are.
        onBoundsChange(getBounds());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (getDrawable() != null) {
            // Bounds (0,0,100,40) with offset (4,4,4,4) give (-4,-4,96,36): equal offsets shift
            // the shape up and left.
            getDrawable().setBounds(bounds.left - boundsOffset.left, bounds.top - boundsOffset.top,
                    bounds.right - boundsOffset.right, bounds.bottom - boundsOffset.bottom);
        }
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Left and top subtract the offset, right and bottom add it: content (8,8,8,8) with offset
        // (4,4,4,4) reports (4,4,12,12).
        padding.set(contentPadding.left - boundsOffset.left, contentPadding.top - boundsOffset.top,
                contentPadding.right + boundsOffset.right, contentPadding.bottom + boundsOffset.bottom);
        return true;
    }

    /** Colours the stroke or the fill; null drawables are skipped, a null list clears the colour. */
    public static void applyColor(BackgroundDrawable drawable, ColorStateList color) {
        if (drawable != null && drawable.getDrawable() != null) {
            drawable.getDrawable().setTintList(color);
        }
    }
}
