/*
 * Builds an empty-state page: an icon, a title, an assist text and up to two buttons, inflated
 * into a scrollable content block inside this nested-scroll container. Settings come from XML
 * attributes or from the nested Builder, and updateContentViews turns them into views on first
 * attach or in Builder.build(). The view starts hidden; show() resets the content to transparent,
 * starts the icon and fades the text and buttons in over 250 ms. The responsive callbacks store
 * the window state and recompute pictureMode. onLayout then uses that flag, the page-centering
 * flag and topSpace to set the content block's margins and gravity. Theme colors are applied on
 * first attach, in build(), on setBackgroundFollowSystemColor and on every configuration change.
 */
package com.torviria.widget.blank;

import responsive.BaseStateManager;
import responsive.ResponsiveComponent;
import responsive.ResponsiveState;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import app.display.util.CollectionUtils;
import app.display.util.FontUtils;
import app.display.util.LogUtils;
import app.display.util.ReflectionUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;
import app.display.util.ViewCompatHelper;

import scroll.ScrollViewHelper;

import widget.BlankButton;
import widget.BlankIcon;
import widget.ColorIds;
import widget.DimenIds;
import widget.LayoutIds;
import widget.StyleIds;
import widget.StyleableIds;
import widget.ViewIds;

/**
 * 空白页组件
 */
public class VBlankView extends NestedScrollLayout implements ResponsiveComponent {
	private static final String TAG = "VBlankView";
	private static final String LIB_BLANK_VERSION_NAME = "vblank_ex_5.0.1.1";
	private static final String VIEW_LOG_TAG = "_" + LIB_BLANK_VERSION_NAME;
	/**
	 * Static, so this flag is class-wide rather than per instance. initIconDrawable sets it after
	 * building the icon; detaching and the Builder's icon setters clear it so the next show()
	 * rebuilds the icon.
	 */
	private static boolean mInitIconDrawable;
	private Context mContext;
	private Drawable mBlankIconDrawable;
	private int mBlankIconResource;
	private String mIconLottieJson;
    /**
     * When true, show() restarts the fade-in even while a fade-in is already running.
     */
    private boolean mForceShow = false;
    /**
     * True from the start of the show animation until it ends or is cancelled; show() does nothing
     * while it is set unless mForceShow is on.
     */
    private boolean mIsAlphaAnimating = false;
	private BlankIcon mBlankIcon;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
	private CharSequence mBlankAssistText;
	private CharSequence mBlankText;
	private CharSequence mFirstBtnText;
	private CharSequence mSecondBtnText;
	private int mButtonOrientation = LinearLayout.VERTICAL;
	/**
	 * Vertical margin used for the content block's top and bottom margins; updateContentViews
	 * resets it to 0, and onLayout's second branch runs only when it is positive.
	 */
	private int mVerticalMargin = 0;
	/**
	 * When true and pictureMode is false, onLayout centres the content on the screen's horizontal
	 * midline if the view straddles it, otherwise within the view.
	 */
	private boolean mPageCenterVertical = false;
	/**
	 * Receives configuration changes and is applied to this view at the end of updateContentViews.
	 */
	private BaseStateManager scaleHelper = new BaseStateManager();
	private ResponsiveState responsiveInfo;
	private Activity mActivity;// 接入的页面Activity上下文
	/**
	 * Set by updatePictureMode from the window type; it changes which branch onLayout takes and
	 * whether page centering applies.
	 */
	private boolean pictureMode = false;
	private boolean hideAnimating = false;
	private int mButtonTextColor;
	private boolean mButtonAutoAdapt = true;
	private boolean mFollowSystemColor = true;
	/**
	 * -1 means "not set": updateContentViews leaves the text view's own size or color alone for
	 * these four fields.
	 */
	private int mTitleTextSize = -1;
	private int mAssistantTextSize = -1;
	private View.OnClickListener mFirstButtonListener;
	private View.OnClickListener mSecondButtonListener;
	private int mTitleTextColor = -1;
	private int mAssistantTextColor = -1;
	private int mCenterButtonMargin;
	private boolean mFreeFormAdjust = false; // 自由窗口自适应
	private View mRootView;
	private RelativeLayout mContentLayout;
	private ImageView mBlankIconView;
	private TextView mBlankTextView;
	private TextView mBlankAssistTextView;
	private LinearLayout mCenterBtnLayout;
	private BlankButton mFirstCenterButton;
	private BlankButton mSecondCenterButton;
	private boolean mBlankTextAdapt;
	/**
	 * Lets the first updatePictureMode call skip the freeform top-margin calculation; it is
	 * cleared at the end of every call.
	 */
	private boolean mFirstUpdate = true;
    /**
     * Guards onAttachedToWindow so the one-time UI setup runs only on the first attach, not on
     * every re-attach.
     */
    private boolean layoutInitialized = false;
	/**
	 * When false, the color methods set background 0 (transparent) instead of a theme color.
	 */
	private boolean backgroundFollowSystemColor = true;
	private ScrollView scrollView;
	private boolean nestedScrollEnabled = false;
	/**
	 * Extra top space: onLayout subtracts it from the usable height and may apply it as the
	 * content's top padding; setTopSpace may also apply it as this view's top margin.
	 */
	private int topSpace = 0;

	public VBlankView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads the styleable attributes, inflates the layout into this view, looks up the child views
	 * and prepares both fade animators. The buttons are not built here; that waits for
	 * updateContentViews.
	 */
	public VBlankView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		// May be null when no Activity is in the context's wrapper chain; getResponsiveSubject
		// then returns null.
		mActivity = findActivity(context);
		// Without attrs (code construction) every field keeps its declared default.
		if (null != attrs) {
			TypedArray typedAttr = context.obtainStyledAttributes(attrs, StyleableIds.blankView, defStyleAttr, 0);
			mBlankIconResource = typedAttr.getResourceId(StyleableIds.blankIcon, 0);
			mIconLottieJson = typedAttr.getString(StyleableIds.iconLottieJson);
			mBlankText = typedAttr.getString(StyleableIds.blankText);
			mBlankAssistText = typedAttr.getString(StyleableIds.blankAssistText);
			mFirstBtnText = typedAttr.getString(StyleableIds.firstButtonText);
			mSecondBtnText = typedAttr.getString(StyleableIds.secondButtonText);
			mButtonOrientation = typedAttr.getInteger(StyleableIds.buttonOrientation, LinearLayout.VERTICAL);
			mPageCenterVertical = typedAttr.getBoolean(StyleableIds.pageCenterVertical, false);
			mButtonTextColor = typedAttr.getColor(StyleableIds.buttonTextColor, 0);
			mFreeFormAdjust = typedAttr.getBoolean(StyleableIds.freeFormAdjust, false);
			mBlankTextAdapt = typedAttr.getBoolean(StyleableIds.blankTextAdapt, false);
			mFollowSystemColor = typedAttr.getBoolean(StyleableIds.followSystemColor, true);

			typedAttr.recycle();
		}
		setOrientation(LinearLayout.VERTICAL);
		// Inflates with a theme chosen by createThemeContext and attaches the layout root as this
		// view's first child, which isContentOverflow later reads via getChildAt(0).
		mRootView = LayoutInflater.from(createThemeContext(context)).inflate(LayoutIds.blankView, this, true);
		scrollView  = mRootView.findViewById(ViewIds.scrollView);
		mContentLayout = mRootView.findViewById(ViewIds.contentLayout);
		mBlankIconView = mRootView.findViewById(ViewIds.blankIcon);
		mBlankTextView = mRootView.findViewById(ViewIds.blankText);
		mBlankAssistTextView = mRootView.findViewById(ViewIds.blankAssistText);
		mCenterBtnLayout = mRootView.findViewById(ViewIds.centerButtonLayout);

		// Show animator runs alpha 0 to 1 over 250 ms on a symmetric ease-in-out cubic curve.
		showAnimator = ValueAnimator.ofFloat(0, 1f);
		showAnimator.setDuration(250);
		showAnimator.setInterpolator(new PathInterpolator( 0.33f, 0f, 0.67f, 1f));
		showAnimator.addUpdateListener(showAlphaUpdateListener);
		showAnimator.addListener(showAnimatorListener);

		// Hide animator is the mirror image, alpha 1 to 0, same duration and curve.
		hideAnimator = ValueAnimator.ofFloat(1f, 0);
		hideAnimator.setDuration(250);
		hideAnimator.setInterpolator(new PathInterpolator( 0.33f, 0f, 0.67f, 1f));
		hideAnimator.addUpdateListener(hideAlphaUpdateListener);
		hideAnimator.addListener(hideAnimatorListener);

		// 设置默认样式
		setNestedScrollEnable(false);
		// Starts GONE; the show animator's start listener is what makes it VISIBLE.
		setVisibility(GONE);
		LogUtils.logDebugTag(TAG, LIB_BLANK_VERSION_NAME);
	}

	/**
	 * Both responsive callbacks only store the latest state and recompute pictureMode; the layout
	 * change itself happens in updatePictureMode and the next onLayout.
	 */
	@Override
	public void onResponsiveLayout(Configuration configuration, final ResponsiveState info, boolean configChanges) {
		responsiveInfo = info;

		updatePictureMode(responsiveInfo);
	}


	@Override
	public Activity getResponsiveSubject() {
		return mActivity;
	}

	@Override
	public void onBindResponsive(ResponsiveState info) {
		responsiveInfo = info;
		updatePictureMode(responsiveInfo);
	}


	public interface BlankViewListener {
	}

	/**
	 * Picks the default theme, or a different style when RomVersionUtils.isVosAboveFive reports
	 * true for this context.
	 */
	private ContextThemeWrapper createThemeContext(Context context) {
		int style = StyleIds.defaultTheme;
		if (RomVersionUtils.isVosAboveFive(context)) {
			style = StyleIds.vosTheme;
		}
		return new ContextThemeWrapper(context, style);
	}



	/**
	 * Returns a top margin that puts the content's centre at the centre of the scaled freeform
	 * window, or -1 when no freeform bundle is found. Example with display height 2400, scale 0.5,
	 * window y 100 and content height 400: freeModeHeight 1200, initContentHeight 200, top = (600
	 * - 50 - 100) / 0.5 = 900.
	 */
	private int calcFreeFormTopMargin() {
		Bundle freeModeBundle = getFreeModeBundle();
		if (freeModeBundle == null) {
			return -1;
		}
		float freeScale = (float) freeModeBundle.get("vivo_freeform_scale");
		int freeModeHeight = (int) (mContext.getResources().getDisplayMetrics().heightPixels * freeScale);
		int[] location = new int[2];
		getLocationInWindow(location);
		int initContentHeight = (int) (mContentLayout.getHeight() * freeScale);
		// Positions are scaled down to window space and the result divided by the scale again to
		// convert it back into this view's unscaled pixels.
		int top = (int) (((freeModeHeight / 2) - location[1] * freeScale - (initContentHeight / 2)) / freeScale);
		return top;
	}


	/**
	 * Vertical gap between stacked buttons, used as the second button's top margin when the
	 * orientation is vertical.
	 */
	private void loadCenterButtonMargin() {
		mCenterButtonMargin = mContext.getResources()
				.getDimensionPixelSize(DimenIds.centerButtonMargin);
	}

	/**
	 * @return 当前自由窗口的包裹
	 */
	private Bundle getFreeModeBundle() {
		// Reaches the window manager service through reflection and asks it for the freeform task
		// bundles; only the first bundle is used. Any reflective failure is logged and turns into
		// a null return.
		try {
			Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
			Method getWindowManagerService = windowManagerGlobalClass.getDeclaredMethod("getWindowManagerService");
			getWindowManagerService.setAccessible(true);
			Object iwm = getWindowManagerService.invoke(windowManagerGlobalClass);
			Method getVivoFreeformTasks = iwm.getClass().getDeclaredMethod("getVivoFreeformTasks");
			getVivoFreeformTasks.setAccessible(true);
			List<Bundle> result = (List<Bundle>) getVivoFreeformTasks.invoke(iwm);
			if (!CollectionUtils.isEmpty(result)) {
				return result.get(0);
			}
		} catch (Exception e) {
			LogUtils.logDebugTag(TAG, "getFreeModeBundle error");
		}
		return null;
	}

	/**
	 * Uses the display's real size, so the height is the whole physical display rather than the
	 * app's usable area.
	 */
	private int getFullScreenHeight() {
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Rect screenRectWithout = new Rect();
		Point maxPoint = new Point();
		display.getRealSize(maxPoint);
		screenRectWithout.set(0, 0, maxPoint.x, maxPoint.y);
		return screenRectWithout.height();
	}

	/**
	 * 显示动画完成监听
	 */
	private Animator.AnimatorListener showAnimatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			// Icon alpha is set to full at once; only the text and buttons are animated by the
			// show update listener.
			mIsAlphaAnimating = true;
			if (mBlankIconView != null) {
				mBlankIconView.setAlpha(1f);
			}
			// Becoming visible at animation start pairs with show(), which hides the view just
			// before starting.
			setVisibility(VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// End and cancel both leave the content at full alpha, so an interrupted fade-in never
			// leaves the content partly transparent.
			mIsAlphaAnimating = false;
            showContentAlpha();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			mIsAlphaAnimating = false;
            showContentAlpha();
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	};

	/**
	 * 显示动画更新监听
	 */
    private ValueAnimator.AnimatorUpdateListener showAlphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        // Applies the animated value to the title, assist text and whichever buttons exist; button
        // fields are null when their text was empty.
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue();
            mBlankTextView.setAlpha(alpha);
            mBlankAssistTextView.setAlpha(alpha);
            if (mFirstCenterButton != null) {
                mFirstCenterButton.getView().setAlpha(alpha);
            }
            if (mSecondCenterButton != null) {
                mSecondCenterButton.getView().setAlpha(alpha);
            }
        }
    };

	/**
	 * 隐藏动画完成监听
	 */
	private Animator.AnimatorListener hideAnimatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			// hideAnimating is only written by these listeners; no shown code reads it.
			hideAnimating = true;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Ends by zeroing the content alpha and hiding the view, whether the hide finished or
			// was cancelled.
			hideAnimating = false;
            resetContentAlpha();
            setVisibility(View.GONE);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			hideAnimating = false;
            resetContentAlpha();
            setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	};

	/**
	 * 隐藏动画更新监听
	 */
    private ValueAnimator.AnimatorUpdateListener hideAlphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        // Unlike the show listener, this one fades the icon too.
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue();
            mBlankTextView.setAlpha(alpha);
            mBlankAssistTextView.setAlpha(alpha);
            if (mBlankIconView != null) {
                mBlankIconView.setAlpha(alpha);
            }
            if (mFirstCenterButton != null) {
                mFirstCenterButton.getView().setAlpha(alpha);
            }
            if (mSecondCenterButton != null) {
                mSecondCenterButton.getView().setAlpha(alpha);
            }
        }
    };

	/**
	 * 控件添加到窗口的时候，初始化UI
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// One-time setup order: disable force dark, bold the title, load the button gap, then
		// build the content before theme colors, since applyThemeColor colors the assist text view
		// after it has been filled.
		if (!layoutInitialized) {
			disableForceDark();
			setTitleBold();
			loadCenterButtonMargin();
			updateContentViews();
			applyThemeColor();
			layoutInitialized = true;
		}
	}

	/**
	 * setForceDarkAllowed(false) stops the platform from auto-darkening this view; colors come
	 * from applyThemeColor instead.
	 */
	private void disableForceDark() {
		ReflectionUtils.setViewNightModeOf(this, 0);
		setForceDarkAllowed(false);
	}

	private void setTitleBold() {
		// Sets weight 500 on the title only when the merged ROM version is at least 6.0; older
		// versions keep the layout's weight.
		if (RomVersionUtils.getMergedRomVersion(mContext) >= 6.0f) {
			/* gte=6.0 */
			FontUtils.setTypefaceWeight(mBlankTextView, 500);
		}
	}

	/**
	 * Hands mFollowSystemColor and a three-hook callback to VThemeIconUtils.u; each hook calls one
	 * of the three apply methods below.
	 */
	private void applyThemeColor() {
		VThemeIconUtils.u(getContext(), mFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {
			@Override
			public void setMyDynamicColor() {
				applyDynamicColor();
			}

			@Override
			public void setMyDynamicColorNightMode() {
				applyDynamicColorNightMode();
			}

			@Override
			public void setViewDefaultColor() {
				applyDefaultColor();
			}
		});
	}

	/**
	 * Assist text and background take values from VThemeIconUtils.g; the background follows them
	 * only while backgroundFollowSystemColor is true.
	 */
	private void applyDynamicColor() {
		int colorPrimary = VThemeIconUtils.g(mContext, VThemeIconUtils.A, VThemeIconUtils.J);
		if(mBlankAssistTextView != null)
			mBlankAssistTextView.setTextColor(colorPrimary);

		if(backgroundFollowSystemColor){
			setBackgroundColor(VThemeIconUtils.g(mContext, VThemeIconUtils.A, VThemeIconUtils.N));
		}else {
			setBackgroundColor(0);
		}
	}

	/**
	 * Night variant: the assist text color comes from VThemeIconUtils.g, but the background uses
	 * the library's backgroundColor resource.
	 */
	private void applyDynamicColorNightMode() {
		int colorPrimary = VThemeIconUtils.g(mContext, VThemeIconUtils.A, VThemeIconUtils.H);
		if(mBlankAssistTextView != null)
			mBlankAssistTextView.setTextColor(colorPrimary);
		if(backgroundFollowSystemColor){
			setBackgroundColor(ResourceUtils.getColorRes(mContext,ColorIds.backgroundColor));
		}else {
			setBackgroundColor(0);
		}
	}

	/**
	 * Fallback colors: the assist text uses the assistTextColor resource and the background the
	 * backgroundColor resource. These overwrite any assist color set through the Builder.
	 */
	private void applyDefaultColor() {
		int colorPrimary = mContext.getResources().getColor(ColorIds.assistTextColor);
		if(mBlankAssistTextView != null)
			mBlankAssistTextView.setTextColor(colorPrimary);
		if(backgroundFollowSystemColor){
			setBackgroundColor(ResourceUtils.getColorRes(mContext,ColorIds.backgroundColor));
		}else {
			setBackgroundColor(0);
		}
	}

	/**
	 * 旋转或者更改配置的时候适配UI
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Theme colors are re-applied after each configuration change, such as a night mode
		// switch.
		scaleHelper.onConfigurationChanged(newConfig);

		applyThemeColor();
	}

	/**
	 * 控件从窗口移除的时候，重置图标初始化标记
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the static flag forces the next show() on any instance to rebuild its icon.
		mInitIconDrawable = false;
	}

	/**
	 * 空白页显隐变化
	 */
	@Override
    protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Any non-visible state counts, both INVISIBLE and GONE, including the GONE that show()
		// sets right before it starts the icon.
		if (visibility != View.VISIBLE) {
			// When hidden, the icon animation is stopped and a running fade-in cancelled so the
			// content is left at full alpha.
			if (mBlankIcon != null) {
				mBlankIcon.stop();
			}
			if (null != showAnimator && showAnimator.isRunning()) {
                showAnimator.cancel();
            }
		}
	}

	/**
	 * @return Activity
	 * @description 找到当前页面的上下文
	 */
	public Activity findActivity(Context context) {
		// Unwraps nested ContextWrappers until an Activity is found; a chain that ends in a
		// non-wrapper, such as a plain Context, yields null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/**
	 * @return TextView
	 */
	public TextView getBlankAssistTextView() {
		return mBlankAssistTextView;
	}

	/**
	 * @return TextView
	 */
	public TextView getBlankTextView() {
		return mBlankTextView;
	}

	/**
	 * @return View
	 */
	public View getBottomButtonView() {
		return null;
	}

	/**
	 * @return LinearLayout
	 */
	public View getCenterButtonLayout() {
		return mCenterBtnLayout;
	}

	/**
	 * @return Button
	 */

	public View getFirstCenterButtonView() {
		// Button fields are null until updateContentViews creates them, and only when the matching
		// text is non-empty.
		if (mFirstCenterButton != null && mFirstCenterButton.getView() != null) {
			return mFirstCenterButton.getView();
		} else {
			return null;
		}
	}

	/**
	 * @return ImageView
	 */
	public View getIconView() {
		return mBlankIconView;
	}

	/**
	 * @return Button
	 */
	public View getSecondCenterButtonView() {
		if (mSecondCenterButton != null && mSecondCenterButton.getView() != null) {
			return mSecondCenterButton.getView();
		} else {
			return null;
		}
	}

	/**
	 * @return boolean
	 * @description 当前的内容是否超出了控件范围
	 */
	public boolean isContentOverflow() {
		// Reports overflow when the first child is taller than this view minus its vertical
		// padding. Example: view 1000, child 1100, padding 0 gives true; with no child it is
		// false.
		boolean isContentZero = false;
		View childContent = getChildAt(0);
		if (childContent != null) {
			int contentHeight = childContent.getHeight();
			isContentZero = getHeight() < (contentHeight + getPaddingTop() + getPaddingBottom());
		}
		return isContentZero;
	}

	private boolean isFreeFormMode() {
		// Window type 256 is the only value treated as freeform here.
		return responsiveInfo != null && responsiveInfo.getWindowType() == 256;
	}

	private boolean isLargeScreenRatio(ResponsiveState info) {
		// Compares the window height to the real display height. Example: 1300 / 2400 ≈ 0.54,
		// which is above 0.5, so true.
		int fullScreenHeight = getFullScreenHeight();
		float ratio = (float) info.windowHeight / fullScreenHeight;

		return ratio > 0.5f;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Lays out normally first, then adjusts the content block's margins, gravity or padding.
		// Each branch calls setLayoutParams only when a value actually changed, which stops a
		// re-layout loop.
		super.onLayout(changed, l, t, r, b);
		int h = mContentLayout.getHeight();
		// Usable height excludes topSpace. Example: bounds 2000 tall with topSpace 100 gives 1900.
		int layoutHeight = b - t - topSpace;
		int spaceHeight = layoutHeight - mVerticalMargin;
		// Four mutually exclusive modes, checked in order: page centering outside picture mode, a
		// positive vertical margin, picture mode, and finally plain fit-or-centre.
		if (mPageCenterVertical && !pictureMode) {
			if (spaceHeight > h) {
				// Half of the real display height is the screen midline the content is aimed at.
				int halfDisplayHeight = getFullScreenHeight() / 2;
				int[] location = { 0, 0 };
				getLocationOnScreen(location);
				int layoutTop = location[1];
				// 控件跨越屏幕中线时，按屏幕中线垂直居中
				if (layoutTop < halfDisplayHeight && layoutTop + layoutHeight > halfDisplayHeight) {
					// This screen location is only logged below.
					int[] contentLocation = { 0, 0 };
					mContentLayout.getLocationOnScreen(contentLocation);
					int halfContentHeight = h / 2;
					// Top margin that places the content's centre on the screen midline. Example:
					// midline 1200, view top 300, content 600 gives 1200 - 300 - 300 = 600.
					int centerMarginTop = halfDisplayHeight - location[1] - halfContentHeight;

					LogUtils.logDebug(" displayHeight : " + halfDisplayHeight + " layoutHeight : " + layoutHeight + " contentHeight : " + h + " layoutScreenY : " + location[1]
							+ " | contentScreenY : " + contentLocation[1] + " pageCenterY : " + (halfDisplayHeight - halfContentHeight) + " centerMarginTop : " + centerMarginTop + VIEW_LOG_TAG);

					// Used only if positive and smaller than the free space; with spaceHeight 1900
					// and h 600, 600 < 1300 is accepted. Otherwise the code falls back to centring
					// inside the view.
					if (centerMarginTop > 0 && centerMarginTop < spaceHeight - h) {
						ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
						if (lp instanceof FrameLayout.LayoutParams) {
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
							if (params.topMargin != centerMarginTop) {
								params.bottomMargin = mVerticalMargin;
								params.topMargin = centerMarginTop;
								mContentLayout.setLayoutParams(params);
							}
						}
					} else {
						ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
						if (lp instanceof FrameLayout.LayoutParams) {
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
							// Half the spare height centres the content. Example: 1900 - 600 =
							// 1300 gives 650; if that does not exceed mVerticalMargin, the whole
							// remainder minus the margin is used instead.
							int fillHeight = layoutHeight - h;
							int currentMarginTop = fillHeight / 2;
							if (currentMarginTop <= mVerticalMargin) {
								currentMarginTop = fillHeight - mVerticalMargin;
							}
							if (params.topMargin != currentMarginTop) {
								params.bottomMargin = mVerticalMargin;
								params.topMargin = currentMarginTop;
								params.gravity = Gravity.NO_GRAVITY;
								mContentLayout.setLayoutParams(params);
							}
						}
					}
				} else { // 否则在控件内居中
					// The view lies wholly above or below the midline, so the same fill-height
					// centring is used inside the view.
					ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
					if (lp instanceof FrameLayout.LayoutParams) {
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
						int fillHeight = layoutHeight - h;
						int currentMarginTop = fillHeight / 2;
						if (currentMarginTop <= mVerticalMargin) {
							currentMarginTop = fillHeight - mVerticalMargin;
						}
						if (params.topMargin != currentMarginTop) {
							params.bottomMargin = mVerticalMargin;
							params.topMargin = currentMarginTop;
							params.gravity = Gravity.NO_GRAVITY;
							mContentLayout.setLayoutParams(params);
						}
					}
				}
			} else {
				// 高度不能满足y居中要求，只能从上边开始依次布局
				ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
				if (lp instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
					// Content taller than the space: it is laid out from the top, with topSpace as
					// its top padding and mVerticalMargin as bottom padding. The padding check
					// keeps this from repeating on every layout.
					if (mContentLayout.getPaddingTop() != topSpace) {
						params.gravity = Gravity.NO_GRAVITY;
						mContentLayout.setLayoutParams(params);
						mContentLayout.setPadding(mContentLayout.getPaddingLeft(), topSpace, mContentLayout.getPaddingRight(), mVerticalMargin);
					}
				}
			}
		} else if (mVerticalMargin > 0) {// 设置垂直间距为0表示不需要垂直居中
			int fillHeight = layoutHeight - h;
			// Room for the margin on both sides: gravity does the centring, and -1 in topMargin
			// marks this state so it is set only once.
			if (fillHeight >= mVerticalMargin * 2) {
				ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
				if (lp instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
					if (params.topMargin != -1) {
						params.bottomMargin = mVerticalMargin;
						params.topMargin = -1;
						params.gravity = Gravity.CENTER_VERTICAL;
						mContentLayout.setLayoutParams(params);
					}
				}
			} else {
				ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
				if (lp instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
					// Not enough room: top margin is the spare height minus the bottom margin,
					// clamped at 0.
					int margin = fillHeight - mVerticalMargin < 0 ? 0 : fillHeight - mVerticalMargin;
					if (params.topMargin != margin) {
						params.bottomMargin = mVerticalMargin;
						params.topMargin = margin;
						params.gravity = Gravity.NO_GRAVITY;
						mContentLayout.setLayoutParams(params);
					}
				}
			}
		} else if (pictureMode) {
			// Freeform windows with adjustment enabled place the content at the computed
			// window-centre margin; calcFreeFormTopMargin may return -1.
			if (mFreeFormAdjust && isFreeFormMode()) {
				int margin = calcFreeFormTopMargin();
				ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
				if (lp instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
					if (params.topMargin != margin) {
						params.bottomMargin = mVerticalMargin;
						params.topMargin = margin;
						params.gravity = Gravity.NO_GRAVITY;
						mContentLayout.setLayoutParams(params);
					}
				}
			} else {
				ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
				if (lp instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
					// Other picture modes centre by gravity and apply topSpace as top padding; the
					// padding check makes this run once per topSpace value.
					if (mContentLayout.getPaddingTop() != topSpace) {
						params.gravity = Gravity.CENTER_VERTICAL;
						mContentLayout.setLayoutParams(params);

						mContentLayout.setPadding(mContentLayout.getPaddingLeft(), topSpace, mContentLayout.getPaddingRight(), mVerticalMargin);
					}
				}
			}
		} else {
			ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
			if (lp instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
				int oldGravity = params.gravity;
				// Default mode: centre vertically when the content fits, otherwise top-align so it
				// can scroll. The params are reset only if gravity changed.
				if (spaceHeight < h) {
					params.gravity = Gravity.NO_GRAVITY;
				} else {
					params.gravity = Gravity.CENTER_VERTICAL;
				}
				if (params.gravity != oldGravity) {
					mContentLayout.setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * 触摸事件时判断当前是否超出控件范围，如果超出，则拦截事件冒泡
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// If the content fits, the event is consumed here so nothing underneath receives it. If it
		// overflows, the nested-scroll parent handles it so the content can scroll.
		boolean isContentOverflow = isContentOverflow();
		if (isContentOverflow) {
			return super.onTouchEvent(event);
		} else {
			return true;
		}
	}

	private void updateContentViews() {/*恢复到未设置之前的状态*/
		// Rebuilds from scratch each time: old buttons are removed and their fields cleared, so
		// repeated calls never stack duplicate buttons.
		mCenterBtnLayout.removeAllViews();
		mCenterBtnLayout.setVisibility(GONE);
		mFirstCenterButton = null;
		mSecondCenterButton = null;
		mVerticalMargin = 0;

		if (!TextUtils.isEmpty(mBlankText)) {
			if (mTitleTextSize != -1) {
				mBlankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
			}
			mBlankTextView.setText(mBlankText);
			mBlankTextView.setVisibility(VISIBLE);
			if (mTitleTextColor != -1) {
				mBlankTextView.setTextColor(mTitleTextColor);
			}
			// The title is hidden from accessibility and its text put on this view instead, so the
			// page is announced once as a whole.
			mBlankTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
			setContentDescription(mBlankText);
		} else {
			mBlankTextView.setVisibility(GONE);
		}

		if (!TextUtils.isEmpty(mBlankAssistText)) {
			mBlankAssistTextView.setText(mBlankAssistText);
			if (mAssistantTextSize != -1) {
				mBlankAssistTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAssistantTextSize);
			}
			if (mAssistantTextColor != -1) {
				mBlankAssistTextView.setTextColor(mAssistantTextColor);
			}
			mBlankAssistTextView.setVisibility(VISIBLE);
			mBlankAssistTextView.setContentDescription(mBlankAssistText);
		} else {
			mBlankAssistTextView.setVisibility(GONE);
		}

		// The button row shows if either text is non-empty; each button is created only for a
		// non-empty text, so a single button is possible.
		if (!TextUtils.isEmpty(mFirstBtnText) || !TextUtils.isEmpty(mSecondBtnText)) {
			mCenterBtnLayout.setVisibility(VISIBLE);
			mCenterBtnLayout.setOrientation(mButtonOrientation);

			if (!TextUtils.isEmpty(mFirstBtnText)) {
				mFirstCenterButton = BlankButton.create(mContext, 0);
				// Both buttons use style 0, the configured text color, the library's button text
				// size and the auto-adapt flag.
				mFirstCenterButton.applyStyle(mButtonTextColor, mContext.getResources().getDimensionPixelSize(DimenIds.buttonTextSize), mButtonAutoAdapt);
				mFirstCenterButton.setText(mFirstBtnText);
				mFirstCenterButton.getView().setOnClickListener(mFirstButtonListener);
				LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Horizontal buttons wrap their content and are capped at buttonMaxWidth; vertical
				// buttons fill the width.
				if (mButtonOrientation == LinearLayout.HORIZONTAL) { // 横向显示，不需要间距
					firstParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

					mFirstCenterButton.setMaxWidth(mContext.getResources().getDimensionPixelSize(DimenIds.buttonMaxWidth));
				}
				mFirstCenterButton.getView().setLayoutParams(firstParams);
				mCenterBtnLayout.addView(mFirstCenterButton.getView());
			}

			if (!TextUtils.isEmpty(mSecondBtnText)) {
				mSecondCenterButton = BlankButton.create(mContext, 0);
				mSecondCenterButton.applyStyle(mButtonTextColor, mContext.getResources().getDimensionPixelSize(DimenIds.buttonTextSize), mButtonAutoAdapt);
				mSecondCenterButton.setText(mSecondBtnText);
				mSecondCenterButton.getView().setOnClickListener(mSecondButtonListener);
				ViewGroup.MarginLayoutParams secondParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				if (mButtonOrientation == LinearLayout.HORIZONTAL) { // 横向显示，需要设置间距
					secondParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					mSecondCenterButton.setMaxWidth(mContext.getResources().getDimensionPixelSize(DimenIds.buttonMaxWidth));
					// The gap sits between the two buttons, so it goes on the right in RTL and on
					// the left otherwise.
					if (isRtl()) {
						secondParams.rightMargin = mContext.getResources().getDimensionPixelSize(DimenIds.buttonSpacing);
					} else {
						secondParams.leftMargin = mContext.getResources().getDimensionPixelSize(DimenIds.buttonSpacing);
					}

					if (mFirstCenterButton != null) {
						// 布局完成后让两个横向按钮等宽，空间不足时平分可用宽度
						mSecondCenterButton.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// Waits until at least one button has a measured width before
								// adjusting; until then the listener stays registered.
								if (mSecondCenterButton != null && mFirstCenterButton != null
										&& (mSecondCenterButton.getView().getWidth() > 0 || mFirstCenterButton.getView().getWidth() > 0)) {
									// Total row width: both buttons plus the gap plus padding on
									// both sides; a negative frameW means the row is wider than
									// the root view.
									int width = mFirstCenterButton.getView().getWidth() + mSecondCenterButton.getView().getWidth()
											+ mContext.getResources().getDimensionPixelSize(DimenIds.buttonSpacing) + mContext.getResources().getDimensionPixelSize(DimenIds.buttonLayoutPadding) * 2;
									int frameW = mRootView.getWidth() - width;
									// Adjusts only when the widths differ or the row overflows.
									if ((mFirstCenterButton != null && mFirstCenterButton.getView().getWidth() > 0
											&& mFirstCenterButton.getView().getWidth() != mSecondCenterButton.getView().getWidth())
											|| frameW < 0) {
										// Half of the row's inner width. Example: root 1080,
										// padding 48 per side, gap 24 gives (1080 - 96 - 24) / 2 =
										// 480.
										int width2 = (mRootView.getWidth() - mContext.getResources().getDimensionPixelSize(DimenIds.buttonLayoutPadding) * 2
												- mContext.getResources().getDimensionPixelSize(DimenIds.buttonSpacing)) / 2;
										// If either button already reaches the half width, both
										// are capped at it. Otherwise the narrower one is widened
										// to match the wider.
										if (width2 <= mFirstCenterButton.getView().getWidth() || width2 <= mSecondCenterButton.getView().getWidth()) {
											mFirstCenterButton.setMaxWidth(width2);
											mSecondCenterButton.setMaxWidth(width2);
											ViewCompatHelper.setLayoutWidth(mFirstCenterButton.getView(), width2);
											ViewCompatHelper.setLayoutWidth(mSecondCenterButton.getView(), width2);
										} else {
											if (mFirstCenterButton.getView().getWidth() > mSecondCenterButton.getView().getWidth()) {
												ViewCompatHelper.setLayoutWidth(mSecondCenterButton.getView(), mFirstCenterButton.getView().getWidth());
											} else {
												ViewCompatHelper.setLayoutWidth(mFirstCenterButton.getView(), mSecondCenterButton.getView().getWidth());
											}
										}
									}
									// Removes itself after one adjustment so later layouts do not
									// resize the buttons again.
									mSecondCenterButton.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
							}
						});
					}
				} else {
					secondParams.topMargin = mCenterButtonMargin;// 对上下的按钮增加间距
				}
				mSecondCenterButton.getView().setLayoutParams(secondParams);
				mCenterBtnLayout.addView(mSecondCenterButton.getView());
			}
		}
		// Resets the content block's margins; page centering starts at top 0 with no gravity and
		// lets onLayout position it, other modes centre by gravity.
		ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
		if (lp instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
			params.bottomMargin = mVerticalMargin;
			params.topMargin = mVerticalMargin;
			if (mPageCenterVertical && !pictureMode) {
				params.topMargin = 0;
				params.gravity = Gravity.NO_GRAVITY;
			} else {
				params.topMargin = mVerticalMargin;
				params.gravity = Gravity.CENTER_VERTICAL;
			}
			mContentLayout.setLayoutParams(params);
		}
		// scaleHelper is applied only after the views have been filled in.
		scaleHelper.applyTo(this);
	}

	private boolean isRtl() {
		// RTL if either the default locale or this view's resolved direction is right-to-left.
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
				|| getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}
    /**
	 * 设置背景是否跟随系统颜色
	 */
	public void setBackgroundFollowSystemColor(boolean b) {
		// Re-applies colors at once, so the background change is visible without a rebuild.
		this.backgroundFollowSystemColor = b;
		applyThemeColor();
	}

	/**
	 * 设置辅助文本
	 */
	public void setBlankAssistText(CharSequence blankAssistText) {
		// Updates the assist view directly without rebuilding the page; any size or color set
		// through the Builder is not re-applied here.
		mBlankAssistText = blankAssistText;
		if (!TextUtils.isEmpty(mBlankAssistText)) {
			mBlankAssistTextView.setText(mBlankAssistText);
			mBlankAssistTextView.setVisibility(VISIBLE);
			mBlankAssistTextView.setContentDescription(mBlankAssistText);
		} else {
			mBlankAssistTextView.setVisibility(GONE);
		}
	}

    /**
     * 设置空白页标题
     */
    public void setBlankText(CharSequence blankText) {
        // Updates the title in place; this view's content description follows the title even when
        // it is empty.
        mBlankText = blankText;
        mBlankTextView.setText(mBlankText);
        mBlankTextView.setVisibility(TextUtils.isEmpty(mBlankText) ? GONE : VISIBLE);
		setContentDescription(mBlankText);
    }
    //   =========公共接口======开始
    public void setBlankViewListener(BlankViewListener blankViewListener) {
	}

    /**
     * 设置强制显示，会重新播放显示动画
     */
    public void setForceShow(boolean forceShow) {
        // Takes effect on the next show() call.
        mForceShow = forceShow;
    }

	public void setNestedScrollEnable(boolean enable) {
		// Enables or disables nested scrolling on the inner scroll view, through ScrollViewHelper,
		// and on this view itself.
		nestedScrollEnabled = enable;
		scrollView.setNestedScrollingEnabled(enable);
		ScrollViewHelper.setNestedScrollEnable(mContext,scrollView,enable);
		setNestedScrollingEnabled(enable);
	}

    /**
     * 设置内容是否垂直居中
     */
    public void setPageCenterVertical(boolean isCenter) {
        // Stores the flag only; onLayout and the next updateContentViews or updatePictureMode read
        // it.
        mPageCenterVertical = isCenter;

    }


    /**
     * 设置顶部间距
     *
     * @param topSpace
     */
    public void setTopSpace(int topSpace) {
		// With page centering on, the top space is applied in onLayout rather than as a margin on
		// this view.
		if (!mPageCenterVertical) {
			ViewCompatHelper.setMarginTop(this,topSpace);
		}
        this.topSpace = topSpace;
    }
    /**
     * 显示空白页
     */
    public void show() {
		if (LogUtils.debugEnabled) {
			LogUtils.logDebugTag(TAG, "show-mIsAlphaAnimating:" + mIsAlphaAnimating + "," + mForceShow);
		}
        // Ignores repeated calls while a fade-in runs unless forced.
        if (!mIsAlphaAnimating || mForceShow) {
            // Cancelling the hide animator fires its cancel listener, which zeroes alpha and hides
            // the view, so the cancels come before the reset below.
            if (showAnimator.isRunning()) {
                showAnimator.cancel();
            }

            if (hideAnimator.isRunning()) {
                hideAnimator.cancel();
            }

            // The icon is built or rebuilt before it is started.
            initIconDrawable();

            // Text and buttons start transparent; the show update listener brings them to full
            // alpha.
            resetContentAlpha();

            // Hiding before starting the icon matters: onVisibilityChanged stops the icon on GONE,
            // so a later GONE would stop the icon just started.
            setVisibility(GONE);/*逐渐显示，隐藏之前创建的view*/
            // Each show starts scrolled to the top.
            scrollTo(0, 0);
            if (mBlankIcon != null) {
                mBlankIcon.start();
            }
            // Its start listener makes the view visible and sets the icon to full alpha.
            showAnimator.start();
        }
    }
	//   =========公共接口======结束
	private void initIconDrawable() {
		if (LogUtils.debugEnabled) {
			LogUtils.logDebugTag(TAG, "initIconDrawable-mInitIconDrawable:" + mInitIconDrawable
					+ ",mBlankIconResource:" + mBlankIconResource + ",mIconLottieJson:" + mIconLottieJson);
		}
		// Rebuilds when the static flag was cleared or no icon exists yet.
		if (!mInitIconDrawable || mBlankIcon == null) {
			// A plain drawable is used only when there is neither a resource id nor Lottie JSON;
			// either one sends it down the resource path.
			if (mBlankIconResource == 0 && TextUtils.isEmpty(mIconLottieJson)) {
				mBlankIcon = BlankIcon.fromDrawable(mContext, mBlankIconDrawable);
			} else {
				mBlankIcon = BlankIcon.fromResource(mContext, mBlankIconResource, mIconLottieJson);
			}
			mBlankIconView.setImageDrawable(mBlankIcon.getDrawable());
			mInitIconDrawable = true;
		}
	}

	/**
	 * 将内容视图透明度置为0
	 */
	private void resetContentAlpha() {
		// The icon is not zeroed here, only the text and buttons.
		mBlankTextView.setAlpha(0f);
		mBlankAssistTextView.setAlpha(0f);
		if (mFirstCenterButton != null) {
			mFirstCenterButton.getView().setAlpha(0f);
		}
		if (mSecondCenterButton != null) {
			mSecondCenterButton.getView().setAlpha(0f);
		}
	}

	/**
	 * 显示视图
	 */
    private void showContentAlpha() {
        mBlankTextView.setAlpha(1f);
        mBlankAssistTextView.setAlpha(1f);
        if (mFirstCenterButton != null) {
            mFirstCenterButton.getView().setAlpha(1f);
        }
        if (mSecondCenterButton != null) {
            mSecondCenterButton.getView().setAlpha(1f);
        }
	}

	public void updatePictureMode(ResponsiveState info) {
		// A null state is ignored and does not clear mFirstUpdate.
		if (info == null) {
			return;
		}
		int type = info.getWindowType();
		// 类型 256、2，以及高度超过全屏一半的类型 4，需要垂直居中
		boolean picModeChange = type == 256 || type == 2
				|| (type == 4 && isLargeScreenRatio(info));

		// Acts only when the mode flips, so repeated callbacks with the same mode leave the layout
		// params alone.
		if (pictureMode != picModeChange) {
			pictureMode = picModeChange;
			// Without page centering, only the flag changes; onLayout uses it on the next pass.
			if (mPageCenterVertical) {
				LogUtils.logInfo(" updatePictureMode :" + info.toString() + VIEW_LOG_TAG);
				ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
				if (lp instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lp;
					// Both margins start from mVerticalMargin before the mode-specific adjustments
					// below.
					params.topMargin = params.bottomMargin = mVerticalMargin;
					if (pictureMode) {// 需要垂直居中
						if (mFreeFormAdjust && isFreeFormMode()) {
							// On the first call the freeform margin is not computed, and the
							// params keep the mVerticalMargin margins.
							if (!mFirstUpdate) {
								int margin = (responsiveInfo.getWindowType() == 256)
										? calcFreeFormTopMargin() : 0;
								// A negative margin (no freeform bundle found) falls back to
								// gravity centring without changing the margin.
								if (margin < 0) {
									if (params.topMargin != margin) {
										params.gravity = Gravity.CENTER_VERTICAL;
									}
								} else if (params.topMargin != margin) {
									params.bottomMargin = mVerticalMargin;
									params.topMargin = margin;
									params.gravity = Gravity.NO_GRAVITY;
									mContentLayout.setLayoutParams(params);
								}
							}
						} else {
							params.gravity = Gravity.CENTER_VERTICAL;
						}
					} else {// 非全屏状态需要取消间距，不需要居中
						// Leaving picture mode removes the top margin and gravity so onLayout's
						// page-centering branch positions the content.
						params.topMargin = 0;
						params.gravity = Gravity.NO_GRAVITY;
					}
					mContentLayout.setLayoutParams(params);
				}
			}
		}
		mFirstUpdate = false;
	}
    /**
     * Wraps an existing view. Setters write fields directly and clear the icon when an icon source
     * changes, so nothing appears until build() runs updateContentViews and applyThemeColor.
     */
    public static class Builder {
		private VBlankView blankView;
		public Builder(VBlankView blankView) {
			this.blankView = blankView;
		}

		/**
		 * Call after the setters; it rebuilds the whole content and re-applies colors.
		 */
		public VBlankView build() {
			blankView.updateContentViews();
			blankView.applyThemeColor();
			return blankView;
		}

		/**
		 * Resets every Builder-settable value to its empty or default state, including clearing
		 * the icon and both button listeners.
		 */
		public Builder applyDefaults(){
			Builder builder = this;
			builder.setIconLottieJson("");
			builder.setBlankIconResource(0);
			builder.setBlankText2("");
			builder.setBlankAssistText2("");
			builder.setButtons("","",null,null);
			builder.setButtonOrientation(LinearLayout.VERTICAL);
			builder.setPageCenterVertical2(false);
			builder.setButtonTextColor(0);
			builder.setButtonAutoAdapt(true);
			builder.setBlankIcon(null);
			builder.setTitleTextColor(-1);
			builder.setAssistTextColor(-1);
			builder.setTitleTextSize(-1);
			builder.setAssistTextSize(-1);
			builder.setBackgroundFollowSystemColor2(true);
			return builder;
		}

		/**
		 * Unlike setBlankText on the view, this only stores the text; build() shows it.
		 */
		public Builder setBlankText2(CharSequence blankTitle) {
			if (blankView != null) {
				blankView.mBlankText = blankTitle;
			}
			return this;
		}

		public Builder setPageCenterVertical2(boolean pageCenterVertical) {
			if (blankView != null) {
				blankView.mPageCenterVertical = pageCenterVertical;
			}
			return this;
		}

		/**
		 * Changing any icon source drops the built icon and clears the static flag, so the next
		 * show() rebuilds it.
		 */
		public Builder setIconLottieJson(String lottieJson) {
			if (blankView != null) {
				blankView.mIconLottieJson = lottieJson;
				blankView.mBlankIcon = null;
				VBlankView.mInitIconDrawable = false;
			}
			return this;
		}

		public Builder setBlankIconResource(int blankIconResource) {
			if (blankView != null) {
				blankView.mBlankIconResource = blankIconResource;
				blankView.mBlankIcon = null;
				VBlankView.mInitIconDrawable = false;
			}
			return this;
		}

		public Builder setButtonTextColor(int buttonTextColor) {
			if (blankView != null) {
				blankView.mButtonTextColor = buttonTextColor;
			}
			return this;
		}

		public Builder setButtons(CharSequence firstButtonText, CharSequence secondButtonText,
				View.OnClickListener firstButtonListener, View.OnClickListener secondButtonListener) {
			if (blankView != null) {
				blankView.mFirstBtnText = firstButtonText;
				blankView.mSecondBtnText = secondButtonText;
				blankView.mFirstButtonListener = firstButtonListener;
				blankView.mSecondButtonListener = secondButtonListener;
			}
			return this;
		}

		public Builder setButtonOrientation(int buttonOrientation) {
			if (blankView != null) {
				blankView.mButtonOrientation = buttonOrientation;
			}
			return this;
		}

		/**
		 * Ignored when mFollowSystemColor is false; auto-adapt then keeps its current value.
		 */
		public Builder setButtonAutoAdapt(boolean isAdapt) {
			if (blankView != null && blankView.mFollowSystemColor) {
				blankView.mButtonAutoAdapt = isAdapt;
			}
			return this;
		}

		public Builder setTitleTextSize(int titleTextSize) {
			if (blankView != null) {
				blankView.mTitleTextSize = titleTextSize;
			}
			return this;
		}

		public Builder setTitleTextColor(int titleTextColor) {
			if (blankView != null) {
				blankView.mTitleTextColor = titleTextColor;
			}
			return this;
		}

		/**
		 * This drawable is used only when both the resource id is 0 and the Lottie JSON is empty.
		 */
		public Builder setBlankIcon(Drawable blankIcon) {
			if (blankView != null) {
				blankView.mBlankIconDrawable = blankIcon;
				blankView.mBlankIcon = null;
				VBlankView.mInitIconDrawable = false;
			}
			return this;
		}

		public Builder setAssistTextSize(int assistTextSize) {
			if (blankView != null) {
				blankView.mAssistantTextSize = assistTextSize;
			}
			return this;
		}

		public Builder setAssistTextColor(int assistTextColor) {
			if (blankView != null) {
				blankView.mAssistantTextColor = assistTextColor;
			}
			return this;
		}

		public Builder setBackgroundFollowSystemColor2(boolean isAdapt) {
			if (blankView != null) {
				blankView.backgroundFollowSystemColor = isAdapt;
			}
			return this;
		}

		public Builder setBlankAssistText2(CharSequence blankSummary) {
			if (blankView != null) {
				blankView.mBlankAssistText = blankSummary;
			}
			return this;
		}

	}

}
