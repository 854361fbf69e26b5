/*
 * Names the index bar's styleable array and the position of each of its attributes, for reading a
 * TypedArray obtained with ATTRS.
 */
package com.torviria.widget.components.indexbar;

import com.vivo.calculator.R;

/**
 * Styleable attributes of the index bar with their indices.
 */
public abstract class IndexBarAttrs {
    /**
     * Each constant below is an index into a TypedArray obtained with this array, not an attribute
     * id, so it only has meaning together with ATTRS.
     */
    public static final int[] ATTRS = R.styleable.VIndexBar;
    public static final int AUTO_SWITCH_HEIGHT = R.styleable.VIndexBar_indexBarAutoSwitchHeight;
    public static final int TEXT_SIZE = R.styleable.VIndexBar_indexBarTextSize;
    public static final int TEXT_COLOR = R.styleable.VIndexBar_indexBarTextColor;
    public static final int ACTIVE_HEIGHT = R.styleable.VIndexBar_indexBarActiveHeight;
    public static final int ACTIVE_WIDTH = R.styleable.VIndexBar_indexBarActiveWidth;
    public static final int ACTIVE_RADIUS = R.styleable.VIndexBar_indexBarActiveRadius;
    public static final int ACTIVE_COLOR = R.styleable.VIndexBar_indexBarActiveColor;
    public static final int FOLLOW_COLOR = R.styleable.VIndexBar_indexBarFollowColor;
    public static final int FOLLOW_RADIUS = R.styleable.VIndexBar_indexBarFollowRadius;
}
