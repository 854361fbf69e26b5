/*
 * Abstract ScrollHost that declares no members of its own, leaving the interface methods to
 * subclasses.
 */
package app.overlay;

public abstract class ScrollHostBase implements ScrollbarOverlay.ScrollHost {
}
