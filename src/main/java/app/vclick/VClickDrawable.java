/*
 * A LayerDrawable for pressable backgrounds that paints its own colour overlay above its layers.
 * Layer 0 is a RippleDrawable unless the ROM check sets sIsVos, in which case it is the caller's
 * content drawable. onStateChange folds the state set into one flag, and updatePressed turns a
 * change into startEffect, which shows rippleAnimator, or endEffect, which moves it into
 * rippleEffects to fade out. draw paints the layers, drops finished effects, then paints the
 * fading effects and the current one with getPaint's colour. setPressColor, also reached from the
 * theme callbacks, recolors both the overlay and the ripple.
 */
package app.vclick;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import com.torviria.core.utils.VThemeIconUtils;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.display.util.LogUtils;
import app.display.util.ResourceUtils;
import app.display.util.RomVersionUtils;

public class VClickDrawable extends LayerDrawable {
    private static final boolean DEBUG = LogUtils.debugEnabled;

    /**
     * Written as a side effect of every isVosSystem call and shared by all instances; the
     * constructor, onStateChange and the colour callbacks read it.
     */
    private static Boolean sIsVos = false;
    /**
     * The ripple built for super() on a non-vos system; the constructor keeps it in rippleDrawable.
     */
    private static RippleDrawable sRippleDrawable;
    /**
     * This instance's own ripple, which setPressColor recolors; null on vos.
     */
    private final RippleDrawable rippleDrawable;

    /**
     * Alpha of the press colour's pressed state, kept by setPressColor.
     */
    private int pressAlpha = 0;
    /**
     * Never changed in this class, so selected and activated states always count in onStateChange.
     */
    private boolean autoDisable = true;
    /**
     * Last value given to updatePressed; only a change starts or ends an effect.
     */
    private boolean pressed = false;
    private boolean pending = false;
    /**
     * 默认按压色
     */
    ColorStateList pressColor = ColorStateList.valueOf(0xFFF2F2F2);

    /**
     * 默认主题色
     */
    private ColorStateList normalColor = ColorStateList.valueOf(0xFFFFFFFF);

    // 画笔
    private Paint paint;

    private final Context context;
    private PathInterpolator enterInterpolator;
    private PathInterpolator exitInterpolator;

    // 圆角
    private int radius;
    /**
     * Count of fading effects packed at the front of rippleEffects; later slots are null.
     */
    private int effectCount = 0;
    /**
     * Allocated with 10 slots by the first endEffect; startEffect returns early once 10 are held.
     */
    private RippleEffect[] rippleEffects;
    private int enterDuration = 0;
    private int exitDuration = 0;
    private int delayDuration = 0;
    // 圆角标识
    private int shape = -1;
    private boolean enabled = true;

    /**
     * Constructor colour, restored through setPressColor by two of the theme callbacks.
     */
    private ColorStateList defaultColor;
    private boolean dynamicColor = VThemeIconUtils.e();

    public VClickDrawable(Context context) {
        this(context, ResourceUtils.getColorRes(context, isVosSystem(context) ? VClickResIds.secondResId : VClickResIds.firstResId));
    }

    /**
     * @param context
     * @param pressColor 按压色
     */
    public VClickDrawable(Context context, int pressColor) {
        // 更换按压色
        // 色值 alpha 0 ~ 255
        this(context, ColorStateList.valueOf(pressColor), new ColorDrawable());
    }

    /**
     * @param context
     * @param colorStateList 按压色
     * @param content        vos 系统下使用的图层
     */
    public VClickDrawable(Context context, ColorStateList colorStateList, Drawable content) {
        // The static helper runs before this object exists, so it leaves the ROM result in sIsVos
        // and the ripple it built in sRippleDrawable. The next line copies that ripple right away,
        // because the next construction overwrites the static.
        super(new Drawable[]{createRippleOrFallback(context, colorStateList, content)});

        rippleDrawable = sIsVos ? null : sRippleDrawable;
        this.context = context;
        if (colorStateList == null) {
            throw new IllegalArgumentException("VivoListViewSelectorDrawable requires a non-null color");
        }

        defaultColor = colorStateList;

        registerColorListener(context);

        LogUtils.logDebugTag("vclickdrawable_ex_4.2.0.3", "vclickdrawable_ex_4.2.0.3");
    }

    /**
     * Resets each fading effect, nulls its slot, zeroes the count and redraws. Before the first
     * endEffect the array is null, but the count is then 0, so the loop does nothing.
     */
    private void clearEffects() {
        final int count = effectCount;
        final RippleEffect[] effects = rippleEffects;

        for (int i = 0; i < count; i++) {
            effects[i].reset();
        }

        if (effects != null) {
            Arrays.fill(effects, 0, count, null);
        }

        effectCount = 0;
        invalidateInternal(false);
    }

    /**
     * Runs only when the drawable is hidden: it drops the current effect, clearing pressed only if
     * an effect existed, and then clears the fading ones.
     */
    private void resetAll() {
        if (rippleAnimator != null) {
            rippleAnimator.reset();
            rippleAnimator = null;
            pressed = false;
        }

        clearEffects();
    }

    /**
     * Builds a rectangle filled with normalColor whose corners follow shape: 1 rounds all four by
     * radius, 2 only the top two, 3 only the bottom two, and any other value leaves square
     * corners. Radii come as x,y pairs in top-left, top-right, bottom-right, bottom-left order, so
     * radius 12 with shape 2 gives 12,12,12,12,0,0,0,0.
     */
    private Drawable createBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(normalColor);

        float[] right_bottom = new float[8];
        right_bottom[0] = 0.0f;
        right_bottom[1] = 0.0f;
        right_bottom[2] = 0.0f;
        right_bottom[3] = 0.0f;
        right_bottom[4] = 0.0f;
        right_bottom[5] = 0.0f;
        right_bottom[6] = 0.0f;
        right_bottom[7] = 0.0f;

        // 标注下圆角
        if (shape == 1) {
            // 四角
            right_bottom = new float[8];
            right_bottom[0] = radius;
            right_bottom[1] = radius;
            right_bottom[2] = radius;
            right_bottom[3] = radius;
            right_bottom[4] = radius;
            right_bottom[5] = radius;
            right_bottom[6] = radius;
            right_bottom[7] = radius;
        } else if (shape == 2) {
            // 上方两角
            right_bottom = new float[8];
            right_bottom[0] = radius;
            right_bottom[1] = radius;
            right_bottom[2] = radius;
            right_bottom[3] = radius;
            right_bottom[4] = 0.0f;
            right_bottom[5] = 0.0f;
            right_bottom[6] = 0.0f;
            right_bottom[7] = 0.0f;
        } else if (shape == 3) {
            // 下方两角
            right_bottom = new float[8];
            right_bottom[0] = 0.0f;
            right_bottom[1] = 0.0f;
            right_bottom[2] = 0.0f;
            right_bottom[3] = 0.0f;
            right_bottom[4] = radius;
            right_bottom[5] = radius;
            right_bottom[6] = radius;
            right_bottom[7] = radius;
        }

        gradientDrawable.setCornerRadii(right_bottom);
        return gradientDrawable;
    }

    /**
     * vos 系统直接使用传入的图层，否则使用 RippleDrawable
     */
    private static Drawable createRippleOrFallback(Context context, ColorStateList colorStateList, Drawable content) {
        if (VClickDrawable.isVosSystem(context)) {
            LogUtils.logDebugTag("vclickdrawable_ex_4.2.0.3", "isVos6");
            return content;
        }

        LogUtils.logDebugTag("vclickdrawable_ex_4.2.0.3", " not isVos6");
        // The ripple gets a white content layer and no mask; the static keeps it for the
        // constructor to claim.
        sRippleDrawable = new RippleDrawable(colorStateList, null, new ColorDrawable(Color.WHITE));

        return sRippleDrawable;
    }

    /**
     * True only when the merged ROM version is above 5.0 and the ROM name equals "vos" ignoring
     * case: 5.0 fails and 5.5 passes. The result is also stored in sIsVos.
     */
    private static boolean isVosSystem(Context context) {
        float romVersion = RomVersionUtils.getMergedRomVersion(context);
        String romName = RomVersionUtils.getRomName();
        return sIsVos = romVersion > 5.0f && "vos".equalsIgnoreCase(romName);
    }

    /**
     * Compacts in place, keeping unfinished effects in order. With A, B, C where B has finished,
     * the array becomes A, C, null and effectCount becomes 2.
     */
    private void removeFinishedEffects() {
        int end = 0;
        final RippleEffect[] effects = rippleEffects;
        final int count = effectCount;

        for (int i = 0; i < count; i++) {
            RippleEffect ripple = effects[i];
            if (!ripple.isFinished()) {
                effects[end++] = ripple;
            }
        }

        for (int i = end; i < count; i++) {
            effects[i] = null;
        }

        effectCount = end;
    }

    /**
     * Acts only on a change, so repeated state updates with the same result do not restart the
     * effect.
     */
    private void updatePressed(boolean pressed) {
        if (this.pressed == pressed) {
        } else {
            this.pressed = pressed;

            if (pressed) {
                startEffect();
            } else {
                endEffect();
            }
        }
    }

    /**
     * With a theme, attribute references resolve against it; without one, the raw attributes are
     * read from resources.
     */
    protected static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] iArr) {
        TypedArray obtainAttributes;
        if (theme == null) {
            obtainAttributes = resources.obtainAttributes(attributeSet, iArr);
        } else {
            obtainAttributes = theme.obtainStyledAttributes(attributeSet, iArr, 0, 0);
        }

        return obtainAttributes;
    }

    /**
     * Does nothing while 10 fading effects are held. Otherwise it reuses a held animator or
     * creates one, configures it, and calls start, which runs onUpdate, before show.
     */
    private void startEffect() {
        if (effectCount >= 10) {
            return;
        }

        if (rippleAnimator == null) {
            rippleAnimator = new OpacitySelectorDrawable(this, pending);
        }

        rippleAnimator.setShowDuration(enterDuration);
        rippleAnimator.setShowInterpolator(enterInterpolator);
        rippleAnimator.setCustomType(delayDuration);

        rippleAnimator.start();
        rippleAnimator.show();
    }

    /**
     * Hands the current animator to rippleEffects so draw keeps painting it while it hides, then
     * clears rippleAnimator so the next press builds a new one.
     */
    private void endEffect() {
        RippleEffect animator = rippleAnimator;
        if (animator == null) {
            return;
        }

        if (rippleEffects == null) {
            rippleEffects = new RippleEffect[10];
        }
        rippleEffects[effectCount++] = animator;

        if (rippleAnimator != null) {
            rippleAnimator.setHideDuration(exitDuration);
            rippleAnimator.setHideInterpolator(exitInterpolator);
            rippleAnimator.setCustomType(delayDuration);
        }

        rippleAnimator.hide();
        rippleAnimator = null;
    }

    /**
     * 读取 attrs 中的按压色
     */
    private void readColorAttrs(TypedArray a) {
        // Index zeroValue is the first entry of StyleableIds.attrs; an absent value gives null and
        // the current colour stays.
        ColorStateList colors = a.getColorStateList(StyleableIds.zeroValue);
        if (colors != null) {
            pressColor = colors;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // 动画有关
        removeFinishedEffects();

        int count = effectCount;
        OpacitySelectorDrawable animator = rippleAnimator;
        if (animator == null && count <= 0) {
            return;
        }

        Paint paint = getPaint();

        if (count > 0) {
            final RippleEffect[] effects = rippleEffects;

            for (int i = 0; i < count; i++) {
                final int shape = this.shape;

                // A shape below 1, as with the default -1, draws over the full bounds; otherwise
                // drawSized gets the corner mode and radius.
                if (shape < 1) {
                    effects[i].draw(canvas, paint);
                } else {
                    effects[i].drawSized(shape, radius, canvas, paint);
                }
            }
        }

        // Re-read after the loop and painted last, so the current effect sits above the fading
        // ones.
        animator = rippleAnimator;
        if (animator != null) {
            final int shape = this.shape;
            if (shape < 1) {
                animator.draw(canvas, paint);
            } else {
                animator.drawSized(shape, radius, canvas, paint);
            }
        }
    }

    /**
     * 默认透明
     */
    public int getPressAlpha() {
        return pressAlpha;
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, reported whatever the layers hold.
        return -3;
    }

    @Override
    public void getOutline(Outline outline) {
        // Always the full bounds as a plain rectangle; alpha is scaled to 0..1, so 255 gives 1.0.
        outline.setRect(getBounds());
        outline.setAlpha(getAlpha() / 255f);
    }

    /**
     * Builds the anti-aliased fill paint once, then on every call recolors it from pressColor for
     * the current state, falling back to 0xFFF2F2F2. draw calls it each frame, so state changes
     * show up in the colour.
     */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }

        // 按压色动态变更
        int normalColor = 0xFFF2F2F2;
        int newColor = pressColor.getColorForState(getState(), normalColor);

        // 画笔按压色
        paint.setColor(newColor);
        return paint;
    }

    /**
     * The flag is not read; every redraw request here ends in the superclass invalidateSelf.
     */
    void invalidateInternal(boolean z) {
        super.invalidateSelf();
    }

    @Override
    public void inflate(Resources resources, XmlPullParser parser, AttributeSet attributeSet, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // Attributes are fetched before super.inflate builds the layers and are recycled only
        // after the press colour is read from them. Padding mode 1 is LayerDrawable's stacking
        // mode.
        TypedArray a = obtainAttributes(resources, theme, attributeSet, StyleableIds.attrs);
        setPaddingMode(1);
        super.inflate(resources, parser, attributeSet, theme);
        readColorAttrs(a);
        a.recycle();
    }

    @Override
    public void invalidateSelf() {
        invalidateInternal(true);
    }

    @Override
    public boolean isStateful() {
        // Always true, so state changes reach onStateChange even if no layer is stateful.
        return true;
    }

    @Override
    public void jumpToCurrentState() {
        // Skips animation: the current effect is reset but kept in rippleAnimator, and every
        // fading effect is cleared.
        super.jumpToCurrentState();

        RippleEffect animator = rippleAnimator;
        if (animator != null) {
            animator.reset();
        }

        clearEffects();
    }

    public void setNormalColor(ColorStateList normalColor) {
        this.normalColor = normalColor;
        // The background is rebuilt from the current shape and radius and replaces layer 0; on
        // non-vos systems the ripple is kept on top of it.
        setDrawable(0, rippleDrawable != null
                ? new LayerDrawable(new Drawable[]{createBackground(), rippleDrawable}) : createBackground());
    }

    public void setEnabledState(boolean z) {
        enabled = z;
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        // Each live effect recomputes through onBoundsChanged, which calls onUpdate, before the
        // redraw.
        super.onBoundsChange(rect);

        RippleEffect animator = rippleAnimator;
        if (animator != null) {
            animator.onBoundsChanged();
        }

        int count = effectCount;
        if (count > 0) {
            final RippleEffect[] effects = rippleEffects;
            for (int i = 0; i < count; i++) {
                effects[i].onBoundsChanged();
            }
        }

        invalidateSelf();
    }

    /**
     * android:state_enabled
     * android:state_focused
     * android:state_pressed
     * android:state_hovered
     * android:state_selected
     * android:state_activated
     */
    @Override
    protected boolean onStateChange(int[] iArr) {
        boolean enabled = false;
        boolean focused = false;
        boolean pressed = false;
        boolean hovered = false;
        boolean selected = false;
        boolean activated = false;

        for (int state : iArr) {
            if (android.R.attr.state_enabled == state) {
                enabled = true;
                continue;
            } else if (android.R.attr.state_focused == state) {
                focused = true;
                continue;
            } else if (android.R.attr.state_pressed == state) {
                pressed = true;
                continue;
            } else if (android.R.attr.state_hovered == state) {
                hovered = true;
                continue;
            } else if (android.R.attr.state_selected == state || android.R.attr.state_active == state) {
                // state_active is counted as selected too.
                selected = true;
                continue;
            } else if (android.R.attr.state_activated == state) {
                activated = true;
                continue;
            }
        }

        if (DEBUG) {
            LogUtils.logDebugTag("vclickdrawable_ex_4.2.0.3", "enabled:" + enabled +
                    " focused:" + focused +
                    " pressed:" + pressed +
                    " hovered:" + hovered +
                    " selected:" + selected +
                    " activated:" + activated + " color:" + Integer.toHexString(pressColor.getColorForState(getState(), 0xFFF2F2F2)));
        }

        // vos 系统下按压也会触发效果
        boolean condition = false;

        // On sIsVos a plain press also shows the overlay; elsewhere only hovered, selected or
        // activated do, each only while enabled. So enabled plus pressed yields true on sIsVos and
        // false otherwise, and nothing counts when the enabled state is absent.
        if (sIsVos) {
            condition = (enabled && pressed) ||
                    (enabled && hovered) ||
                    (enabled && selected && autoDisable) ||
                    (enabled && activated && autoDisable);
        } else {
            condition = (enabled && hovered) ||
                    (enabled && selected && autoDisable) ||
                    (enabled && activated && autoDisable);
        }

        // Effect changes run before the layers see the new state.
        updatePressed(condition);
        return super.onStateChange(iArr);
    }

    /**
     * Gives VThemeIconUtils.u three callbacks that each end in setPressColor. Two of them pick a
     * colour from VThemeIconUtils.g depending on sIsVos; the default one, and the night callback
     * when sIsVos is false, restore the constructor colour.
     */
    public void registerColorListener(Context context) {
        VThemeIconUtils.u(context,
                dynamicColor, new VThemeIconUtils.ISystemColorRom14() {
                    @Override
                    public void setMyDynamicColor() {
                        // 动态变化的东西，直接重写 drawable 内部的 color
                        if (VClickDrawable.sIsVos) {
                            int color = VThemeIconUtils.g(context, VThemeIconUtils.A, VThemeIconUtils.L);
                            setPressColor(ColorStateList.valueOf(color));

                        } else {
                            int downAlphaV5 = VThemeIconUtils.g(context, VThemeIconUtils.A, VThemeIconUtils.K);
                            setPressColor(ColorStateList.valueOf(downAlphaV5));

                        }
                    }

                    @Override
                    public void setMyDynamicColorNightMode() {
                        if (VClickDrawable.sIsVos) {
                            int downAlphaV5 = VThemeIconUtils.g(context, VThemeIconUtils.A, VThemeIconUtils.F);
                            setPressColor(ColorStateList.valueOf(downAlphaV5));

                        } else {
                            setPressColor(defaultColor);
                        }
                    }

                    @Override
                    public void setViewDefaultColor() {
                        setPressColor(defaultColor);
                    }
                });
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter applies to the overlay paint only, not to the layers.
        getPaint().setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public boolean setDrawableByLayerId(int id, Drawable drawable) {
        boolean res = super.setDrawableByLayerId(id, drawable);
        return res;
    }

    @Override
    public void setPaddingMode(int paddingMode) {
        super.setPaddingMode(paddingMode);
    }

    /**
     * 移除 mask、button、ImageBorder 的变化
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // super reports whether visibility changed. On a change to visible, a held press restarts
        // its effect, then jumpToCurrentState resets it and clears the fading ones; hiding always
        // drops every effect.
        boolean flag = super.setVisible(visible, restart);

        if (visible) {
            if (flag) {
                if (pressed) {
                    startEffect();
                }

                jumpToCurrentState();
            }
        } else {
            resetAll();
        }

        return flag;
    }

    /**
     * 设置按压色
     */
    public void setPressColor(ColorStateList colors) {
        if (colors == null) {
            throw new IllegalArgumentException("color cannot be null");
        }

        // 按压色
        pressColor = colors;
        // Alpha comes from the colour for the pressed state alone, else from the default colour:
        // for 0x33000000, pressAlpha is 0x33, or 51. Only the non-sIsVos ripple receives it,
        // together with the full colour list.
        int newPressColor = colors.getColorForState(new int[]{android.R.attr.state_pressed}, colors.getDefaultColor());

        pressAlpha = Color.alpha(newPressColor);
        if (DEBUG) {
            LogUtils.logDebugTag("vclickdrawable_ex_4.2.0.3", "pressColor:" + Integer.toHexString(newPressColor) + "  mPressAlpha:" + pressAlpha + " this:" + this);
        }

        // mask 按压色
        if (rippleDrawable != null) {
            rippleDrawable.setAlpha(pressAlpha);
            rippleDrawable.setColor(colors);
        }

        invalidateSelf();
    }

    /**
     * 入场
     * <p/>
     * 关键点还是入场时机
     */
    private OpacitySelectorDrawable rippleAnimator;
}
