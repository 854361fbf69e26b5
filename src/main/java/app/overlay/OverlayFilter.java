/*
 * Predicate that RecyclerScrollHost applies to each MotionEvent to decide touch interception.
 */
package app.overlay;

public interface OverlayFilter {
    boolean matches(Object o);
}
