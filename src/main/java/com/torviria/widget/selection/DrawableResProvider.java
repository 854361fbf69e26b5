package com.torviria.widget.selection;

/**
 * Drawable table of a selection control: row r of getColorIds lists the drawables of type r, and
 * each flag table says, per row, which named paths of those drawables get tinted.
 */
public interface DrawableResProvider {
    int[][] getColorIds();

    /**
     * Each flag table has one row per type, matching the rows of getColorIds.
     */
    boolean[][] getCheckedFlags();

    boolean[][] getIndeterminateFlags();

    boolean[][] getHoveredFlags();

    boolean[][] getDisabledFlags();

    boolean[][] getFocusedFlags();

    boolean[][] getPressedFlags();
}
