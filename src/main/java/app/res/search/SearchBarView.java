/*
 * Declares the setters and one getter a search bar view may offer. Every method has an empty
 * default and getSearchBackImage returns null, so implementers override only what they support and
 * callers must handle a null image.
 */
package app.res.search;

import android.widget.ImageView;

public interface SearchBarView {

    default void setBlurEnable(boolean enable) {
    }

    default void setSearchBackImageResId(int resId) {
    }

    default ImageView getSearchBackImage() {
        return null;
    }

    default void setSearchFirstIconResId(int resId) {
    }

    default void setSearchListener(SearchListener searchListener) {
    }

    default void setSearch2EndFuncIconResId(int resId) {
    }

    default void setSearch2StartFuncIconResId(int resId) {
    }

    default void setDividerAlpha(float alpha) {
    }

    default void setCardStyle(boolean isCardStyle) {
    }

    interface SearchListener {
    }
}
