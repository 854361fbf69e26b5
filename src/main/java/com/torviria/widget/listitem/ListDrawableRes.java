package com.torviria.widget.listitem;

/**
 * Base size of a row's images.
 */
public abstract class ListDrawableRes {
    /**
     * Both sides read the same dimension, so images are square by default.
     */
    public static final int baseHeight = R.dimen.list_image_base_size;
    public static final int baseWidth = R.dimen.list_image_base_size;
}
