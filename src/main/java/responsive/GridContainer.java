package responsive;

/**
 * A view that indents its content by the window's grid through an OverlayOwner.
 */
public interface GridContainer {
    boolean isGridStyleEnabled();

    /**
     * This is responsive.OverlayOwner from the same package, not listener.OverlayOwner.
     */
    OverlayOwner getGridContainer();

    void setCardStyle(boolean cardStyle);

    void setGridIndent(boolean gridIndent);
}
