/*
 * Static helpers for the toolbar: they move child views within its hierarchy, find menu items
 * through a view tag, and choose color, dimension and drawable resources by ROM version, device
 * type, theme style, heading level and land style. Menu lookups go from the toolbar to its first
 * VToolbarInternal child, then to that child's first ActionMenuViewInternal, then to the
 * MenuItemImpl stored as a tag on each direct child of the menu view. Most romMerge methods either
 * swap a rom13.5 resource id for its rom15.0 counterpart once the version is not below fifteen, or
 * choose between pad-tablet (deviceType 2), land-style and default resources. No state is kept
 * between calls; inputs come from parameters or from the toolbar's getters.
 */
package com.torviria.widget.toolbar;

import responsive.ScreenModeUtils;
import responsive.ResponsiveState;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.ActionMenuViewInternal;
import androidx.appcompat.widget.VToolbarInternal;

import drawable.BackgroundDrawable;
import app.menu.MenuItemImpl;
import app.display.util.OrientationUtils;
import app.display.util.GlobalThemeUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;

import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static. The two version constants are the range bounds that the romMerge methods
 * compare versions against.
 */
public class VToolbarBaseUtils {
    /**
     * Lower bound, inclusive, of the 13.5 range; paired with OS_14_START as an exclusive upper
     * bound, so a version of 13.8 still counts as 13.5.
     */
    public static final float OS_13_5_START = 13.5f;  // ROM13.5 起始版本
    public static final float OS_14_START = 14.0f;    // ROM14.0 起始版本

    /**
     * 清除子视图：若子视图已在父容器中，则移除
     *
     * @param child 待移除的子视图，为空时直接返回
     */
    public static void removeChild(View child) {
        // A null child is ignored, so callers may pass a view that was never created.
        if (child == null) {
            return;
        }
        // A root view's parent is not a ViewGroup, and a detached view has a null parent; both
        // cases fall through to the return below.
        final ViewParent parent = child.getParent();
        // 父容器不是 ViewGroup 则无需移除
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        // 从父容器移除当前子视图，清除视图层级关系
        ((ViewGroup) parent).removeView(child);
    }


    /**
     * 添加子视图到父容器指定位置，同时使用指定布局参数
     *
     * @param parent 父容器
     * @param child 待添加的子视图
     * @param index 子视图在父容器中的索引位置
     * @param params 子视图的布局参数
     */
    public static void addChild(View parent, View child, int index, ViewGroup.LayoutParams params) {
        // 父容器不是 ViewGroup 则无需添加
        if (!( parent instanceof ViewGroup)) {
            // A parent that is not a ViewGroup cannot hold children, so the call does nothing and
            // the child keeps its current parent.
            return;
        }

        // 子视图已在父容器中则直接返回，无需重复添加
        if (child.getParent() == parent) {
            // When the child is already under this parent it is not moved, so the given index and
            // params are not applied in that case.
            return;
        }

        // 先移除子视图原有父容器关聯
        removeChild(child);
        // 再添加子视图到父容器，并应用新的布局参数
        ViewGroup group = (ViewGroup) parent;
        // removeChild above must run first, because addView throws IllegalStateException when the
        // child still has another parent.
        group.addView(child, index, params);
    }

    /**
     * 替换工具栏中的指定子视图：先移除旧子视图，再在同一位置添加新子视图
     * 保持子视图在父容器中的索引位置不变
     *
     * @param parent 父容器（工具栏容器）
     * @param oldChild 待替换的旧子视图
     * @param newChild 替换后的新子视图
     * @param params 新子视图的布局参数
     */
    public static void replaceChild(View parent, View oldChild, View newChild, ViewGroup.LayoutParams params) {
        // 父容器不是 ViewGroup 则无需添加
        if (!( parent instanceof ViewGroup)) {
            // Past this point, indexOfChild returns -1 when oldChild is not a direct child, and
            // Math.max turns that into 0, so newChild goes to the front. Example: oldChild at
            // index 2 of 4 is removed, then newChild is inserted at 2 and takes its place.
            return;
        }

        // 获取旧子视图在父容器中的索引位置，确保索引非负
        int insertIndex = Math.max(0, ((ViewGroup)parent).indexOfChild(oldChild));
        // 先移除旧子视图
        removeChild(oldChild);
        // 在原索引位置添加新子视图
        addChild(parent, newChild, insertIndex, params);
    }

    /**
     * 移除视图的点击与长按无障碍操作
     *
     * @param view 目标视图，为空时直接返回
     */
    public static void removeViewAccessibilityButton(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        // Any accessibility delegate the view already had is replaced by this one.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                // The default node info is built first, then the clickable state is stripped from
                // it.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.setLongClickable(false);
                // The flags and the action entries are both cleared, so accessibility services see
                // neither a clickable state nor click or long-click actions.
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
            }
        });
    }


    /**
     * 获取菜单项的模式背景Drawable
     *
     * 模式 2 使用描边背景，模式 3 使用填充背景，其余模式返回 null。
     *
     * @param context     应用程序上下文
     * @param romVersion   rom 版本号
     * @param isPopupMenu       是否是弹窗菜单
     * @param responsiveState 响应式状态
     * @param menuViewModeType 菜单视图模式
     * @param colorStateList 描边或填充颜色
     * @param paddingRect 背景区域
     * @return 模式背景，不支持的模式返回 null
     */
    public static BackgroundDrawable getMenuItemViewModeBg(Context context, float romVersion, boolean isPopupMenu, ResponsiveState responsiveState, @VToolbar.MenuViewUIMode int menuViewModeType, ColorStateList colorStateList, Rect paddingRect) {
        // 仅模式 2、3 需要背景
        if (menuViewModeType == 2 || menuViewModeType == 3) {
            // 创建一个背景Drawable
            GradientDrawable gradientDrawable = new GradientDrawable();
            //设置圆角为全圆角
            gradientDrawable.setCornerRadius(ResourceUtils.dpToPxInt(100));
            //设置大小
            gradientDrawable.setSize(-1, -1);
            // Mode 2 draws only a 1.8 dp stroke with no fill, and mode 3 fills with the color
            // list. GradientDrawable limits the corner radius to half the shorter side, so 100 dp
            // gives fully rounded ends on any item shorter than 200 dp. Size -1 leaves no
            // intrinsic size, so the shape follows its bounds.
            if (menuViewModeType == 2) {
                //描边
                gradientDrawable.setStroke(ResourceUtils.dpToPx(1.8f),colorStateList);
            } else if (menuViewModeType == 3) {
                //填充
                gradientDrawable.setColor(colorStateList);
            }
            // 包装为菜单项背景
            BackgroundDrawable backgroundDrawable = new BackgroundDrawable(gradientDrawable,paddingRect,menuViewModeType);
            // The shape, the padding rect and the mode go to BackgroundDrawable together.
            return backgroundDrawable;
        }
        // Any other mode value, such as 0 or 1, gets no background.
        return null;
    }


    /**
     * 刷新工具栏系统颜色效果
     * 刷新时机：调用方负责维护，当前类不会主动触发该方法，只能外部手动调用
     *
     * @param context 上下文
     * @param vToolbarImpl 工具栏实现对象，为空时直接返回
     * @param systemColorRom14 ROM14系统颜色配置
     */
    public static void refreshSystemColor(Context context, VToolbar vToolbarImpl, VThemeIconUtils.ISystemColorRom14 systemColorRom14) {
        // A null toolbar is ignored.
        if (vToolbarImpl == null) {
            return;
        }
        boolean isAuto = vToolbarImpl.isFollowSystemColor();
        int materialUiMode = vToolbarImpl.getMaterialUIMode();
        // The toolbar's follow-system-color flag and material UI mode are passed with the caller's
        // callback to VThemeIconUtils.
        VThemeIconUtils.applySystemColorRom14(context, isAuto, systemColorRom14, materialUiMode);
    }

    /**
     * 判断当前是否为竖屏状态
     *
     * @param context 上下文
     * @return true - 竖屏，false - 非竖屏
     */
    public static boolean isScreenOrientationPortrait(Context context) {
        return OrientationUtils.isPortraitRotation(context);
    }

    /**
     * 判断当前是否为横屏状态
     *
     * @param context 上下文
     * @return true - 横屏，false - 非横屏
     */
    public static boolean isScreenOrientationLand(Context context) {
        // This is the plain negation of the portrait check, so any rotation that is not portrait
        // counts as landscape.
        return !OrientationUtils.isPortraitRotation(context);
    }

    /**
     * 从工具栏中获取指定 ItemId 的菜单项实现对象
     *
     * @param toolbar 工具栏
     * @return 找到返回 MenuItemImpl，未找到返回 null
     */
    public static MenuItemImpl getMenuItemImpl(VToolbar toolbar, int itemId) {
        // Null means the toolbar has no VToolbarInternal child, or that child holds no
        // ActionMenuViewInternal.
        ActionMenuViewInternal menuView = getActionMenuViewInternal(toolbar);
        if (menuView == null) {
            return null;
        }
        // Only the direct children of the menu view are searched for the id.
        return getMenuItemImpl(menuView, itemId);
    }

    /**
     * 从工具栏中获取指定 ItemId 的菜单项视图对象
     *
     * @param toolbar 工具栏
     * @return 找到返回 View，未找到返回 null
     */
    public static View getMenuItemView(VToolbar toolbar,int itemId) {
        // 获取菜单项实现对象
        MenuItemImpl itemImpl = getMenuItemImpl(toolbar,itemId);

        // 从菜单项获取视图
        return getViewFromMenuItemImpl(itemImpl);
    }

    /**
     * 从菜单视图中获取指定 ItemId 的菜单项视图对象
     *
     * @param menuView 菜单视图
     * @param itemId 菜单项 ID
     * @return 找到返回 View，未找到返回 null
     */
    public static View getMenuItemView(ActionMenuViewInternal menuView, int itemId) {
        // 获取菜单项实现对象
        MenuItemImpl itemImpl = getMenuItemImpl(menuView, itemId);
        // 从菜单项获取视图
        return getViewFromMenuItemImpl(itemImpl);
    }

    /**
     * 从菜单项实现对象中获取关联的视图对象
     * <p>
     * 优先返回菜单项对应的 Menu View，若未设置则返回菜单项自带的 Action View
     * </p>
     *
     * @param menuItemImpl 菜单项实现对象
     * @return 找到返回 View，未找到返回 null
     */
    private static View getViewFromMenuItemImpl(MenuItemImpl menuItemImpl) {
        if (menuItemImpl == null) {
            return null;
        }

        // 优先获取菜单项的 Menu View
        View menuView = menuItemImpl.getMenuView();
        // The menu view takes priority; the action view is returned only when the menu view is
        // null, and both may be null.
        if (menuView != null) {
            return menuView;
        }

        // 若 Menu View 未设置，获取菜单项自带的 Action View
        return menuItemImpl.getActionView();
    }


    /**
     * 遍历菜单视图的子视图，查找指定 ItemId 的菜单项实现对象
     *
     * @param menuView 菜单视图
     * @return 找到返回 MenuItemImpl，未找到返回 null
     */
    public static MenuItemImpl getMenuItemImpl(ActionMenuViewInternal menuView, int itemId) {
        // Children are scanned in index order and the first tagged item with a matching id is
        // returned. With duplicate ids, the child at the lowest index wins. Children without the
        // tag are skipped.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            MenuItemImpl itemImpl = getMenuItemImpl(menuView.getChildAt(i));
            if (itemImpl != null && itemImpl.getItemId() == itemId) {
                return itemImpl;
            }
        }

        // Null means no direct child carries an item with this id.
        return null;
    }
    /**
     * 从视图中获取绑定的 MenuItemImpl 实体
     *
     * @param itemView 菜单子项视图
     * @return 找到返回 MenuItemImpl，未找到返回 null
     */
    public static MenuItemImpl getMenuItemImpl(View itemView) {
        if (itemView == null) {
            return null;
        }

        // The only link from a view to its item is the tag under this key. A missing tag, or a tag
        // of another type, yields null.
        Object tag = itemView.getTag(R.id.torviria_vtoolbar_tagkey_vmenuItemview_itemdata_rom14_0);
        return tag instanceof MenuItemImpl ? (MenuItemImpl) tag : null;
    }

    /**
     * 从工具栏的子视图中查找菜单视图
     *
     * @param toolbar 工具栏实例
     * @return 找到返回菜单视图，未找到返回 null
     */
    public static ActionMenuViewInternal getActionMenuViewInternal(VToolbar toolbar) {
        VToolbarInternal navActionBar = null;
        // Only the first VToolbarInternal child is used, and only its first ActionMenuViewInternal child. The search goes no
        // deeper than those two levels.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof VToolbarInternal) {
                navActionBar = (VToolbarInternal) child;
                break;
            }
        }
        // Callers such as getMenuItemImpl treat this null as "item not found".
        if (navActionBar == null) {
            return null;
        }
        for (int i = 0; i < navActionBar.getChildCount(); i++) {
            View child = navActionBar.getChildAt(i);
            if (child instanceof ActionMenuViewInternal) {
                return (ActionMenuViewInternal) child;
            }
        }
        return null;
    }

    /**
     * Collects the tagged item of each direct child in child order and skips untagged children.
     * The list is empty, not null, when no child is tagged.
     */
    public static List<MenuItemImpl> getCurrentMenuItems(ActionMenuViewInternal actionMenuView) {
        List<MenuItemImpl> menuItems = new ArrayList<>();

        for (int i = 0; i < actionMenuView.getChildCount(); i++) {
            MenuItemImpl itemImpl = getMenuItemImpl(actionMenuView.getChildAt(i));
            if (itemImpl != null) {
                menuItems.add(itemImpl);
            }
        }

        return menuItems;
    }

    /**
     * Returns 0 for null. Bitmap drawables report their minimum height, which is never negative.
     * Other drawables report their intrinsic height, which is -1 when they have none, for example
     * a GradientDrawable sized -1.
     */
    public static int getDrawableHeight(Drawable drawable) {
        if (drawable == null)
            return 0;
        if (drawable instanceof BitmapDrawable) {
            return drawable.getMinimumHeight();
        } else {
            return drawable.getIntrinsicHeight();
        }
    }

    /**
     * Width counterpart of getDrawableHeight, with the same null, bitmap and intrinsic-size rules.
     */
    public static int getDrawableWidth(Drawable drawable) {
        if (drawable == null)
            return 0;
        if (drawable instanceof BitmapDrawable) {
            return drawable.getMinimumWidth();
        } else {
            return drawable.getIntrinsicWidth();
        }
    }

    /**-----------------------------------------------------------------------------------------------*
     *                                    ROM合并差异处理：start
     *-----------------------------------------------------------------------------------------------*/
    public static int romMergeBgDrawableResId(VToolbar mToolbar) {
        // The resource is chosen in two stages. First a candidate pair is set: bgColor (black
        // style) and statusBgColor (white style), based on device type, version and card style.
        // Then the theme style id and night mode pick one id from that pair.
        Context context = mToolbar.getContext();
        boolean useVToolbarOSBackground = mToolbar.isUseVToolbarOSBackground();
        boolean useCardStyle = mToolbar.isCardStyle();
        boolean isApplyGlobalTheme = mToolbar.isApplyGlobalTheme();
        int mCurUIMode = mToolbar.getCurrentUiMode();
        int mVToolbarThemeResId = mToolbar.getVToolbarCurThemeResId();
        ResponsiveState responsiveState = mToolbar.getResponsiveState();
        float mVToolbarRomVersion = mToolbar.getRomVersion();

        int bgColor = 0;
        int statusBgColor = 0;
        boolean isNightMode = mCurUIMode == Configuration.UI_MODE_NIGHT_YES;

        // Returns 0 when the toolbar does not use its OS background. A theme style that matches
        // none of the four branches below also yields 0.
        if (!useVToolbarOSBackground) {
            return 0;
        }

        // Pad tablet: inside the 13.5 range, or without card style, the padtablet pair stays. Only
        // outside 13.5 with card style does it switch to the card-style rom15 pair.
        if (responsiveState.deviceType == 2) {
            bgColor = R.color.torviria_vtoolbar_padtablet_background_color_black_style_nonight_rom13_5;
            statusBgColor = R.color.torviria_vtoolbar_padtablet_background_color_white_style_nonight_rom13_5;
            if ((mVToolbarRomVersion >= OS_13_5_START && mVToolbarRomVersion < OS_14_START)) {
                bgColor = R.color.torviria_vtoolbar_padtablet_background_color_black_style_nonight_rom13_5;
                statusBgColor = R.color.torviria_vtoolbar_padtablet_background_color_white_style_nonight_rom13_5;
            } else if (useCardStyle) {
                bgColor = R.color.torviria_vtoolbar_background_color_black_style_nonight_cardstyle_rom15_0;
                statusBgColor = R.color.torviria_vtoolbar_background_color_white_style_nonight_cardstyle_rom15_0;
            }
        } else {
            // With a global theme, the style and night pairing is skipped and a single id is
            // returned. Below fifteen it is a drawable looked up by name, otherwise a color. When
            // the lookup gives an invalid id, the rom15 black-style color is used.
            if (isApplyGlobalTheme) { // 全局主题背景处理
                int bgResId = 0;
                if (RomVersionUtils.isVersionBelowFifteen(mVToolbarRomVersion)) {
                    bgResId = GlobalThemeUtils.getResourceId(context, "minelin_activity_title_bar_bg_light", "drawable", "vivo");
                } else {
                    bgResId = GlobalThemeUtils.getResourceId(context, "vivo_window_statusbar_bg_color", "color", "vivo");
                }
                if (!ResourceUtils.isValidResId(bgResId)) {
                    bgResId = R.color.torviria_vtoolbar_background_color_black_style_nonight_rom15_0;// 还是原来的颜色值
                }
                return bgResId;
            }
            // Without a global theme, versions from 13.5 up to but not including 14 look up the
            // light and dark title-bar drawables by name. Other versions use the card-style or
            // plain rom15 pair.
            if ((mVToolbarRomVersion >= OS_13_5_START && mVToolbarRomVersion < OS_14_START)) {
                bgColor = GlobalThemeUtils.getResourceId(context, "minelin_activity_title_bar_bg_light", "drawable", "vivo");
                statusBgColor = GlobalThemeUtils.getResourceId(context, "minelin_activity_title_bar_bg_dark", "drawable", "vivo");
            } else {
                if (useCardStyle) {
                    bgColor = R.color.torviria_vtoolbar_background_color_black_style_nonight_cardstyle_rom15_0;
                    statusBgColor = R.color.torviria_vtoolbar_background_color_white_style_nonight_cardstyle_rom15_0;
                } else {
                    bgColor = R.color.torviria_vtoolbar_background_color_black_style_nonight_rom15_0;
                    statusBgColor = R.color.torviria_vtoolbar_background_color_white_style_nonight_rom15_0;
                }
            }
            // Name lookups can return an invalid id, so each member of the pair falls back to its
            // plain rom15 color on its own.
            if (!ResourceUtils.isValidResId(bgColor)) {
                bgColor = R.color.torviria_vtoolbar_background_color_black_style_nonight_rom15_0;// 还是原来的颜色值
            }
            if (!ResourceUtils.isValidResId(statusBgColor)) {
                statusBgColor = R.color.torviria_vtoolbar_background_color_white_style_nonight_rom15_0;// 还是原来的颜色值
            }
        }
        int calResId = 0;
        // Example: theme Torviria_VToolBar with a UI mode equal to UI_MODE_NIGHT_YES yields
        // statusBgColor; the WhiteStyle theme in the same mode yields bgColor. The NoNight styles
        // ignore the mode.
        if (mVToolbarThemeResId == R.style.Torviria_VToolBar_BlackStyle || mVToolbarThemeResId == R.style.Torviria_VToolBar) {
            calResId = isNightMode ? statusBgColor : bgColor;
        } else if (mVToolbarThemeResId == R.style.Torviria_VToolBar_BlackStyle_NoNight) {
            calResId = bgColor;
        } else if (mVToolbarThemeResId == R.style.Torviria_VToolBar_WhiteStyle) {
            calResId = isNightMode ? bgColor : statusBgColor;
        } else if (mVToolbarThemeResId == R.style.Torviria_VToolBar_WhiteStyle_NoNight) {
            calResId = statusBgColor;
        }
        return calResId;
    }

    /**
     * Each of the four rom13.5 subtitle colors maps to its rom15 counterpart when the version is
     * not below fifteen; any other id passes through unchanged.
     */
    public static int romMergeSubTitle_textcolorResId(Context context, float systemRomVersion, boolean isApplyGlobalTheme, int textColorResId) {
        // 应用全局主题时返回传入的原始资源
        int originalResId = textColorResId;
        // Example: the plain rom13.5 subtitle id at version 14.0 stays as it is, and at 15.0 it
        // becomes the rom15 id.
        if (textColorResId == R.color.torviria_vtoolbar_subtitle_text_color_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion)) {
                textColorResId = R.color.torviria_vtoolbar_subtitle_text_color_rom15_0;
            }
        } else if (textColorResId == R.color.torviria_vtoolbar_subtitle_text_color_black_style_nonight_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion)) {
                textColorResId = R.color.torviria_vtoolbar_subtitle_text_color_black_style_nonight_rom15_0;
            }
        } else if (textColorResId == R.color.torviria_vtoolbar_subtitle_text_color_white_style_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion)) {
                textColorResId = R.color.torviria_vtoolbar_subtitle_text_color_white_style_rom15_0;
            }
        } else if (textColorResId == R.color.torviria_vtoolbar_subtitle_text_color_white_style_nonight_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion)) {
                textColorResId = R.color.torviria_vtoolbar_subtitle_text_color_white_style_nonight_rom15_0;
            }
        }
        // The mapping always runs, but with a global theme the caller's original id is returned.
        // Example: global theme at version 15 returns the rom13.5 id that was passed in.
        return !isApplyGlobalTheme ? textColorResId : originalResId;
    }


    /**
     * Both margins add the same activityMarginStart, read as dp and converted to px; passing 8
     * adds dpToPxInt(8) to the start and to the end. The end base comes from the land-style
     * dimension when isLandStyle is true.
     */
    public static int[] romMergeVToolbarInternal_marginStartEnd(float systemRomVersion, Context context, int activityMarginStart, boolean isLandStyle) {
        int baseMarginStart = ResourceUtils.getDimensionPixelSizeRes(context, R.dimen.torviria_vtoolbar_internaltoolbar_marginstart_base_rom13_5);
        int baseMarginEnd = ResourceUtils.getDimensionPixelSizeRes(context, !isLandStyle ?
                R.dimen.torviria_vtoolbar_internaltoolbar_marginend_base_rom13_5 :
                R.dimen.torviria_vtoolbar_internaltoolbar_marginend_base_landstyle_rom13_5
        );
        return new int[]{baseMarginStart + ResourceUtils.dpToPxInt(activityMarginStart), baseMarginEnd + ResourceUtils.dpToPxInt(activityMarginStart)};
    }

    /**
     * Each check below is a veto, applied in order. Land style is allowed only for a level-2
     * heading that is not centered, with landStyle requested, window status neither 2 nor 8, not
     * status 16 on display id 1, not a special window, and a layout style of exactly 2.
     */
    public static boolean romMergeLandStyle_canUseLandStyle(VToolbar mToolbar, boolean landStyle) {
        ResponsiveState mResponsiveState = mToolbar.getResponsiveState();
        if (mResponsiveState == null) {
            //未初始化
            return false;
        }
        // 仅二级标题可用
        if (mToolbar.getHeadingLevel() != 2) {
            return false;
        }
        // 居中显示时不使用
        if (mToolbar.isShowInCenter()) {
            return false;
        }
        // 未启用横屏样式
        if (!landStyle) {
            return false;
        }
        if (mResponsiveState.getWindowStatus() == 2) {
            return false;
        }
        if (mResponsiveState.getWindowStatus() == 8) {
            return false;
        }
        if (mResponsiveState.getWindowStatus() == 16 && mResponsiveState.display.getDisplayId() == 1) {
            return false;
        }
        if (ScreenModeUtils.isSpecialWindow(mResponsiveState.windowState)) {
            return false;
        }
        // After all the vetoes pass, the result rests only on the layout config's style being 2.
        return ScreenModeUtils.getLayoutStyle(mResponsiveState.layoutConfig) == 2;
    }

    /**
     * Any non-zero logoWidthHeight, negative included, is returned as given. Zero selects the
     * pad-tablet or default dimension in pixels.
     */
    public static int romMergeLogoViewWidthHeight(Context context, int logoWidthHeight, ResponsiveState responsiveState) {
        // 已指定尺寸时直接使用
        if (logoWidthHeight != 0) {
            return logoWidthHeight;
        }
        if (responsiveState.deviceType == 2) {
            return ResourceUtils.getDimensionPixelSizeRes(context, R.dimen.torviria_vtoolbar_padtablet_logo_widthheight_rom13_5);
        }
        return ResourceUtils.getDimensionPixelSizeRes(context, R.dimen.torviria_vtoolbar_logo_widthheight_rom13_5);
    }

    public static int romMergeTitleHeightDimenResId(VToolbar mToolbar, boolean mIsLandStyle) {
        // Delegates entirely to VToolbarUtils with the same arguments.
        return VToolbarUtils.romMergeTitleHeightDimenResIdInternal(mToolbar, mIsLandStyle);
    }

    /**
     * Swaps each recognized rom13.5 color id for the id its branch names when the version is
     * fifteen or above; any other id is returned unchanged.
     */
    public static int romMergeNavigationIcon_Menuicon_colorResId(Context context, float systemRomVersion, int colorId) {
        if (colorId == R.color.torviria_vtoolbar_menu_icon_color_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion))
                colorId = R.color.torviria_vtoolbar_menu_icon_color_rom15_0;
        }else if (colorId == R.color.torviria_vtoolbar_menu_icon_color_black_style_nonight_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion))
                colorId = R.color.torviria_vtoolbar_menu_icon_color_black_style_nonight_rom15_0;
        }else if (colorId == R.color.torviria_vtoolbar_menu_icon_color_white_style_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion))
                colorId = R.color.torviria_vtoolbar_menu_icon_color_white_style_rom15_0;
        }else if (colorId == R.color.torviria_vtoolbar_subtitle_text_color_white_style_nonight_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion))
                colorId = R.color.torviria_vtoolbar_subtitle_text_color_white_style_nonight_rom15_0;
        }
        return colorId;
    }

    /**
     * Title colors use the same rom13.5 to rom15 swap as subtitles, then also pass through
     * romMergeRamLess_TextColor.
     */
    public static int romMergeTitle_textcolorResId(Context context, float systemRomVersion, boolean isApplyGlobalTheme, int textColorResId) {
        if (textColorResId == R.color.torviria_vtoolbar_title_text_color_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion)) {
                textColorResId = R.color.torviria_vtoolbar_title_text_color_rom15_0;
            }
        } else if (textColorResId == R.color.torviria_vtoolbar_title_text_color_black_style_nonight_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion)) {
                textColorResId = R.color.torviria_vtoolbar_title_text_color_black_style_nonight_rom15_0;
            }
        } else if (textColorResId == R.color.torviria_vtoolbar_title_text_color_white_style_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion)) {
                textColorResId = R.color.torviria_vtoolbar_title_text_color_white_style_rom15_0;
            }
        } else if (textColorResId == R.color.torviria_vtoolbar_title_text_color_white_style_nonight_rom13_5) {
            // 14.0版本资源值与13.5版本一致，15.0版本不一样
            if (!RomVersionUtils.isVersionBelowFifteen(systemRomVersion)) {
                textColorResId = R.color.torviria_vtoolbar_title_text_color_white_style_nonight_rom15_0;
            }
        }
        textColorResId = VToolbarUtils.romMergeRamLess_TextColor(textColorResId);
        // Unlike the subtitle method, the global-theme path still starts from the mapped id.
        // GlobalThemeUtils.getResIdOrDefault receives that id together with the theme's title
        // color name.
        return !isApplyGlobalTheme ? textColorResId : GlobalThemeUtils.getResIdOrDefault(context, textColorResId, isApplyGlobalTheme, "window_Title_Color_light", "color", "vivo");
    }

    public static int romMergeMarginStartResId_MenuMarginParent(float systemRomVersion, ResponsiveState responsiveState, boolean isLandStyle) {
        // 按平板、横屏样式和默认样式选择菜单与父容器的间距
        int marginStartResId;
        // Pad tablet takes precedence, so a tablet gets the padtablet margin even when isLandStyle
        // is true.
        if (responsiveState.deviceType == 2) {
            marginStartResId = R.dimen.torviria_vtoolbar_padtablet_menu_item_margin_parent_rom13_5;
        } else {
            if (isLandStyle) {
                marginStartResId = R.dimen.torviria_vtoolbar_landstyle_menu_item_margin_parent_rom13_5;
            } else {
                marginStartResId = R.dimen.torviria_vtoolbar_menu_item_margin_parent_rom13_5;
            }
        }
        return marginStartResId;
    }

    public static int romMergeTextSizeResId_SecondSubTitle(float systemRomVersion, boolean isLandStyle) {
        // 横屏样式使用单独的副标题字号
        int secondSubTitleTextSizeResId;
        // Only the land-style flag decides the size; otherwise the ordinary subtitle text size is
        // reused for the second subtitle.
        if (isLandStyle) {
            secondSubTitleTextSizeResId = R.dimen.torviria_vtoolbar_landstyle_second_subtitle_textSize_rom13_5;
        } else {
            secondSubTitleTextSizeResId = R.dimen.torviria_vtoolbar_subtitle_text_size_rom13_5;
        }
        return secondSubTitleTextSizeResId;
    }

    public static int romMergeTitleAndSubtitle_verOffset(VToolbar mToolbar, boolean mIsLandStyle) {
        // 横屏样式固定偏移 2dp，否则一级标题 0dp、其他 1dp
        return !mIsLandStyle ? ResourceUtils.dpToPxInt((mToolbar.getHeadingLevel() == 1) ? 0 : 1) : ResourceUtils.dpToPxInt(2);
    }

    public static int romMergeTitleAndSubtitle_verMargin(VToolbar mToolbar, boolean mIsLandStyle) {
        // 仅横屏样式需要标题与副标题的间距
        int margin = 0;
        // Outside land style the margin stays 0.
        if (mIsLandStyle) {
            int verOffsetDimenResId;
            float romVersion = mToolbar.getRomVersion();
            ResponsiveState responsiveState = mToolbar.getResponsiveState();
            // Version and device type matter only for level-1 headings. Other levels always use
            // the second-title rom13.5 offset.
            if (mToolbar.getHeadingLevel() == 1) {
                // 第一级主标题
                if (romVersion >= OS_14_START) {
                    if (responsiveState.deviceType == 2) {
                        verOffsetDimenResId = R.dimen.torviria_vtoolbar_padtablet_first_title_and_subtitle_offset_rom14_0;
                    } else {
                        verOffsetDimenResId = R.dimen.torviria_vtoolbar_first_title_and_subtitle_offset_rom14_0;
                    }
                } else {
                    verOffsetDimenResId = R.dimen.torviria_vtoolbar_first_title_and_subtitle_offset_rom13_5;
                }
            } else {
                //其他级别标题
                verOffsetDimenResId = R.dimen.torviria_vtoolbar_second_title_and_subtitle_offset_rom13_5;
            }
            // The chosen dimension is resolved to pixels with the toolbar's own context.
            margin = ResourceUtils.getDimensionPixelSizeRes(mToolbar.getContext(), verOffsetDimenResId);
        }
        return margin;
    }

    public static int romMergeTextColorValue_MenuItem_BgSolid(Context context,float systemRomVersion, boolean isApplyGlobalTheme, ResponsiveState responsiveState, int textColorLightResId) {
        // Returns the resolved color value of textColorLightResId, not a resource id.
        int textColorResult = ResourceUtils.getColorRes(context,textColorLightResId);
        return textColorResult;
    }

    public static int romMergeTextColorValue_MenuItem_BgStroke(Context context,float systemRomVersion, boolean isApplyGlobalTheme, ResponsiveState responsiveState) {
        // The stroke mode takes the blue-mode color unconditionally, whatever the version or
        // device type.
        int textColorResult = getMenuTextColorForBlueMode(context, isApplyGlobalTheme);
        return textColorResult;
    }

    public static int romMergeTextColorValue_MenuItem_BgNo(Context context,float systemRomVersion, boolean isApplyGlobalTheme, ResponsiveState responsiveState, int textColorLightResId) {
        int textColorResult;
        // The global-theme branch repeats the lookup in getMenuTextColorForBlueMode: the theme's
        // title color id, with a named fallback.
        if (isApplyGlobalTheme) {
            int grayTwoColorResId = GlobalThemeUtils.getResourceId(context, "window_Title_Color_light", "color", "vivo");
            // 取全局主题配置的颜色id
            grayTwoColorResId = GlobalThemeUtils.getColorIdOrDefault(context, grayTwoColorResId, true, "title_btn_text_defualt_normal_light");
            textColorResult = ResourceUtils.getColorRes(context, grayTwoColorResId);
        } else {
            // Without a responsive state the light color is returned directly, because the
            // blue-mode test reads deviceType.
            if(responsiveState == null){
                return ResourceUtils.getColorRes(context, textColorLightResId);
            }
            // Example: a phone at 13.5 gets the light color; a phone at 14.0 or a pad tablet at
            // 13.5 gets the blue-mode color.
            if (isMenuTextColorForBlueMode(systemRomVersion, responsiveState)) { // 强制蓝色
                textColorResult = getMenuTextColorForBlueMode(context, isApplyGlobalTheme);
            } else {
                textColorResult = ResourceUtils.getColorRes(context, textColorLightResId);
            }
        }
        return textColorResult;
    }

    /**
     * True for a pad tablet at any version, or for any device at 14.0 and above. responsiveState
     * must be non-null.
     */
    public static boolean isMenuTextColorForBlueMode(float systemRomVersion, ResponsiveState responsiveState) {
        return responsiveState.deviceType == 2 || systemRomVersion >= OS_14_START;
    }

    /**
     * With a global theme, the color comes from the theme's title color name and passes through
     * getColorIdOrDefault with a fallback name. Otherwise it is the theme color under the key
     * torviria.toolbar.menu_text_color, with the theme's main color as the default.
     */
    public static int getMenuTextColorForBlueMode(Context context, boolean isApplyGlobalTheme) {
        int textColorResult;
        if (isApplyGlobalTheme) {
            int grayTwoColorResId = GlobalThemeUtils.getResourceId(context, "window_Title_Color_light", "color", "vivo");
            // 取全局主题配置的颜色id
            grayTwoColorResId = GlobalThemeUtils.getColorIdOrDefault(context, grayTwoColorResId, true, "title_btn_text_defualt_normal_light");
            textColorResult = ResourceUtils.getColorRes(context, grayTwoColorResId);
        } else {// 动态取色
            textColorResult = VThemeIconUtils.getThemeColor(context, "torviria.toolbar.menu_text_color", VThemeIconUtils.getThemeMainColor(context));
        }
        return textColorResult;
    }

    public static boolean romMergeTitleHighLight(float systemRomVersion, int headingLevel) {
        // Both bounds are inclusive: 13.0 and 13.5 count. Example: a level-1 heading at 13.2 gives
        // true, at 13.7 or 14.0 false. Other levels at 13.2 or 15.0 give true, at 13.7 or 12.5
        // false.
        if (headingLevel == 1) {
            // 一级标题：仅 13.0~13.5 高亮
            return (systemRomVersion >= OS_14_START) ?false : (systemRomVersion <= OS_13_5_START && systemRomVersion>=13f);
        } else {
            // 其他标题：14.0及以上或 13.0~13.5 高亮
            return (systemRomVersion >= OS_14_START) || (systemRomVersion <= OS_13_5_START && systemRomVersion>=13f);
        }
    }

}
