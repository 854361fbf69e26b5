/*
 * bind stores the component and builds a state from the activity's current configuration.
 * onConfigurationChanged rebuilds that state from the new configuration and reports whether the
 * column count changed. Both methods share mComponent and mState, and until bind succeeds a
 * configuration change does nothing.
 */
package responsive;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;

import app.display.util.DeviceUtils;

/**
 * Works out the ResponsiveState of a component's activity, hands it to the component when bound
 * and again on each configuration change.
 */
public class BaseStateManager {
    private ResponsiveComponent mComponent;
    private ResponsiveState mState;

    public void bind(ResponsiveComponent component) {
        mComponent = component;
        Activity activity = component.getResponsiveSubject();
        if (activity == null) {
            // A null state makes the next applyTo bind again.
            mState = null;
            return;
        }
        mState = createState(activity, activity.getResources().getConfiguration());
        component.onBindResponsive(mState);
    }

    /**
     * Binds the component unless it is already bound with a state.
     */
    public void applyTo(ResponsiveComponent component) {
        // Any other component, or a bind whose activity was null, causes a rebind.
        if (mComponent != component || mState == null) {
            bind(component);
        }
    }

    public void onConfigurationChanged(Configuration config) {
        Activity activity = mComponent == null ? null : mComponent.getResponsiveSubject();
        if (activity == null) {
            return;
        }
        ResponsiveState state = createState(activity, config);
        // With no earlier state the grid counts as changed. For example, rotating from 360dp to
        // 640dp moves from 4 columns to 8, which also gives true.
        boolean gridChanged = mState == null
                || mState.getGridLayout().getColumnCount() != state.getGridLayout().getColumnCount();
        mState = state;
        mComponent.onResponsiveLayout(config, state, gridChanged);
    }

    private static ResponsiveState createState(Activity activity, Configuration config) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = metrics.density;
        // Dp is converted to px: 360dp at density 3 is 1080px.
        int width = Math.round(config.screenWidthDp * density);
        int height = Math.round(config.screenHeightDp * density);
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);

        int deviceType = ResponsiveState.DEVICE_PHONE;
        // Tablet is checked first, so a device that reports itself as both a tablet and a foldable
        // counts as a tablet.
        if (DeviceUtils.isTablet()) {
            deviceType = ResponsiveState.DEVICE_TABLET;
        } else if (DeviceUtils.isFoldable()) {
            deviceType = DeviceUtils.isFolded() ? ResponsiveState.DEVICE_FOLDABLE_FOLDED
                    : ResponsiveState.DEVICE_FOLDABLE_UNFOLDED;
        }

        boolean multiWindow = activity.isInMultiWindowMode();
        // Picture-in-picture takes precedence over multi-window.
        int windowState = activity.isInPictureInPictureMode()
                ? ResponsiveState.WINDOW_STATE_PICTURE_IN_PICTURE
                : multiWindow ? ResponsiveState.WINDOW_STATE_MULTI_WINDOW : ResponsiveState.WINDOW_STATE_NORMAL;
        int status;
        // A split window keeps nearly one whole side of the screen; a floating one keeps neither.
        if (multiWindow && width < real.widthPixels * 0.9f && height < real.heightPixels * 0.9f) {
            status = ResponsiveState.STATUS_FREEFORM;
        } else {
            status = multiWindow ? ResponsiveState.STATUS_SPLIT : ResponsiveState.STATUS_FULL;
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape turns 1 into 16 and 2 into 32, which ResponsiveState.getWindowType
                // shifts back. The floating status is never shifted.
                status <<= 4;
            }
        }
        return new ResponsiveState(deviceType, status, windowState, width, height, density,
                config, display);
    }
}
