package responsive;

import android.content.res.Configuration;
import android.view.Display;

/**
 * What a window looks like at one moment: the device, the window's size and mode and its grid.
 * BaseStateManager makes one from an Activity.
 */
public class ResponsiveState {
    /**
     * Device types are distinct bits, so a set of them fits in one mask.
     */
    public static final int DEVICE_PHONE = 1;
    public static final int DEVICE_TABLET = 2;
    public static final int DEVICE_FOLDABLE_FOLDED = 4;
    public static final int DEVICE_FOLDABLE_UNFOLDED = 8;

    /** Window status: full or split window, shifted 4 bits left in landscape; 256 a floating window. */
    public static final int STATUS_FULL = 1;
    public static final int STATUS_SPLIT = 2;
    /**
     * 256 lies above both shifted statuses (16 and 32), so it stays unambiguous.
     */
    public static final int STATUS_FREEFORM = 256;

    public static final int WINDOW_STATE_NORMAL = 0;
    public static final int WINDOW_STATE_MULTI_WINDOW = 1;
    public static final int WINDOW_STATE_PICTURE_IN_PICTURE = 2;

    public int deviceType;
    public int windowStatus;
    public int windowState;
    public int windowWidth;
    public int windowHeight;
    public Configuration layoutConfig;
    public Display display;
    private GridLayout gridLayout;

    public ResponsiveState(int deviceType, int windowStatus, int windowState, int windowWidth,
            int windowHeight, float density, Configuration layoutConfig, Display display) {
        this.deviceType = deviceType;
        this.windowStatus = windowStatus;
        this.windowState = windowState;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.layoutConfig = layoutConfig;
        this.display = display;
        // The grid is built once from this width; later writes to windowWidth leave it unchanged.
        this.gridLayout = new GridLayout(windowWidth, density);
    }

    public GridLayout getGridLayout() {
        return gridLayout;
    }

    public int getWindowStatus() {
        return windowStatus;
    }

    /**
     * The window status without its orientation: STATUS_FULL, STATUS_SPLIT or STATUS_FREEFORM.
     */
    public int getWindowType() {
        // Excluding 256 matters, because 256 >> 4 would give 16. In landscape, 16 gives 1 and 32
        // gives 2.
        if (windowStatus != STATUS_FREEFORM && windowStatus >= 16) {
            return windowStatus >> 4;
        }
        return windowStatus;
    }

    @Override
    public String toString() {
        return "ResponsiveState{deviceType=" + deviceType + ", windowStatus=" + windowStatus
                + ", windowState=" + windowState + ", window=" + windowWidth + "x" + windowHeight
                + ", " + gridLayout + "}";
    }
}
