package listener;

/**
 * Told by the application when the device's fold state may have changed.
 */
public interface OverlayOwner {
    /**
     * Same signature as ExchangeListener's, so one object can implement both.
     */
    void onFoldStateChanged(boolean foldStateChanged);
}
