package app.overlay;

/**
 * Owner handed to a scroll host when it is made; the hosts here keep nothing of it.
 */
public interface OverlayOwner {
}
