/*
 * The indent settings a grid container exposes. Its setters match the GridIndent XML attributes in
 * DimenIds, and its getters return the manager and state the indent is computed from.
 */
package responsive;

/**
 * The grid indent contract of GridIndentDelegate.
 */
public interface OverlayOwner {
    /**
     * Declares no methods.
     */
    interface GridIndentListener {
    }

    BaseStateManager getBaseStateManager();

    int getCustomDefaultIndent();

    int getFoldPageMargin();

    int getGridIndent();

    int getIndentType();

    int getOffset();

    ResponsiveState getResponsiveState();

    boolean isGridIndent();

    boolean isSystemIndentSupport();

    void resetIndent();

    void setCardStyle(boolean isCardStyle);

    void setCustomDefaultIndent(int defaultIndent);

    void setCustomResponsiveState(ResponsiveState customResponsiveState);

    void setFoldPageMargin(int foldPageMargin);

    void setGridIndent(boolean isGridIndent);

    void setGridIndentListener(GridIndentListener listener);

    void setIndentType(int indentType);

    void setLeftSplitScreen(boolean isSplitScreen);

    void setOffset(int offset);

    void setSplitScreen(boolean isSplitScreen);
}
