/*
 * Supplies the largest selection-state tables through DrawableResProvider: six rows of four color
 * resource ids, with flag tables that also have six rows each. Each getter hands back the shared
 * static array, not a copy, so callers must treat the contents as read-only.
 */
package com.torviria.widget.selection;

public class FullSelectionStateTable implements DrawableResProvider {
    /**
     * Six rows of four color resource ids each; some ids appear in more than one row, such as
     * checkedOuter in rows 0 and 1.
     */
    public static final int[][] colorIds = {new int[]{SelectionResIds.checkedOuter, SelectionResIds.checkedInner, SelectionResIds.hoverOuter, SelectionResIds.defaultOuter}, new int[]{SelectionResIds.checkedOuter, SelectionResIds.mixedOuter, SelectionResIds.hoverMixed, SelectionResIds.pressedOuter}, new int[]{SelectionResIds.mixedOuter, SelectionResIds.checkedInner, SelectionResIds.hoverInner, SelectionResIds.pressedInner}, new int[]{SelectionResIds.disabledOuter, SelectionResIds.disabledInner, SelectionResIds.disabledHover, SelectionResIds.disabledPressed}, new int[]{SelectionResIds.disabledOuter, SelectionResIds.indeterminateOuter, SelectionResIds.indeterminateHover, SelectionResIds.indeterminatePressed}, new int[]{SelectionResIds.indeterminateOuter, SelectionResIds.disabledInner, SelectionResIds.indeterminateDisabled, SelectionResIds.indeterminateDisabledPressed}};
    /**
     * The checked, indeterminate, hovered and focused flag tables hold four entries per row, while
     * the disabled and pressed tables hold three.
     */
    public static final boolean[][] checkedFlags = {new boolean[]{true, false, true, false}, new boolean[]{true, false, true, false}, new boolean[]{true, false, true, false}, new boolean[]{true, false, true, false}, new boolean[]{true, false, true, false}, new boolean[]{true, false, true, false}};
    public static final boolean[][] indeterminateFlags = {new boolean[]{false, false, false, true}, new boolean[]{true, false, true, false}, new boolean[]{false, false, false, true}, new boolean[]{false, false, false, false}, new boolean[]{true, false, true, false}, new boolean[]{false, false, false, false}};
    public static final boolean[][] hoveredFlags = {new boolean[]{false, true, true, false}, new boolean[]{true, false, false, true}, new boolean[]{false, true, false, true}, new boolean[]{true, false, false, true}, new boolean[]{true, false, false, true}, new boolean[]{true, false, false, true}};
    /**
     * Only rows 0 and 2 are present, and rows 1, 3, 4 and 5 are null, so code reading this table
     * must check each row before indexing into it.
     */
    public static final boolean[][] disabledFlags = {new boolean[]{false, true, true}, null, new boolean[]{false, true, false}, null, null, null};
    public static final boolean[][] focusedFlags = {new boolean[]{false, false, true, false}, new boolean[]{true, false, false, true}, new boolean[]{true, false, false, true}, new boolean[]{true, false, false, true}, new boolean[]{true, false, false, true}, new boolean[]{true, false, false, true}};
    /**
     * Has the same null layout as disabledFlags: rows 1, 3, 4 and 5 are null.
     */
    public static final boolean[][] pressedFlags = {new boolean[]{true, false, false}, null, new boolean[]{true, false, false}, null, null, null};

    public FullSelectionStateTable() {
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
        // The returned array has null rows, as described at disabledFlags.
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
