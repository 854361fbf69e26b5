package responsive;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * A view or helper that lays itself out by the window's responsive state. BaseStateManager binds it
 * and calls it back when the configuration changes.
 */
public interface ResponsiveComponent {
    Activity getResponsiveSubject();

    void onBindResponsive(ResponsiveState state);

    /**
     * gridChanged is true when no earlier state existed or the column count changed.
     */
    void onResponsiveLayout(Configuration config, ResponsiveState state, boolean gridChanged);
}
