/*
 * Builds a toolbar navigation control as a FrameLayout that holds exactly one child: an
 * ImageButton for the icon, or a VToolbarCheckBox when the view mode is 1. setNavigationViewMode
 * switches the mode, and rebuildChild swaps the child and copies over the stored click listener,
 * enabled state and checkbox colors. The icon tint comes from two sources. A caller tint set
 * through setNavigationIconTint always wins. The theme tint (defaultTint) is rebuilt from the
 * tintColor resource id by the setSystemColor callbacks, and it only reaches the icon when the
 * current icon resolves to an internal default icon. The toolbar passed to the constructor
 * supplies the rom version and the theme flags.
 */
package app.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolBarDefaultIcon;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarBaseUtils;
import com.torviria.widget.toolbar.VToolbarCheckBox;

import app.display.util.GlobalThemeUtils;
import app.display.util.ReflectionUtils;
import app.display.util.ResourceUtils;
import app.display.util.ViewCompatHelper;
import app.display.util.ViewVersionTagger;

public class VNavigationView extends FrameLayout implements VThemeIconUtils.ISystemColorRom14 {
	private final VToolbar toolbar;
	private Context context;
	private int uiMode;
	private int viewMode;
	/**
	 * Last icon resource requested; it is kept even while no button exists, so the icon can be
	 * applied again later.
	 */
	private int iconResId = 0;
	private ColorStateList defaultTint;
	/**
	 * Caller-chosen tint; while it is non-null, setDefaultNavigationTint leaves the icon alone.
	 */
	private ColorStateList navigationTint;
	/**
	 * A color resource id rather than a color value, resolved later with getColorStateList.
	 */
	private int tintColor;
	/**
	 * Kept so that whichever child rebuildChild creates gets the same listener as the container.
	 */
	private View.OnClickListener clickListener;
	private ImageView.ScaleType scaleType;
	private VToolbarCheckBox.OnCheckTypeChangedListener checkTypeListener;
	private ImageButton navigationButton;
	/**
	 * Portrait minimum sizes come from the style, landscape ones from dimension resources;
	 * applyMinimumSize picks one pair.
	 */
	private int minWidth = 0;
	private int minHeight = 0;
	private int landMinWidth = 0;
	private int landMinHeight = 0;
	/**
	 * Zero means "not customised"; non-zero values are applied again to each checkbox rebuildChild
	 * installs.
	 */
	private int checkFrameColor = 0;
	private int checkBackgroundColor = 0;

	public VNavigationView(Context context, VToolbar toolbar) {
		super(context, null, R.attr.vToolbarNavigationButtonStyle, 0);
		this.viewMode = 0;
		this.context = context;
		this.toolbar = toolbar;
		// keep only the night-mode bits of the ui mode
		this.uiMode = this.getResources().getConfiguration().uiMode & 48;
		// context and toolbar must already be set, because initView reads styled attributes
		// through context and asks toolbar for its rom version.
		this.initView();
		ViewVersionTagger.tagVersion(this, "5.0.2.3");
	}

	/**
	 * Replaces child 0 with the child for the current mode. The checkbox is kept in a view tag and
	 * the button in a field, so switching back and forth reuses the same instances instead of
	 * recreating them.
	 */
	private void rebuildChild() {
		View oldChild = this.getChildAt(0);
		FrameLayout.LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewLayoutParams.gravity = Gravity.CENTER;
		Object newChild = null;
		if (this.viewMode == 1) {
			VToolbarCheckBox checkBox = this.getVNavigationCheckBox();
			if (checkBox == null) {
				checkBox = new VToolbarCheckBox(this.getContext(), this.toolbar);
				final VToolbarCheckBox finalCheckBox = checkBox;
				checkBox.setId(R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
				// The wrapper forwards events only while mode is 1, so a kept checkbox that is
				// detached after switching to the button mode no longer reaches the caller's
				// listener.
				checkBox.setCheckTypeChangedListener(new VToolbarCheckBox.OnCheckTypeChangedListener() {
					public void onStatusChanged(CompoundButton buttonView, int state) {
						if (VNavigationView.this.checkTypeListener != null && finalCheckBox != null && VNavigationView.this.viewMode == 1) {
							VNavigationView.this.checkTypeListener.onStatusChanged(buttonView, state);
						}

					}
				});
			}

			this.setVNavigationCheckBox(checkBox);
			checkBox.setGravity(viewLayoutParams.gravity);
			checkBox.requestLayoutInternal();
			if (this.checkFrameColor != 0) {
				checkBox.setCustomCheckFrameColor(this.checkFrameColor);
			}

			if (this.checkBackgroundColor != 0) {
				checkBox.setCustomCheckBackgroundColor(this.checkBackgroundColor);
			}

			newChild = checkBox;
		} else {
			// The button is created once. A scale type set before it existed is applied here.
			if (this.navigationButton == null) {
				this.navigationButton = new ImageButton(this.getContext(), null, R.attr.vToolbarNavigationButtonStyle, 0);
				this.navigationButton.setId(R.id.torviria_vtoolbar_navigation_view_btn_rom14_0);
				this.navigationButton.setImageTintList((ColorStateList) null);
				if (this.scaleType != null) {
					this.navigationButton.setScaleType(this.scaleType);
				}
			}

			newChild = this.navigationButton;
		}

		// On the first call oldChild is null, because initView runs before any child exists.
		VToolbarBaseUtils.replaceChild(this, oldChild, (View) newChild, viewLayoutParams);
		ViewCompatHelper.setOnClickListener((View) newChild, this.clickListener);
		ViewCompatHelper.setEnabledSafe((View) newChild, this.isEnabled());
		ViewCompatHelper.enableDefaultPressFeedback((View) newChild);
		// The child is made non-focusable and given accessibility importance 4. The focusable
		// container, which carries the back content description, stays the element that is
		// reached.
		ViewCompatHelper.setFocusableCompat((View) newChild, false);
		ViewCompatHelper.setImportantForAccessibility((View) newChild, 4);
	}

	private void initView() {
		this.setId(R.id.torviria_vtoolbar_navigation_view_rom14_0);
		ReflectionUtils.setViewNightModeOf(this, 0);
		this.setFocusable(true);
		this.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		ViewCompatHelper.enableDefaultPressFeedback(this);
		this.setContentDescription(this.getContext().getText(R.string.torviria_vtoolbar_accessibility_back_rom14_0));
		TypedArray a = this.context.obtainStyledAttributes((AttributeSet) null, R.styleable.VNavigationView, R.attr.vToolbarNavigationButtonStyle, 0);
		// refreshTint is false and the array is non-null, so applyStyleAttributes neither recycles
		// it nor recolors. The same array is still read below for the minimum sizes before it is
		// recycled here.
		this.applyStyleAttributes(a, false);
		this.minWidth = a.getDimensionPixelSize(R.styleable.VNavigationView_android_minWidth, 0);
		this.minHeight = a.getDimensionPixelSize(R.styleable.VNavigationView_android_minHeight, 0);
		a.recycle();
		this.landMinWidth = ResourceUtils.getDimensionPixelSizeRes(this.context, R.dimen.torviria_vtoolbar_navigationview_minwidth_landstyle_rom13_5);
		this.landMinHeight = ResourceUtils.getDimensionPixelSizeRes(this.context, R.dimen.torviria_vtoolbar_navigationview_minheight_landstyle_rom13_5);
		// viewMode is still 0, so this installs the ImageButton.
		this.rebuildChild();
	}

	private VToolbarCheckBox getVNavigationCheckBox() {
		Object v = ViewCompatHelper.getTag(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
		// Anything other than a VToolbarCheckBox in the tag, including nothing, is reported as
		// null.
		return !(v instanceof VToolbarCheckBox) ? null : (VToolbarCheckBox)v;
	}

	/**
	 * Applies a theme tint only when three things hold: the current icon maps to a valid internal
	 * default icon, the tint is non-null, and no caller tint was set. The icon is set again before
	 * tinting.
	 */
	private void setDefaultNavigationTint(ColorStateList tint) {
		int customIconId = VToolBarDefaultIcon.getInternalResource(this.iconResId, this.context, this.toolbar.getRomVersion());
		if (ResourceUtils.isValidResId(customIconId) && tint != null && this.navigationTint == null) {
			this.setNavigationIcon(this.iconResId);
			this.applyIconTint(tint, Mode.SRC_IN);
		}

	}

	private void setVNavigationCheckBox(VToolbarCheckBox view) {
		ViewCompatHelper.setTagValue(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0, view);
	}

	public void resetNavigationButton() {
		if (this.navigationButton != null) {
			ReflectionUtils.setViewNightModeOf(this.navigationButton, 0);
			this.setNavigationIcon(this.iconResId);
		}
	}

	/**
	 * With a null array it obtains and recycles its own. The tint resource is the style's
	 * android:tint, or the default menu icon color. It goes through the rom merge and then
	 * possibly the global-theme lookup, and the result is stored as a resource id in tintColor.
	 */
	public void applyStyleAttributes(TypedArray a, boolean refreshTint) {
		boolean ownsArray = false;
		if (a == null) {
			ownsArray = true;
			a = this.context.obtainStyledAttributes((AttributeSet) null, R.styleable.VNavigationView, R.attr.vToolbarNavigationButtonStyle, 0);
		}

		this.tintColor = VToolbarBaseUtils.romMergeNavigationIcon_Menuicon_colorResId(this.context, this.toolbar.getRomVersion(), a.getResourceId(R.styleable.VNavigationView_android_tint, R.color.torviria_vtoolbar_menu_icon_color_rom13_5));
		this.tintColor = GlobalThemeUtils.getResIdOrDefault(this.context, this.tintColor, this.toolbar.isApplyGlobalTheme(), "window_Title_Color_light", "color", "vivo");
		if (ownsArray) {
			a.recycle();
		}

		if (refreshTint) {
			VToolbarBaseUtils.refreshSystemColor(this.context, this.toolbar, this);
		}

	}

	public void setNavigationIconTint(ColorStateList iconTintList, Mode iconTintMode) {
		this.navigationTint = iconTintList;
		this.applyIconTint(iconTintList, iconTintMode);
	}

	public CharSequence getAccessibilityClassName() {
		// Reports the class of the child that is currently shown.
		return this.viewMode == 1 ? VToolbarCheckBox.class.getName() : ImageButton.class.getName();
	}

	public Drawable getNavigationIcon() {
		// Returns the button's drawable even in checkbox mode, because the button instance is
		// kept.
		return this.navigationButton == null ? null : this.navigationButton.getDrawable();
	}

	public int getNavigationViewMode() {
		return this.viewMode;
	}

	public int getNavigationViewVCheckBoxSelectType() {
		// Returns -1 when no checkbox has ever been created.
		return this.getVNavigationCheckBox() == null ? -1 : this.getVNavigationCheckBox().getVCheckBoxSelectType();
	}

	public void applyIconTint(ColorStateList iconTintList, Mode iconTintMode) {
		if (this.navigationButton != null) {
			// Both comparisons are by reference, so an equal but distinct ColorStateList is still
			// applied. Passing null clears the button tint.
			if (this.navigationButton.getImageTintList() != iconTintList) {
				this.navigationButton.setImageTintList(iconTintList);
			}

			if (this.navigationButton.getImageTintMode() != iconTintMode) {
				this.navigationButton.setImageTintMode(iconTintMode);
			}

		}
	}

	public void setCheckBoxSelectType(int selectType, VToolbarCheckBox.OnCheckTypeChangedListener listener) {
		if (this.getVNavigationCheckBox() != null) {
			this.getVNavigationCheckBox().setVCheckBoxSelectType(selectType, listener);
		}

	}

	/**
	 * Each child present is stretched to the container's resulting minimum size. The lookup for
	 * the absent child gives null to the helper.
	 */
	public void applyMinimumSize(boolean isLandStyle) {
		int minWidth = isLandStyle ? this.landMinWidth : this.minWidth;
		int minHeight = isLandStyle ? this.landMinHeight : this.minHeight;
		ViewCompatHelper.setMinimumSize(this, minWidth, minHeight);
		ViewCompatHelper.setLayoutSize(ViewCompatHelper.findViewByIdOrNull(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0), this.getMinimumWidth(), this.getMinimumHeight());
		ViewCompatHelper.setLayoutSize(ViewCompatHelper.findViewByIdOrNull(this, R.id.torviria_vtoolbar_navigation_view_btn_rom14_0), this.getMinimumWidth(), this.getMinimumHeight());
	}

	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Same night-mode mask as in the constructor. Recoloring happens only when that part
		// actually changes, and only if the toolbar opts in.
		int newDayMode = newConfig.uiMode & 48;
		if (this.uiMode != newDayMode) {
			this.uiMode = newDayMode;
			if (this.toolbar.isNightModeFollowwConfigurationChange()) {
				VToolbarBaseUtils.refreshSystemColor(this.context, this.toolbar, this);
			}
		}

	}

	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// The null check covers calls that arrive before the constructor has assigned toolbar.
		if (this.toolbar != null) {
			VToolbarBaseUtils.refreshSystemColor(this.context, this.toolbar, this);
		}

	}

	/**
	 * The color is stored only when a checkbox child is present. A call made in button mode is not
	 * kept for a later switch to the checkbox.
	 */
	public void setCustomCheckBackgroundColor(int color) {
		View view = ViewCompatHelper.findViewByIdOrNull(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
		if (view instanceof VToolbarCheckBox) {
			VToolbarCheckBox checkBox = (VToolbarCheckBox)view;
			this.checkBackgroundColor = color;
			checkBox.setCustomCheckBackgroundColor(color);
		}

	}

	public void setCustomCheckFrameColor(int color) {
		View view = ViewCompatHelper.findViewByIdOrNull(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
		if (view instanceof VToolbarCheckBox) {
			VToolbarCheckBox checkBox = (VToolbarCheckBox)view;
			this.checkFrameColor = color;
			checkBox.setCustomCheckFrameColor(color);
		}

	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Forwards to whichever of the two children exists, through lookups by id.
		ViewCompatHelper.setEnabledSafe(ViewCompatHelper.findViewByIdOrNull(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0), enabled);
		ViewCompatHelper.setEnabledSafe(ViewCompatHelper.findViewByIdOrNull(this, R.id.torviria_vtoolbar_navigation_view_btn_rom14_0), enabled);
	}

	public void setMyDynamicColor() {
		int color = VThemeIconUtils.g(this.context, VThemeIconUtils.A, VThemeIconUtils.D);
		// A single-color list is passed straight into the default-tint path without being stored
		// in defaultTint.
		ColorStateList csList = ColorStateList.valueOf(color);

		this.setDefaultNavigationTint(csList);
	}

	/**
	 * Picks the tint by icon kind. A non-default icon gets the caller tint, which may be null and
	 * so clears the tint. An internal default icon gets the theme tint.
	 */
	public void setNavigationIcon(int resId) {
		this.iconResId = resId;
		if (this.navigationButton != null) {
			this.navigationButton.setImageDrawable(ResourceUtils.getDrawableRes(this.context, resId));
			int customIconId = VToolBarDefaultIcon.getInternalResource(this.iconResId, this.context, this.toolbar.getRomVersion());
			if (!ResourceUtils.isValidResId(customIconId)) {
				this.applyIconTint(this.navigationTint, Mode.SRC_IN);
			} else {
				this.applyIconTint(this.defaultTint, Mode.SRC_IN);
			}

		}
	}

	public void setNavigationIconScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		if (this.navigationButton != null) {
			this.navigationButton.setScaleType(scaleType);
		}

	}

	public void setNavigationViewCheckTypeChangedListener(VToolbarCheckBox.OnCheckTypeChangedListener listener) {
		this.checkTypeListener = listener;
	}

	public void setNavigationViewMode(int mode) {
		if (this.viewMode != mode) {
			this.viewMode = mode;
			// The select type is sent to any checkbox left from an earlier checkbox mode, with
			// zero animation delay, before the child is swapped. With no checkbox yet, this does
			// nothing.
			this.setCheckBoxSelectType(30, new VToolbarCheckBox.OnCheckTypeChangedListener() {
				public long getCheckBoxAnimDelay() {
					return 0L;
				}
			});
			this.rebuildChild();
		}
	}

	/**
	 * The listener is stored as well as set, so children built later by rebuildChild inherit it.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		super.setOnClickListener(l);
		this.clickListener = l;
		ViewCompatHelper.setOnClickListener(ViewCompatHelper.findViewByIdOrNull(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0), this.clickListener);
		ViewCompatHelper.setOnClickListener(ViewCompatHelper.findViewByIdOrNull(this, R.id.torviria_vtoolbar_navigation_view_btn_rom14_0), this.clickListener);
	}

	/**
	 * Each of the four color callbacks rebuilds the theme tint from tintColor in the same way and
	 * offers it through setDefaultNavigationTint.
	 */
	public void setSystemColorByDayModeRom14(int[] colors) {
		this.defaultTint = ViewCompatHelper.getColorStateList(this.context, this.tintColor);
		this.setDefaultNavigationTint(this.defaultTint);
	}

	public void setSystemColorNightModeRom14(int[] colors) {
		this.defaultTint = ViewCompatHelper.getColorStateList(this.context, this.tintColor);
		this.setDefaultNavigationTint(this.defaultTint);
	}

	public void setSystemColorRom13AndLess(float backgroundLightness) {
		this.defaultTint = ViewCompatHelper.getColorStateList(this.context, this.tintColor);
		this.setDefaultNavigationTint(this.defaultTint);
	}

	public void setViewDefaultColor() {
		this.defaultTint = ViewCompatHelper.getColorStateList(this.context, this.tintColor);
		this.setDefaultNavigationTint(this.defaultTint);
	}
}
