/*
 * Static helpers that build the overlay's drawables and style its popup label. createInsetDrawable
 * builds the rounded track from createGradientDrawable and dpToPx, OverlayBuilder uses it together
 * with isInstanceOfClassName, and textStyler sizes, positions, tints and sets the font of the
 * popup TextView. popupBackgroundColor and popupBackground are static, so every styled TextView
 * reads whatever values the latest call left there.
 */
package app.overlay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Consumer;

import com.torviria.core.utils.VThemeIconUtils;

import app.display.util.FontUtils;
import app.display.util.LogUtils;
import app.display.util.RomVersionUtils;

public abstract class OverlayUtils {

    private static int popupBackgroundColor;

    private static Drawable popupBackground;

    public static GradientDrawable createGradientDrawable(int width, int height, int color, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(width, height);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(color);
        return drawable;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds half up for positive values: 2 dp at density 2.75 is 5.5 + 0.5 = 6.0, giving 6
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static BitmapDrawable flipHorizontally(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Only a BitmapDrawable is accepted; any other Drawable type throws ClassCastException,
        // while null returns null above.
        Bitmap original = ((BitmapDrawable) drawable).getBitmap();
        Canvas canvas = new Canvas();
        Bitmap flipped = Bitmap.createBitmap(context.getResources().getDisplayMetrics(),
                original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(flipped);
        Matrix matrix = new Matrix();
        // Mirroring around x = 0 sends pixels to negative x, and the translate by the width moves
        // them back, so column 0 lands at the right edge and the last column near 0.
        matrix.postScale(-1f, 1f);
        matrix.postTranslate(original.getWidth(), 0);
        canvas.drawBitmap(original, matrix, null);
        return new BitmapDrawable(flipped);
    }

    public static LayerDrawable createInsetDrawable(Context context, int side, int color) {
        boolean isVosAbove5 = RomVersionUtils.isVosAboveFive(context);
        Drawable[] layers = {
                createGradientDrawable(isVosAbove5 ? dpToPx(context, 2) : dpToPx(context, 4),
                        -1, color, dpToPx(context, 10))
        };
        LayerDrawable layered = new LayerDrawable(layers);
        // The 4 dp inset applies only when isVosAboveFive is true: side 1 insets the start, any
        // other value the end; OverlayBuilder passes 0, so its track is inset at the end.
        if (isVosAbove5) {
            if (side == 1) {
                layered.setLayerInsetStart(0, dpToPx(context, 4));
            } else {
                layered.setLayerInsetEnd(0, dpToPx(context, 4));
            }
        }
        return layered;
    }

    public static boolean isInstanceOfClassName(View o, String className) {
        try {
            // A class absent from the runtime gives false instead of failing, and a null view also
            // gives false because isInstance(null) is false.
            Class<?> clazz = Class.forName(className);
            return clazz.isInstance(o);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void logDebug(String tag, String message) {
        // Messages are dropped unless LogUtils.debugEnabled is set at call time.
        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag(tag, message);
        }
    }

    public static Consumer textStyler = new Consumer() {
        @Override
        public void accept(Object o) {
            // Any object that is not a TextView makes this cast throw.
            styleTextView((TextView) o);
        }

        public void styleTextView(TextView textView) {
            Resources res = textView.getResources();
            int minWidth = res.getDimensionPixelSize(DimenIds.popupMinWidth);
            int minHeight = res.getDimensionPixelOffset(DimenIds.popupMinHeight);
            textView.setMinimumWidth(minWidth);
            textView.setMinimumHeight(minHeight);
            // The TextView must already carry FrameLayout.LayoutParams; gravity and end margin are
            // changed on that object and re-applied with setLayoutParams so the layout picks them
            // up.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
            params.gravity = 21;
            params.setMarginEnd(res.getDimensionPixelOffset(DimenIds.popupMarginEnd));
            textView.setLayoutParams(params);
            // Color is resolved inside the callback, whichever branch it takes.
            VThemeIconUtils.u(textView.getContext(), true, new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setViewDefaultColor() {
                    // All three callbacks route here, so default, dynamic and night-mode colors
                    // resolve the same way, reading the named system color with the resource
                    // background color passed as the third argument.
                    popupBackgroundColor = VThemeIconUtils.l(textView.getContext(),
                            "torviria.scrollbar.popupview.background_color",
                            res.getColor(ColorIds.colorSecondary));
                }

                @Override
                public void setMyDynamicColor() {
                    setViewDefaultColor();
                }

                @Override
                public void setMyDynamicColorNightMode() {
                    setViewDefaultColor();
                }
            });
            // The tinted copy is kept in the static field and set as the background below.
            popupBackground = res.getDrawable(DrawableIds.popupBackgroundDrawable);
            popupBackground = DrawableCompat.wrap(popupBackground);
            // Wrapping first lets setTintList take effect on platform versions without native
            // drawable tinting; the tint reads the static color as it stands at this moment.
            DrawableCompat.setTintList(popupBackground, ColorStateList.valueOf(popupBackgroundColor));
            textView.setBackground(popupBackground);
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            textView.setSingleLine(true);
            textView.setTextColor(res.getColor(ColorIds.colorPrimary));
            // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled
            // again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    res.getDimensionPixelSize(DimenIds.popupTextSize));
            FontUtils.applyMediumWeight(textView);
        }
    };
}
