/*
 * Supplies fixed selection-state tables through DrawableResProvider: one row of four color
 * resource ids, and one two-entry row for each state flag. Every getter returns the same static
 * array object rather than a copy. A caller that writes into an array therefore changes the table
 * for every instance and every later caller.
 */
package com.torviria.widget.selection;

public class CompactSelectionStateTable implements DrawableResProvider {
    public static final int[][] colorIds = {new int[]{SelectionResIds.compactCheckedOuter, SelectionResIds.compactCheckedInner, SelectionResIds.compactHoverOuter, SelectionResIds.compactDefaultOuter}};
    /**
     * Each flag table has a single row at index 0, like colorIds, but its rows hold two entries
     * where the color row holds four.
     */
    public static final boolean[][] checkedFlags = {new boolean[]{true, false}};
    public static final boolean[][] indeterminateFlags = {new boolean[]{false, true}};
    public static final boolean[][] hoveredFlags = {new boolean[]{false, true}};
    public static final boolean[][] disabledFlags = {new boolean[]{true, true}};
    public static final boolean[][] focusedFlags = {new boolean[]{true, false}};
    public static final boolean[][] pressedFlags = {new boolean[]{true, true}};

    public CompactSelectionStateTable() {
    }

    @Override
    public boolean[][] getCheckedFlags() {
        return checkedFlags;
    }

    @Override
    public int[][] getColorIds() {
        return colorIds;
    }

    @Override
    public boolean[][] getDisabledFlags() {
        return disabledFlags;
    }

    @Override
    public boolean[][] getPressedFlags() {
        return pressedFlags;
    }

    @Override
    public boolean[][] getIndeterminateFlags() {
        return indeterminateFlags;
    }

    @Override
    public boolean[][] getFocusedFlags() {
        return focusedFlags;
    }

    @Override
    public boolean[][] getHoveredFlags() {
        return hoveredFlags;
    }
}
