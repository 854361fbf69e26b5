package listener;

/**
 * Told by the application when the device's fold state may have changed.
 */
public interface ThemeListener {
    /**
     * Same signature as StateListener's, so one object can implement both.
     */
    void onFoldStateChanged(boolean foldStateChanged);
}
