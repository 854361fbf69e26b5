/*
 * Supplies one-row selection-state tables through DrawableResProvider: four color resource ids and
 * flag rows of different lengths. The getters return the shared static arrays themselves, so
 * writing into one changes it for all instances.
 */
package com.torviria.widget.selection;

public class MidSelectionStateTable implements DrawableResProvider {
    public static final int[][] colorIds = {new int[]{SelectionResIds.midCheckedOuter, SelectionResIds.midCheckedInner, SelectionResIds.midHoverOuter, SelectionResIds.midDefaultOuter}};
    /**
     * Row lengths differ from table to table: three for checked and indeterminate, four for
     * hovered and focused, five for disabled and pressed.
     */
    public static final boolean[][] checkedFlags = {new boolean[]{true, false, true}};
    public static final boolean[][] indeterminateFlags = {new boolean[]{false, true, false}};
    public static final boolean[][] hoveredFlags = {new boolean[]{false, true, false, true}};
    public static final boolean[][] disabledFlags = {new boolean[]{false, true, false, true, true}};
    public static final boolean[][] focusedFlags = {new boolean[]{true, false, true, false}};
    public static final boolean[][] pressedFlags = {new boolean[]{true, false, true, false, false}};

    public MidSelectionStateTable() {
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
