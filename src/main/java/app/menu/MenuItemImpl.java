/*
 * Implements the platform MenuItem interface for a toolbar entry. The entry is shown by a
 * VMenuItemView built in createView, by an outside view attached in bindView, or by both. Setters
 * store their value in fields and push it through ViewCompatHelper to whichever of menuItemView
 * and actionView exists. When neither exists yet, a setter only changes fields, if it changes
 * anything. The view mode keeps title and icon mutually exclusive: an icon moves the item to mode
 * 0, which clears the title, and a title moves it to mode 1, which clears the icon. Shortcuts,
 * submenus, action providers and expansion calls are accepted and ignored.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.VToolBarLottieDrawableUtils;

import app.display.util.ResourceUtils;
import app.display.util.ValueUtils;
import app.display.util.ViewCompatHelper;

public class MenuItemImpl implements MenuItem {
    private final Context context;
    private CharSequence title;
    private CharSequence description;
    private ColorStateList textColorList = null;
    private ColorStateList tintList = null;
    private PorterDuff.Mode tintMode;
    private int order;
    private int itemId;
    private Intent intent = null;
    private View actionView;
    private boolean checkable;
    private boolean checked;
    /**
     * -1 means no resource icon; drawable and Lottie icons, and any non-zero view mode, reset it
     * to -1.
     */
    private int iconResId = -1;
    /**
     * Name passed to setLottieIcon; null whenever the icon comes from a resource or a drawable, or
     * the mode is not 0.
     */
    private String iconName = null;
    /**
     * Last adaptive flag from an icon setter or setLandStyle, reused by both setIcon overloads.
     */
    private boolean iconAdaptive;
    /**
     * Created at most once by createView; while it is null, visibility, enabled state and alpha
     * are read from actionView instead.
     */
    private VMenuItemView menuItemView;

    public MenuItemImpl(Context context) {
        this.context = context;
    }

    /**
     * Null until createView has run.
     */
    public View getMenuView() {
        return menuItemView;
    }

    /**
     * Switches to icon mode only when the new icon is non-null, not a blank String, and not an
     * Integer that ResourceUtils rejects as a resource id. Otherwise the current mode is
     * re-applied through setViewMode, which still clears the title in mode 0 or the icon fields in
     * any other mode. Without a view the current mode is -1, so a usable icon gives mode 0 and
     * clears the title field.
     */
    private void updateViewMode(Object object) {
        int viewMode = getViewMode();
        // A usable icon switches the item to icon mode (0)
        if (object != null
                && !(object instanceof String && ValueUtils.isBlank((String) object))
                && !(object instanceof Integer && !ResourceUtils.isValidResId(ValueUtils.toIntOrDefault(object, -1)))
                && viewMode != 0
        ) {
            viewMode = 0;
        }
        setViewMode(viewMode);
    }

    /**
     * Text mode is entered only from icon mode or the no-view mode; any other mode is kept as it
     * is. Callers assign the new title after this runs, because setViewMode(0) would otherwise
     * erase it.
     */
    private void updateTitleMode(CharSequence title) {
        int viewMode = getViewMode();
        if (!ValueUtils.isBlank(String.valueOf(title))
                && (viewMode == 0 || viewMode == -1)
        ) {
            viewMode = 1;
        }
        setViewMode(viewMode);
    }

    @Override
    public int getGroupId() {
        // Every item reports the same fixed group.
        return 1;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public CharSequence getTitle() {
        // Once the view exists, its text is what counts; the field is returned only for items
        // without a created view.
        if (menuItemView != null) {
            return menuItemView.getText();
        }
        return title;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return null;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public Drawable getIcon() {
        // The icon can only be read from the created view, so bound-only items return null even
        // after setIcon.
        return menuItemView == null ? null : menuItemView.getIcon();
    }

    @Override
    public ColorStateList getIconTintList() {
        return getTintList();
    }

    @Override
    public PorterDuff.Mode getIconTintMode() {
        return getTintMode();
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean isVisible() {
        return menuItemView != null ? ViewCompatHelper.isVisible(menuItemView) : ViewCompatHelper.isVisible(actionView);
    }

    @Override
    public boolean isEnabled() {
        return menuItemView != null ? ViewCompatHelper.isEnabledAndClickable(menuItemView) : ViewCompatHelper.isEnabledAndClickable(actionView);
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        // The mode switch runs first so the title assigned next is not cleared by it.
        updateTitleMode(title);
        this.title = title;
        if (menuItemView != null) {
            menuItemView.setText(title);
        }
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // Resolves the string and then takes the CharSequence path, mode switch included.
        setTitle(ResourceUtils.getStringRes(context, title));
        return this;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        setIconDrawable(icon,iconAdaptive);
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        iconResId = iconRes;
        setIconResource(iconRes,iconAdaptive);
        return this;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char altChar) {
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return this;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return this;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }



    @Override
    public MenuItem setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden item takes no space; the parent relayout then
        // lets the toolbar re-measure.
        ViewCompatHelper.setVisibilityValue(menuItemView, visible ? View.VISIBLE : View.GONE);
        ViewCompatHelper.setVisibilityValue(actionView, visible ? View.VISIBLE : View.GONE);
        requestParentLayout();
        return this;
    }

    /**
     * Asks only one parent to relayout, and menuItemView's parent takes precedence over
     * actionView's.
     */
    private void requestParentLayout() {
        if (menuItemView != null && menuItemView.getParent() != null) {
            menuItemView.getParent().requestLayout();
        } else if (actionView != null && actionView.getParent() != null) {
            actionView.getParent().requestLayout();
        }
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        ViewCompatHelper.setEnabledSafe(menuItemView, enabled);
        ViewCompatHelper.setEnabledSafe(actionView, enabled);
        return this;
    }

    @Override
    public MenuItem setIconTintList(ColorStateList iconTintList) {
        return setIconTintDefaultMode(iconTintList);
    }

    @Override
    public MenuItem setIconTintMode(PorterDuff.Mode iconTintMode) {
        return applyIconTintMode(iconTintMode);
    }

    /**
     * Falls back to SRC_IN only when no mode has been set, so a tint list alone is enough to
     * colour the icon; a mode that is already set is kept.
     */
    public MenuItem setIconTintDefaultMode(ColorStateList iconTintList) {
        tintList = iconTintList;
        if (null == tintMode) {
            tintMode = PorterDuff.Mode.SRC_IN;
        }
        return setIconTint(iconTintList, tintMode);
    }

    public MenuItem setIconTint(ColorStateList iconTintList, PorterDuff.Mode tintMode) {
        this.tintList = iconTintList;
        this.tintMode = tintMode;
        // Only the created view's icon is tinted; for bound-only items the colours stay in the
        // fields.
        ViewCompatHelper.tintDrawable(menuItemView == null ? null : getIcon(), tintList, this.tintMode);
        return this;
    }

    public ColorStateList getTintList() {
        return tintList;
    }

    /**
     * Keeps the current tint list and re-applies it with the new mode.
     */
    public MenuItem applyIconTintMode(PorterDuff.Mode iconTintMode) {
        this.tintMode = iconTintMode;
        return setIconTint(tintList, iconTintMode);
    }


    public PorterDuff.Mode getTintMode() {
        return tintMode;
    }

    public void setCustomIconSize(int iconSize) {
        if (menuItemView != null) {
            // The animation is stopped before resizing; nothing happens without a created view.
            menuItemView.stopAnimation();
            menuItemView.setMenuCustomIconSize(iconSize);
        }
    }

    /**
     * The fields are cleared only when a view exists, after which the view is asked to reapply its
     * text colour and icon tint.
     */
    public MenuItem resetIconAndTint() {
        if (menuItemView != null) {
            tintList = null;
            tintMode = null;
            textColorList = null;
            menuItemView.updateTextColor();
            menuItemView.updateIconTint();
        }
        return this;
    }

    @Override
    public MenuItem setTooltipText(CharSequence tooltipText) {
        return this;
    }

    @Override
    public CharSequence getTooltipText() {
        return null;
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence titleCondensed) {
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        // The item id is copied only onto a view without an id and only when it is positive;
        // itemId stays 0 until bindView or createView, so earlier calls leave the view without an
        // id.
        if (view != null && view.getId() == View.NO_ID && itemId > 0) {
            view.setId(itemId);
        }
        this.actionView = view;
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        // The throwaway LinearLayout, with attachToRoot false, lets the XML layout parameters
        // resolve without attaching the view anywhere; the View overload then applies the id rule.
        actionView = LayoutInflater.from(context).inflate(resId, new LinearLayout(context), false);
        setActionView(actionView);
        return this;
    }

    @Override
    public View getActionView() {
        return actionView;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public void setShowAsAction(int actionEnum) {

    }

    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener arg0) {
        return this;
    }

    /**
     * Because setOnMenuItemClickListener is ignored, this is the only way the item takes clicks,
     * and the listener is set on both views.
     */
    public MenuItem setClickListener(View.OnClickListener listener) {
        ViewCompatHelper.setOnClickListener(menuItemView, listener);
        ViewCompatHelper.setOnClickListener(actionView, listener);
        return this;
    }

    public MenuItem setTextColorList(ColorStateList textColorList) {
        this.textColorList = textColorList;
        if (menuItemView != null) {
            menuItemView.setTextColor(textColorList);
        }
        return this;
    }

    public ColorStateList getTextColorList() {
        return textColorList;
    }



    public MenuItem showView() {
        if (null == menuItemView) {
            return this;
        }
        menuItemView.startAnimation();
        return this;
    }

    public MenuItem resetView() {
        if (null == menuItemView) {
            return this;
        }
        menuItemView.stopAnimation();
        return this;
    }

    public int getViewMode() {
        // -1 stands for no created view; updateTitleMode treats it like icon mode.
        return menuItemView == null ? -1 : menuItemView.getCurMenuViewMode();
    }

    /**
     * The fields change even without a view, e.g. updateTitleMode passing 1 sets iconResId to -1
     * and iconName to null.
     */
    public void setViewMode(int mode) {
        // Mode 0 keeps only the icon; any other mode drops the icon
        if (mode != 0) {
            iconResId = -1;
            iconName = null;
            if (menuItemView != null) {
                menuItemView.setCompoundDrawablesRelative(null, null, null, null);
            }
        } else {
            title = null;
            if (menuItemView != null) {
                menuItemView.setText(null);
            }
        }
        if (menuItemView != null) {
            menuItemView.setCurMenuViewUIMode(mode);
        }
    }

    @Override
    public MenuItem setContentDescription(CharSequence contentDescription) {
        return setDescription(contentDescription);
    }

    public MenuItem setDescription(CharSequence contentDescription) {
        this.description = contentDescription;
        ViewCompatHelper.setDescription(menuItemView, description);
        ViewCompatHelper.setDescription(actionView, description);
        return this;
    }

    @Override
    public CharSequence getContentDescription() {
        return getDescription();
    }

    public MenuItem setCustomTextColorFollowSystem(boolean isAutoFollow) {
        if (menuItemView != null) {
            menuItemView.setCustomMenuTextColorFolllowSystemColor(isAutoFollow);
        }
        return this;
    }

    public MenuItem refreshView() {
        if (null != menuItemView) {
            menuItemView.updateIconTint();
        }
        return this;
    }

    public MenuItem setTextGravity(int gravity) {
        if (menuItemView != null) {
            menuItemView.setGravity(gravity);
        }
        return this;
    }

    /**
     * Only the first call with a non-null view takes effect, because later calls return early. The
     * item is stored as a tag on the view so it can be found from the view. If createView has
     * already run, the title also goes to menuItemView.
     */
    public MenuItem bindView(int itemId, int order, View actionView, CharSequence title, VToolbarInternal parentView) {
        if (this.actionView != null) {
            return this;
        }
        this.actionView = actionView;
        this.order = order;
        this.itemId = itemId;
        setTitle(title);
        ViewCompatHelper.setTagValue(actionView, R.id.torviria_vtoolbar_tagkey_vmenuItemview_itemdata_rom14_0,this);
        if (this.actionView != null && this.actionView.getId() == View.NO_ID && this.itemId > 0) {
            this.actionView.setId(itemId);
        }
        return this;
    }

    /**
     * Repeat calls are ignored once the view exists. The id and order are set before setTitle, and
     * the tag is set before the view is shown any text.
     */
    public MenuItem createView(int itemId, int order, CharSequence title, VToolbarInternal parentView) {
        if (menuItemView != null) {
            return this;
        }
        menuItemView = new VMenuItemView(context, parentView, this);
        this.order = order;
        this.itemId = itemId;
        ViewCompatHelper.setTagValue(menuItemView, R.id.torviria_vtoolbar_tagkey_vmenuItemview_itemdata_rom14_0,this);
        setTitle(title);
        if (menuItemView != null && menuItemView.getId() == View.NO_ID && this.itemId > 0) {
            menuItemView.setId(itemId);
        }
        return this;
    }

    /**
     * Re-applies the current icon with the new flag: a resource icon reuses the view's current
     * drawable and a Lottie icon is refreshed by name. A plain drawable icon has neither a
     * resource id nor a name, so only the stored flag changes until the next icon set.
     */
    public MenuItem setLandStyle(boolean iconAdaptive) {
        this.iconAdaptive = iconAdaptive;
        if (this.menuItemView != null) {
            if (ResourceUtils.isValidResId(getIconResId())) {
                this.menuItemView.setIconInternal(this.menuItemView.getIcon(), iconAdaptive);
            } else if (!ValueUtils.isBlank(iconName)) {
                VToolBarLottieDrawableUtils.updateLottieDrawableLandstyle(this.menuItemView, getIconName(), isIconAdaptive());
            }
        }
        return this;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getIconName() {
        return iconName;
    }

    public boolean isIconAdaptive() {
        return iconAdaptive;
    }

    public CharSequence getDescription() {
        return description;
    }

    /**
     * Returns the alpha that ViewCompatHelper reads from menuItemView, or from actionView when no
     * view was created.
     */
    public float getIconSize() {
        if (menuItemView != null) {
            return ViewCompatHelper.getViewAlpha(menuItemView);
        }
        return ViewCompatHelper.getViewAlpha(actionView);
    }

    public MenuItem setAlpha(float value) {
        // Limits the value to 0..1, e.g. 1.4 becomes 1 and -0.2 becomes 0.
        float clamped = Math.max(0, Math.min(value, 1));
        ViewCompatHelper.setAlphaIfChanged(menuItemView, clamped);
        ViewCompatHelper.setAlphaIfChanged(actionView, clamped);
        return this;
    }


    public MenuItem setIconResource(int iconResId, boolean iconAdaptive) {
        this.iconAdaptive = iconAdaptive;
        // The mode update runs before the id is stored, because a non-icon mode resets iconResId
        // to -1 and would otherwise erase it.
        updateViewMode(iconResId);
        this.iconResId = iconResId;
        this.iconName = null;
        if (menuItemView != null) {
            // Any running animation is stopped before the icon is replaced.
            menuItemView.stopAnimation();
            menuItemView.setIconInternal(ResourceUtils.getDrawableOrNull(context, iconResId, true), iconAdaptive);
        }
        return this;
    }

    public MenuItem setIconDrawable(Drawable drawable, boolean iconAdaptive) {
        this.iconAdaptive = iconAdaptive;
        // A null drawable leaves the mode unchanged. Clearing the id and name afterwards means
        // setLandStyle will not re-apply this icon.
        updateViewMode(drawable);
        iconResId = -1;
        iconName = null;
        if (menuItemView != null) {
            menuItemView.stopAnimation();
            menuItemView.setIconInternal(drawable, iconAdaptive);
        }
        return this;
    }

    public MenuItem setIconName(String iconName, boolean iconAdaptive) {
        this.iconAdaptive = iconAdaptive;
        boolean isIconValid = !ValueUtils.isBlank(iconName);
        // A blank name is passed on as null so it does not switch to icon mode, yet it is still
        // stored and handed to setLottieIcon.
        updateViewMode(isIconValid ? iconName : null);
        this.iconResId = -1;
        this.iconName = iconName;
        if (menuItemView != null) {
            menuItemView.stopAnimation();
            menuItemView.setLottieIcon(this.iconName, iconAdaptive);
        }
        return this;
    }

    /**
     * True only while the created view's animation is running; false when there is no created
     * view.
     */
    public boolean isMenuViewReady() {
        if (null == menuItemView) {
            return false;
        }
        return menuItemView.isAnimationRunning();
    }

}
