/*
 * Computes a horizontal grid indent for one view and applies it as symmetric left/right padding or
 * margins, restoring the view's original values when the indent must be undone. The constructor
 * reads styled attributes and manifest meta-data and records whether the system path is supported.
 * On attach, the current padding and margins are captured and the delegate is bound to its
 * BaseStateManager. After that, onBindResponsive, onResponsiveLayout, the insets listener and most
 * setters store new state and call refreshIndent, which either applies getGridIndent through
 * refreshViewIndent or restores the captured values through resetIndent. Reflection handles, the
 * system-property result and the manifest flag are static, so every instance in the process shares
 * them.
 */
package responsive;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.display.util.DensityUtils;
import app.display.util.DeviceUtils;
import app.display.util.LogUtils;
import app.display.util.ReflectionUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;
import app.display.util.StatusBarUtils;
import app.display.util.ValueUtils;
import app.display.util.ViewCompatHelper;

public class GridIndentDelegate implements ResponsiveComponent, OverlayOwner {

    private static final String TAG = "responsive_ex_5.1.0.4_VGridDelegate";
    /**
     * Cached system-property value: null until the first lookup, then either the value read or the
     * unknown marker, shared by all instances.
     */
    private static String sIsSupportIndent = null;
    private static final String SYSTEM_INDENT_VERSION_KEY = "ro.vivo.os.indent_version";
    private static final String VALUE_UNKNOWN = "unknown";
    /**
     * The readManifestIndentDefault value only be checked once during use phase.
     */
    protected static int sIsReaded = -1;
    /**
     * Last manifest flag read; it stays false when the meta-data is missing, empty or the lookup
     * throws.
     */
    protected static boolean sFlag = false;
    /** current gridIndent */
    private boolean mIsGridIndent = !DeviceUtils.isTablet() && !ReflectionUtils.isOverSeas();

    /**
     * Manifest meta-data key whose value goes through Boolean.parseBoolean, so any text other than
     * "true" (ignoring case) yields false.
     */
    private static final String sVersionKey = "torviria.gridIndent.useGridIndentDefault";

    /**
     * Padding and margins recorded by updateDefaultPadding on attach; resetIndent writes these
     * back, so they must be taken before any indent is applied.
     */
    private int mDefaultLeftPadding;
    private int mDefaultRightPadding;
    private int mDefaultRightMargin;
    private int mDefaultLeftMargin;
    private ResponsiveState mResponsiveState;
    /**
     * Pixel indent used when the system path is unsupported or no grid is available; the manifest
     * default (20 or 24 dp) is set first, then the XML attribute or setCustomDefaultIndent can
     * replace it.
     */
    private int mCustomDefaultIndent;
    /**
     * Pixels subtracted from the computed indent in getGridIndent.
     */
    private int mOffset;
    /**
     * 0 applies the indent as left/right padding, 1 as left/right margins; for any other value
     * refreshViewIndent and resetIndent change nothing.
     */
    private int mIndentType = 0;
    private View mView;
    private Context mContext;
    /**
     * Both split flags feed getGridIndent; a left split also sets mIsSplitScreen (see
     * initAttributes and setLeftSplitScreen).
     */
    private boolean mIsSplitScreen;
    private boolean mLeftSplitScreen;

    private BaseStateManager mBaseStateManager = new BaseStateManager();
    // mark if use customResponsiveState
    private ResponsiveState mCustomResponsiveState;
    private boolean mIsCardStyle;
    private int mFoldPageMargin;

    /**
     * Reflection handles cached across instances. sCanBeBreakMethod holds Activity.canBeBreak
     * below API 33 and WindowConfiguration.isEmbedding from API 33; the SDK level is fixed for the
     * process, so only one of the two is ever stored in it.
     */
    private static Field sWindowConfiguration;
    private static Method sInSplitModeMethod;
    private static Method sCanBeBreakMethod;
    private static Method IsActivityEmbedded;
    private static Method sGetWindowingModeMethod;
    /**
     * Right navigation-bar inset recorded by the insets listener while a left or right cutout is
     * present; used only in the isUnfold branch of getGridIndent.
     */
    private int mDisplayCutoutRight;
    /**
     * True while the last applied insets had a non-zero left or right cutout safe inset; only the
     * insets listener sets it.
     */
    private boolean isUnfold;
    /**
     * -1 until setSplitScreen changes the split flag; while it is -1, onResponsiveLayout
     * re-detects split mode on every layout pass.
     */
    private long mSms = -1;
    private static Method sGetMethod;
    private static Class<?> aClass;
    /**
     * Support value seen at the last check; refreshIndent compares against it so that a change in
     * support forces a re-apply or a reset.
     */
    private boolean mSystemSupport;

    /**
     * Captures the default padding on attach and unregisters itself on detach.
     */
    private View.OnAttachStateChangeListener mAttachStateListener;

    /**
     * Wires the view to the delegate: attributes are read immediately, the default padding is
     * captured only when the view attaches, and foldable devices also get an insets listener.
     */
    public GridIndentDelegate(View view, Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        mView = view;
        mContext = context;
        // Taken before any responsive state is bound, so isSystemIndentSupport skips its
        // device-type check for this baseline.
        mSystemSupport = isSystemIndentSupport();
        // Runs before the attach listener exists, so the manifest and attribute defaults are
        // settled before any indent can be computed.
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
        mAttachStateListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                updateDefaultPadding();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing the listener here means a later re-attach neither recaptures the
                // defaults nor binds the state manager again.
                mView.removeOnAttachStateChangeListener(mAttachStateListener);
            }
        };
        mView.addOnAttachStateChangeListener(mAttachStateListener);

        if (DeviceUtils.isFoldable()) {
            // Replaces the view's insets listener; the listener still forwards to the view's own
            // onApplyWindowInsets.
            setInsetsListener(mView);
        }
    }

    /**
     * From API 33, asks the androidx SplitController through reflection whether the view's
     * activity is embedded. Below 33, it asks Activity.canBeBreak. Any reflection failure is
     * logged and reported as false.
     */
    private boolean isActivityEmbedded() {
        boolean isActivityEmbedded = false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                Class<?> aClass = Class.forName("androidx.window.extensions.embedding.SplitController");
                Method getMethod = aClass.getDeclaredMethod("getInstance");
                Object splitController = getMethod.invoke(null);
                if (splitController != null) {
                    if (IsActivityEmbedded == null) {
                        IsActivityEmbedded = splitController.getClass().
                                getDeclaredMethod("isActivityEmbedded", Activity.class);
                        IsActivityEmbedded.setAccessible(true);
                    }
                    // The view's context is passed as the Activity argument; if it is not an
                    // Activity, the invoke throws and the result stays false.
                    Object invoke = IsActivityEmbedded.invoke(splitController, mView.getContext());
                    isActivityEmbedded = (boolean) invoke;
                }
            } else {
                isActivityEmbedded = isCanBreakSplit();
            }
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                LogUtils.logErrorWithException(TAG, "activityEmbeddingControllererror: ", e);
            }
        }
        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag(TAG, "activityEmbeddingController isSplit=" + isActivityEmbedded);
        }
        return isActivityEmbedded;
    }

    /**
     * Calls the hidden Activity.canBeBreak on the view's context and lets reflection exceptions
     * reach the caller, which catches them.
     */
    private boolean isCanBreakSplit() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException,
            InvocationTargetException {
        if (sCanBeBreakMethod == null) {
            Class<?> aClass = Class.forName("android.app.Activity");
            sCanBeBreakMethod = aClass.getDeclaredMethod("canBeBreak");
            sCanBeBreakMethod.setAccessible(true);
        }
        Object invoke = sCanBeBreakMethod.invoke(mView.getContext());
        return (boolean) invoke;
    }

    /**
     * Returns whether the manifest asks for the default indent. A non-empty value is parsed and
     * returned directly. A missing value or a thrown exception returns the current sFlag, which
     * starts false.
     */
    private boolean readManifestIndentDefault(Context context) {
        if (sIsReaded != -1) {
            return sFlag;
        }

        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle metaData = ai.metaData;
            if (null != metaData) {
                Object value = metaData.get(sVersionKey);
                if (value != null) {
                    String booleanVersion = value.toString();
                    if (!TextUtils.isEmpty(booleanVersion)) {
                        sFlag = Boolean.parseBoolean(booleanVersion);
                        LogUtils.logInfo("getIsManifestUseIndentDefault : " + sFlag);
                        return sFlag;
                    }
                }
            }
            sIsReaded = 1;
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                LogUtils.logErrorWithException(TAG, "getIsManifestUseIndentDefault error = ", e);
            }
        }
        return sFlag;
    }

    /**
     * Reads the styled attributes. Each attribute falls back to the field's current value or a
     * computed default. For example, with no custom-indent attribute, the manifest default on ROM
     * 15 is kept as 24 dp, or 20 dp for card style.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, DimenIds.GRID_INDENT_ATTRS, defStyleAttr,
                defStyleRes);
        // The fallback is the field initializer: true only on non-tablet, non-overseas builds.
        mIsGridIndent = a.getBoolean(DimenIds.GRID_INDENT, isGridIndent());
        mIsCardStyle = a.getBoolean(DimenIds.CARD_STYLE, false);
        // Computed before the CUSTOM_DEFAULT_INDENT attribute is read, so an explicit attribute
        // replaces this manifest-derived default.
        if (readManifestIndentDefault(mContext) && RomVersionUtils.getMergedRomVersion(context)
                >= 15.0F && !isSystemIndentSupport()) {
            mCustomDefaultIndent = DensityUtils.dpToPxWithContext(context,
                    mIsCardStyle ? 20.0F : 24.0F);
        }

        mCustomDefaultIndent = a.getDimensionPixelSize(DimenIds.CUSTOM_DEFAULT_INDENT, mCustomDefaultIndent);
        mIndentType = a.getInt(DimenIds.INDENT_TYPE, 0);
        // The default argument is evaluated eagerly, so isSplitLayout's reflection runs even when
        // the attribute is present.
        mIsSplitScreen = a.getBoolean(DimenIds.SPLIT_SCREEN, isSplitLayout());
        mOffset = a.getDimensionPixelSize(DimenIds.OFFSET, 0);
        mLeftSplitScreen = a.getBoolean(DimenIds.LEFT_SPLIT_SCREEN, false);
        mFoldPageMargin = a.getInt(DimenIds.FOLD_PAGE_MARGIN, 0);
        // A left split implies split screen, but an explicit split attribute of true is never
        // turned off here.
        if (!mIsSplitScreen) {
            mIsSplitScreen = mLeftSplitScreen;
        }
        // The TypedArray must be recycled after the last read; no reads may be added below this.
        a.recycle();
    }

    /**
     * Records the view's current horizontal padding and, for margin layout params only, its
     * margins; with other params the margin defaults keep their previous values (0 initially).
     */
    private void updateDefaultPadding() {
        mDefaultLeftPadding = mView.getPaddingLeft();
        mDefaultRightPadding = mView.getPaddingRight();
        if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
            mDefaultLeftMargin = layoutParams.leftMargin;
            mDefaultRightMargin = layoutParams.rightMargin;
        }
        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag(TAG, mView
                    + " mDefaultLeftPadding=" + mDefaultLeftPadding
                    + ",mDefaultLeftMargin=" + mDefaultLeftMargin);
        }
        // Binding happens after the defaults are recorded, so resetIndent always has pre-indent
        // values to restore.
        mBaseStateManager.bind(this);
    }

    /**
     * Decides whether the window is in a split layout. Below API 33 it uses canBeBreak. From API
     * 33 it reads the hidden Configuration.windowConfiguration and tests isEmbedding together with
     * the windowing mode. Any exception is logged, and a negative result falls back to
     * isActivityEmbedded.
     */
    private boolean isSplitLayout() {
        boolean isInCanBreakSplitMode = false;
        try {
            int SDK_INT = android.os.Build.VERSION.SDK_INT;
            if (SDK_INT < 33) {
                isInCanBreakSplitMode = isCanBreakSplit();
            } else {
                Class<?> aClass = Class.forName("android.content.res.Configuration");
                if (sWindowConfiguration == null) {
                    sWindowConfiguration = aClass.getField("windowConfiguration");
                }
                // If no Activity is found, this throws, and the catch leaves the flag false so
                // that the embedding fallback decides.
                Configuration globalConfig = getResponsiveSubject().getResources().getConfiguration();
                Object windowConfig = sWindowConfiguration.get(globalConfig);
                Class<?> windowConfigurationClass = windowConfig.getClass();
                if (sCanBeBreakMethod == null) {
                    sCanBeBreakMethod = windowConfigurationClass.getDeclaredMethod("isEmbedding");
                    sCanBeBreakMethod.setAccessible(true);
                }

                if (sGetWindowingModeMethod == null) {
                    sGetWindowingModeMethod = windowConfigurationClass.getDeclaredMethod("getWindowingMode");
                    sGetWindowingModeMethod.setAccessible(true);
                }
                // windowing mode 1 is fullscreen, 6 is excluded from split detection
                if (SDK_INT < 34) {
                    // API 33: embedding plus a windowing mode other than 1 means split, unless the
                    // mode is 6.
                    if ((boolean) sCanBeBreakMethod.invoke(windowConfig)
                            && ((int) sGetWindowingModeMethod.invoke(windowConfig)) != 1) {
                        if (((int) sGetWindowingModeMethod.invoke(windowConfig)) == 6) {
                            isInCanBreakSplitMode = false;
                        } else {
                            return true;
                        }
                    }
                } else {
                    // From API 34, inSplitScreenMode is looked up once; if the lookup fails, the
                    // embedding/mode test alone sets the flag inside the catch.
                    if (sInSplitModeMethod == null) {
                        try {
                            sInSplitModeMethod = windowConfigurationClass.getDeclaredMethod("inSplitScreenMode");
                            sInSplitModeMethod.setAccessible(true);
                        } catch (Exception e) {
                            if (LogUtils.debugEnabled) {
                                LogUtils.logErrorWithException(TAG, "inSplitScreenMode error: ", e);
                            }
                            if ((boolean) sCanBeBreakMethod.invoke(windowConfig) &&
                        ((int) sGetWindowingModeMethod.invoke(windowConfig)) != 1) {
                                if (((int) sGetWindowingModeMethod
                                        .invoke(windowConfig)) == 6) {
                                    isInCanBreakSplitMode = false;
                                } else {
                                    isInCanBreakSplitMode = true;
                                }
                            }
                        }
                    }
                    // An embedding, non-mode-1 window is split when it is not in split-screen
                    // mode; when it is in split-screen mode, mode 6 is still excluded.
                    if ((boolean) sCanBeBreakMethod.invoke(windowConfig) &&
                            ((int) sGetWindowingModeMethod.invoke(windowConfig)) !=
                                    1) {
                        if ((boolean) sInSplitModeMethod.invoke(windowConfig)) {
                            if (((int) sGetWindowingModeMethod
                                    .invoke(windowConfig)) == 6) {
                                isInCanBreakSplitMode = false;
                            } else {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (LogUtils.debugEnabled) {
                LogUtils.logErrorWithException(TAG, "isSplitLayout error: ", e);
            }
        }
        // Only a negative result consults the activity-embedding check, so a positive reflection
        // result is never overridden.
        if (!isInCanBreakSplitMode) {
            isInCanBreakSplitMode = isActivityEmbedded();
        }
        return isInCanBreakSplitMode;
    }

    /**
     * Chooses between applying and restoring. If the manifest default is on, the indent is
     * enabled, the ROM is at least 15 and the system path is unsupported, it applies directly.
     * Otherwise it acts only when the indent is enabled with system support, or when support
     * changed since the last check. Any other case leaves the view untouched.
     */
    private void refreshIndent() {
        if (readManifestIndentDefault(mContext) && isGridIndent() &&
                RomVersionUtils.getMergedRomVersion(mView.getContext()) >= 15.0F
                && !isSystemIndentSupport()) {
            if (LogUtils.debugEnabled) {
                LogUtils.logDebugTag(TAG, mView
                        + " isGridIndent: "
                        + isGridIndent()
                        + ",isSystemIndentSupport:"
                        + isSystemIndentSupport() + " don't respone refresh");
            }

            // With the system path unsupported, getGridIndent returns the custom default indent
            // minus the offset.
            refreshViewIndent(mView);
            return;
        }

        if ((isGridIndent() && isSystemIndentSupport())
                || mSystemSupport != isSystemIndentSupport()) {
            // Updated before the early returns, so each change in support is handled only once.
            mSystemSupport = isSystemIndentSupport();
            // Phones with the indent disabled or a ROM below 15 keep their current padding here;
            // nothing is reset.
            if (DeviceUtils.isPhone() && (!isGridIndent() || RomVersionUtils.getMergedRomVersion(mView.getContext())
                    < 15.0F)) {
                if (LogUtils.debugEnabled) {
                    LogUtils.logDebugTag(TAG, mView + " close gridIndent, isSupport="
                            + isSystemIndentSupport());
                }
                return;
            }

            // Reached when support was lost, so the captured defaults are restored instead of
            // computing a new indent.
            if (!isSystemIndentSupport()) {
                if (LogUtils.debugEnabled) {
                    LogUtils.logDebugTag(TAG, mView + " isSystemIndentSupport change reset");
                }
                resetIndent();
                return;
            }

            refreshViewIndent(mView);
        }
    }

    /**
     * Tracks cutout safe insets to detect the isUnfold state. It refreshes the indent when a side
     * cutout appears, and once more when it disappears.
     */
    private void setInsetsListener(View view) {
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            private Rect mDisplayCutoutInsetRect = new Rect();
            private Rect mNavigationBarInsetRect = new Rect();
            private Rect mStatusBarInsetRect = new Rect();

            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // WindowInsets.Type and getInsets(int) need API 30, so older levels pass the
                // insets through untouched.
                if (Build.VERSION.SDK_INT < 30) {
                    return insets;
                }
                StringBuffer sb = new StringBuffer().append("view = " + ValueUtils.getSimpleClassName(v) + "-" +
                        ResourceUtils.getViewResourceName(v) + "@" + v.hashCode() + ";");
                DisplayCutout displayCutout = insets.getDisplayCutout();
                if (displayCutout == null) {
                    mDisplayCutoutInsetRect.setEmpty();
                } else {
                    mDisplayCutoutInsetRect.set(
                            displayCutout.getSafeInsetLeft(),
                            displayCutout.getSafeInsetTop(),
                            displayCutout.getSafeInsetRight(),
                            displayCutout.getSafeInsetBottom());
                }
                sb.append("cutoutInsetRect  = " + mDisplayCutoutInsetRect + ";");

                Insets statusBarInsets = insets.getInsets(WindowInsets.Type.statusBars());
                mStatusBarInsetRect.set(statusBarInsets.left, statusBarInsets.top,
                        statusBarInsets.right, statusBarInsets.bottom);
                sb.append("statusBarInsetRect  = " + mStatusBarInsetRect + ";");

                Insets navigationBarInsets = insets.getInsets(WindowInsets.Type.navigationBars());
                mNavigationBarInsetRect.set(navigationBarInsets.left, navigationBarInsets.top,
                        navigationBarInsets.right, navigationBarInsets.bottom);
                sb.append("navigationBarInsetRect  = " + mNavigationBarInsetRect + ";");
                // Every insets pass with a side cutout refreshes again, whereas clearing isUnfold
                // refreshes only on the first pass without one.
                if (mDisplayCutoutInsetRect.left != 0 || mDisplayCutoutInsetRect.right != 0) {
                    isUnfold = true;
                    mDisplayCutoutRight = mNavigationBarInsetRect.right;
                    refreshIndent();
                } else if (isUnfold) {
                    isUnfold = false;
                    refreshIndent();
                }
                LogUtils.logDebugTag(TAG, " onApplyWindowInsets: sb = " + sb);
                // Forwarding to the view's own handler keeps the default insets behaviour that
                // setting a listener would otherwise replace.
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    /**
     * Restores the values captured on attach for the current indent type. For type 1, the cast
     * fails and is logged if the layout params are not margin params.
     */
    @Override
    public void resetIndent() {
        if (getIndentType() == 0) {
            mView.setPadding(mDefaultLeftPadding, mView.getPaddingTop(),
                    mDefaultRightPadding, mView.getPaddingBottom());
        } else if (getIndentType() == 1) {
            try {
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
                params.leftMargin = mDefaultLeftMargin;
                params.rightMargin = mDefaultRightMargin;
                mView.setLayoutParams(params);
            } catch (Exception e) {
                LogUtils.logErrorWithException(TAG, "resetIndent margin error:", e);
            }
        }

    }

    /**
     * 判断系统是否支持,查看系统版本
     */
    @Override
    public boolean isSystemIndentSupport() {
        // 6.0以上系统默认支持缩进
        if (ReflectionUtils.isOverSeas()) {
            // Overseas builds never use the system indent.
            return false;
        } else if ((RomVersionUtils.getRomVersion() > 15.1) || DeviceUtils.isTablet()
                || DeviceUtils.isFoldable()) {
            if (LogUtils.debugEnabled) {
                LogUtils.logDebugTag(TAG, "isSystemIndentSupport is over os6.0=true");
            }
            // A ROM above 15.1, tablets and foldables count as supported without reading the
            // property.
            return true;
        }

        // 非折叠屏展开态默认支持缩进
        if (mResponsiveState != null && mResponsiveState.deviceType != 8) {
            // Once a bound state reports any deviceType other than 8, support is assumed; before
            // binding, this check is skipped.
            if (LogUtils.debugEnabled) {
                LogUtils.logDebugTag(TAG, "isSystemIndentSupport is not FOLDABLE_UNFOLD=true");
            }
            return true;
        }

        // The property is read at most once per process, because the unknown marker is stored
        // before the read.
        if (sIsSupportIndent == null) {
            sIsSupportIndent = VALUE_UNKNOWN;
            try {
                if (sGetMethod == null) {
                    aClass = Class.forName("android.os.SystemProperties");
                    sGetMethod = aClass.getDeclaredMethod("get", String.class, String.class);
                }
                sIsSupportIndent = (String) sGetMethod.invoke(aClass, SYSTEM_INDENT_VERSION_KEY,
                        VALUE_UNKNOWN);
            } catch (Exception e) {
                LogUtils.logDebugTag(TAG, "get(<String>), e = " + e);
                // A reflection failure returns true for this call only; the cache already holds
                // the unknown marker, so later calls do not retry and evaluate version 1.0, which
                // is false.
                return true;
            }
            if (LogUtils.debugEnabled) {
                LogUtils.logDebugTag(TAG, "sIsSupportIndent init=" + sIsSupportIndent);
            }
        }

        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag(TAG, "isSystemIndentSupport sIsSupportIndent=" + sIsSupportIndent);
        }

        // Unknown or unparsable values keep 1.0. For example, "5.1" on ROM 15 passes because 5.1F
        // >= 5.1F, while the unknown marker fails.
        Float version = 1.0f;
        if (!TextUtils.equals(sIsSupportIndent, VALUE_UNKNOWN)) {
            try {
                version = Float.valueOf(sIsSupportIndent);
            } catch (NumberFormatException e) {
                // keep the default version
            }
        }

        return RomVersionUtils.getRomVersion() >= 15.0F && version >= 5.1F;
    }

    @Override
    public BaseStateManager getBaseStateManager() {
        return mBaseStateManager;
    }

    @Override
    public int getCustomDefaultIndent() {
        return mCustomDefaultIndent;
    }

    @Override
    public int getFoldPageMargin() {
        return mFoldPageMargin;
    }

    /**
     * Returns the indent in pixels. Without system support or a grid layout, it uses the custom
     * default minus the offset, keeping the full default when the offset is larger (default 72,
     * offset 10 gives 62; offset 80 gives 72). Otherwise it picks a value by device type, window
     * status, split flags and column count, then subtracts the offset, clamping to 0 when the
     * indent is smaller.
     */
    @Override
    public int getGridIndent() {
        int gridIndent = 0;
        if (!isSystemIndentSupport()) {
            if (LogUtils.debugEnabled) {
                LogUtils.logDebugTag(TAG, "return default indent ," +
                        "system don't support indent");
            }
            if (getCustomDefaultIndent() < getOffset()) {
                gridIndent = getCustomDefaultIndent();
            } else {
                gridIndent = getCustomDefaultIndent() - getOffset();
            }
        } else {
            if (mResponsiveState == null || mResponsiveState.getGridLayout() == null) {
                if (LogUtils.debugEnabled) {
                    LogUtils.logDebugTag(TAG, "return default indent ," +
                            "responsiveState error");
                }
                if (getCustomDefaultIndent() < getOffset()) {
                    gridIndent = getCustomDefaultIndent();
                } else {
                    gridIndent = getCustomDefaultIndent() - getOffset();
                }
                return gridIndent;
            }
            // Card style is pushed into the grid before any margin or column width is read from
            // it.
            GridLayout g = mResponsiveState.getGridLayout();
            g.setCardStyle(mIsCardStyle);
            int windowStatus = mResponsiveState.windowStatus;
            if (mResponsiveState != null && mResponsiveState.deviceType == 8) {
                // 折叠屏展开态
                if (LogUtils.debugEnabled) {
                    LogUtils.logDebugTag(TAG, "WindowStatus="
                            + windowStatus
                            + ",current="
                            + g);
                }
                // Split, left split, the listed window statuses and window status 256 all use a
                // flat 24 dp (20 dp for card style).
                if (isSplitScreen() || isLeftSplitScreen()) {
                    // 分屏独写
                    gridIndent = DensityUtils.dpToPxWithContext(mContext,
                            isCardStyle() ? 20.0F : 24.0F);
                } else if ((windowStatus & 0xf0) != 0 && windowStatus != 16) {
                    gridIndent = DensityUtils.dpToPxWithContext(mContext,
                            isCardStyle() ? 20.0F : 24.0F);
                } else if (windowStatus == 256) {
                    gridIndent = DensityUtils.dpToPxWithContext(mContext,
                            isCardStyle() ? 20.0F : 24.0F);
                } else {
                    // Otherwise the grid is reconfigured to 4 columns with a fold page margin of
                    // 20 dp when mFoldPageMargin is 0 and 24 dp otherwise. The indent is one
                    // column width plus that margin; at density 3 with a 200 px column, that gives
                    // 200 + 60 = 260 px.
                    g.setColumnCount(4);
                    g.setSpacing(8);
                    g.setSpan(8);
                    g.setMaxWidth(920);
                    g.setMargin(mFoldPageMargin == 0 ? 20 : 24);
                    int paddingMax = DensityUtils.dpToPxWithContext(mContext, g.getMargin());
                    int paddingPx = g.getColumnWidth(g.getWindowWidth());
                    gridIndent = paddingPx + paddingMax;
                }
            } else if (mResponsiveState != null && (mResponsiveState.deviceType == 1
                    || mResponsiveState.deviceType == 4)) {
                // Non-zero bits in 0xf0 select the fixed or cutout-based indent; any other status
                // uses the grid's own margin.
                if ((mResponsiveState.windowStatus & 0xf0) != 0) {
                    if (isUnfold) {
                        // 10dp to buffer the status bar space
                        int max = DensityUtils.dpToPxWithContext(mContext, 10.0F)
                                + StatusBarUtils.getStatusBarHeight(mView.getContext());
                        // This takes whichever is larger: the recorded right inset, or 10 dp plus
                        // the status-bar height. At density 3 with a 90 px status bar and a 126 px
                        // inset, max(126, 30 + 90) gives 126.
                        gridIndent = Math.max(mDisplayCutoutRight, max);
                    } else {
                        float margin = 30.0F;
                        if (mIsCardStyle) {
                            margin = 24.0F;
                        }
                        gridIndent = DensityUtils.dpToPxWithContext(mContext, margin);
                    }
                } else {
                    gridIndent = DensityUtils.dpToPxWithContext(mContext, g.getMargin());
                }
            } else if (g.getColumnCount() == 2 || isSplitScreen() || isLeftSplitScreen()) {
                // The left split is checked first, so it wins over a plain split (24 dp against 30
                // dp, or 20 dp for both in card style); two-column grids use the grid margin.
                if (isLeftSplitScreen()) {
                    gridIndent = DensityUtils.dpToPxWithContext(mContext, mIsCardStyle
                            ? 20.0F : 24.0F);
                } else if (!isLeftSplitScreen() && isSplitScreen()) {
                    gridIndent = DensityUtils.dpToPxWithContext(mContext,
                            mIsCardStyle ? 20.0F : 30.0F);
                } else {
                    gridIndent = DensityUtils.dpToPxWithContext(mContext, g.getMargin());
                }
            } else if (g.getColumnCount() == 4) {
                // Four columns: a 30 dp margin plus one column and one gutter.
                g.setMargin(30);
                int tmpGridIndent = DensityUtils.dpToPxWithContext(mContext, g.getMargin()) +
                        g.getColumnWidth(g.getWindowWidth());
                gridIndent = tmpGridIndent + DensityUtils.dpToPxWithContext(mContext, g.getGutter());
            } else if (g.getColumnCount() == 8) {
                // Eight columns: a 30 dp margin plus two columns and two gutters.
                g.setMargin(30);
                int tmpGridIndent = DensityUtils.dpToPxWithContext(mContext, g.getMargin()) +
                        g.getColumnWidth(g.getWindowWidth()) * 2;
                gridIndent = tmpGridIndent + DensityUtils.dpToPxWithContext(mContext, g.getGutter()) * 2;
            } else {
                gridIndent = 0;
            }
            // The offset is subtracted only when it fits; otherwise the indent becomes 0 rather
            // than negative.
            if (gridIndent >= getOffset()) {
                LogUtils.logDebugTag(TAG, "gridIndent=" + gridIndent + ",set customOffset=" + getOffset());
                gridIndent = gridIndent - getOffset();
                if (LogUtils.debugEnabled) {
                    LogUtils.logDebugTag(TAG, mView + " gridIndent=" + gridIndent);
                }
            } else {
                gridIndent = 0;
            }
        }
        return gridIndent;
    }

    @Override
    public int getIndentType() {
        return mIndentType;
    }

    @Override
    public int getOffset() {
        return mOffset;
    }

    @Override
    public ResponsiveState getResponsiveState() {
        return this.mResponsiveState;
    }

    /**
     * Supplies the Activity whose configuration isSplitLayout reads; it may be null when the
     * context has no Activity.
     */
    @Override
    public Activity getResponsiveSubject() {
        Context context = mView.getContext();
        return ViewCompatHelper.getActivity(context);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // This only forwards to the state manager; any re-layout comes back through
        // onResponsiveLayout.
        mBaseStateManager.onConfigurationChanged(newConfig);
    }

    public boolean isCardStyle() {
        return mIsCardStyle;
    }

    @Override
    public void onBindResponsive(ResponsiveState responsiveState) {
        // A custom state set through setCustomResponsiveState always takes precedence over the
        // state supplied by the manager.
        if (mCustomResponsiveState != null) {
            this.mResponsiveState = mCustomResponsiveState;
        } else {
            this.mResponsiveState = responsiveState;
        }
        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag(TAG, mView
                    + " onBindResponsive " + mResponsiveState
                    + ",mCusResponsiveState=" + mCustomResponsiveState);
        }
        refreshIndent();
    }

    @Override
    public void onResponsiveLayout(Configuration config, ResponsiveState currentState, boolean gridChanged) {
        if (mCustomResponsiveState != null) {
            this.mResponsiveState = mCustomResponsiveState;
        } else {
            this.mResponsiveState = currentState;
        }
        // Split mode is re-detected on each layout until setSplitScreen sets it explicitly.
        if (mSms == -1) {
            mIsSplitScreen = isSplitLayout();
        }

        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag(TAG, mView
                    + " onResponsiveLayout " + mResponsiveState
                    + ",mCusResponsiveState=" + mCustomResponsiveState);
        }

        refreshIndent();
    }

    /**
     * Whether use gridIndent, if true, gridIndent can be used.
     *
     * @return Whether use gridIndent.
     */
    public boolean isGridIndent() {
        return mIsGridIndent;
    }

    public boolean isLeftSplitScreen() {
        return mLeftSplitScreen;
    }

    public boolean isSplitScreen() {
        return mIsSplitScreen;
    }

    @Override
    public void setCardStyle(boolean isCardStyle) {
        // Each setter refreshes only when its value actually changes, so repeated calls with the
        // same value cost nothing.
        if (mIsCardStyle != isCardStyle) {
            mIsCardStyle = isCardStyle;
            refreshIndent();
        }
    }

    @Override
    public void setCustomDefaultIndent(int defaultIndent) {
        if (mCustomDefaultIndent != defaultIndent) {
            mCustomDefaultIndent = defaultIndent;
            refreshIndent();
        }
    }

    @Override
    public void setCustomResponsiveState(ResponsiveState customResponsiveState) {
        // No refresh happens here; the custom state takes effect at the next onBindResponsive or
        // onResponsiveLayout.
        this.mCustomResponsiveState = customResponsiveState;
        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag(TAG, mView
                    + " setCustomResponsiveState " + mCustomResponsiveState);
        }
    }

    @Override
    public void setFoldPageMargin(int foldPageMargin) {
        // No refresh happens here; the margin is read by the next getGridIndent in the fold
        // branch.
        mFoldPageMargin = foldPageMargin;
    }

    @Override
    public void setGridIndent(boolean isGridIndent) {
        if (mIsGridIndent != isGridIndent) {
            mIsGridIndent = isGridIndent;
            // Turning the indent off restores the padding or margins captured on attach.
            if (!isGridIndent && mView.isAttachedToWindow()) {
                resetIndent();
            }
            // The refresh still runs after disabling; on phones it then returns early, leaving the
            // restored defaults in place.
            refreshIndent();
        }
    }

    @Override
    public void setGridIndentListener(GridIndentListener listener) {
        // Only re-applies the indent.
        refreshIndent();
    }

    @Override
    public void setIndentType(int indentType) {
        if (mIndentType != indentType) {
            // The old form (padding or margin) is restored before the type changes; otherwise the
            // previous indent would remain on the view.
            resetIndent();
            mIndentType = indentType;
            refreshIndent();
        }
    }

    @Override
    public void setLeftSplitScreen(boolean isSplitScreen) {
        if (mLeftSplitScreen != isSplitScreen) {
            mLeftSplitScreen = isSplitScreen;
            // A left split also marks split screen, so isSplitScreen stays true while the left
            // split is on.
            mIsSplitScreen = isSplitScreen;
            refreshIndent();
        }
    }

    @Override
    public void setOffset(int offset) {
        if (this.mOffset != offset) {
            this.mOffset = offset;
            refreshIndent();
        }
    }

    @Override
    public void setSplitScreen(boolean isSplitScreen) {
        if (mIsSplitScreen != isSplitScreen) {
            mIsSplitScreen = isSplitScreen;
            // Any value other than -1 stops onResponsiveLayout from overwriting the explicit split
            // flag.
            mSms = mView.getId() + 2;
            refreshIndent();
        }
        // Turning split off also clears the left split, even when mIsSplitScreen was already
        // false.
        if (!isSplitScreen) {
            mLeftSplitScreen = isSplitScreen;
        }
    }

    /**
     * Writes the same indent on both sides, as padding (keeping top and bottom) for type 0 or as
     * margins for type 1; a failed margin cast is logged and the view is left unchanged.
     */
    public void refreshViewIndent(View view) {
        int gridIndent = getGridIndent();
        if (LogUtils.debugEnabled) {
            if (mResponsiveState != null && mResponsiveState.getGridLayout() != null) {
                LogUtils.logDebugTag(TAG, view + " refreshIndent gridLayout="
                        + mResponsiveState.getGridLayout()
                        + ",windowWidth=" + mResponsiveState.getGridLayout().getWindowWidth()
                        + ",isDisplayCutout=" + isUnfold
                        + ",isSplitScreen=" + isSplitScreen()
                        + ",isLeftSplitScreen=" + isLeftSplitScreen()
                        + ",density=" + Resources.getSystem().getDisplayMetrics().density
                        + ",mIsCardStyle=" + mIsCardStyle
                        + ",getIndentType=" + getIndentType()
                        + ",mFoldPageMargin=" + mFoldPageMargin
                );
            }
        }
        if (getIndentType() == 0) {
            view.setPadding(gridIndent, view.getPaddingTop(), gridIndent, view.getPaddingBottom());
        } else if (getIndentType() == 1) {
            try {
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.rightMargin = gridIndent;
                params.leftMargin = gridIndent;
                view.setLayoutParams(params);
            } catch (Exception e) {
                LogUtils.logErrorWithException(TAG, "refreshViewIndent error: ", e);
            }
        }
    }
}
