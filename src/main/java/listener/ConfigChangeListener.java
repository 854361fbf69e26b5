package listener;

/**
 * Told by the application of every configuration change and of a possible fold-state change.
 */
public interface ConfigChangeListener {
    void onConfigChanged();

    /**
     * May be called with false; check the flag before laying out again.
     */
    void onFoldStateChanged(boolean foldStateChanged);
}
