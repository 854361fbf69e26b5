/*
 * Draws a vertical index bar of text labels, with optional header and footer bitmaps, into one
 * cached bitmap shown through ImageView. It turns touch, hover and accessibility input into item
 * positions and reports them to a SlideListener. onMeasure decides from the measured height and
 * the auto switch settings whether to enter simpled mode. In that mode rebuildItems folds
 * alphabetBackup into the shorter alphabet list and records each row's first source index in
 * itemPositions. onLayout and onDraw both go through layoutContent, which recomputes the vertical
 * offset and redraws the bitmap whenever needUpdate or hoverActive is set. Most setters change a
 * paint or a size and then call requestRefresh, which relies on that same needUpdate flag.
 */
package com.torviria.widget.components.indexbar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.display.util.FontUtils;
import app.display.util.LogUtils;
import app.display.util.ReflectionUtils;
import app.display.util.ResourceUtils;

public abstract class AbstractIndexBarView extends ImageView {
    /**
     * Shared by all instances and rewritten by every constructor from a system property; every
     * call to vibrateLra is gated on it.
     */
    private static boolean lraSupported;
    /**
     * Besides the first and last entry, shouldShowItem always marks these labels as shown.
     */
    private static final List<String> specialLabels = Arrays.asList("#", "#", "A", "a", "Z", "z");
    /**
     * Reflective handle to SystemProperties.get, looked up on first use and then reused by
     * getSystemProperty.
     */
    private static Method systemPropertyGetter = null;
    private int activeColor;
    /**
     * Offscreen bitmap that holds the whole bar; drawContentBitmap reuses it until its size
     * changes or cacheDirty is set, and clears it before each redraw.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    /**
     * Set on an orientation change so that the next drawContentBitmap allocates a fresh bitmap
     * even if the size still matches.
     */
    private boolean cacheDirty;
    private String customRoleDescription;
    private Typeface customTypeface;
    private float customHeight;
    private int textColor;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG; textPaint draws the labels and also the header and footer
     * bitmaps.
     */
    private Paint textPaint = new Paint(1);
    private Paint activePaint = new Paint(1);
    /**
     * Paint for the second indicator, drawn at hoverPosition while hoverActive is set.
     */
    private Paint activeHoverPaint = new Paint(1);
    private int cacheHeight = 0;
    private int cacheWidth = 0;
    /**
     * Height of one row in pixels; row-to-y and y-to-row conversions multiply or divide by it, and
     * touch and hover handling do nothing while it is not positive.
     */
    protected float itemHeight = 0.0f;
    private float contentWidth = 0.0f;
    private float lastWidth = 0.0f;
    private float lastHeight = 0.0f;
    private float textHeight = 0.0f;
    private float activeWidth = 0.0f;
    private float activeHeight = 0.0f;
    private float activeRadius = 0.0f;
    /**
     * Rows actually drawn: the same items as alphabetBackup outside simpled mode, or the folded
     * list built by rebuildItems inside it.
     */
    private List<IndexItem> alphabet = new ArrayList();
    /**
     * Filled only in simpled mode: entry k holds the index in alphabetBackup of the first item of
     * row k, and is used to map between rows and source indices.
     */
    private List<Integer> itemPositions = new ArrayList();
    /**
     * Full, unfolded item list as supplied by the setters; indices reported to listeners and to
     * accessibility refer to this list.
     */
    private List<IndexItem> alphabetBackup = new ArrayList();
    private List<Bitmap> headers = new ArrayList();
    private List<Bitmap> footers = new ArrayList();
    /**
     * When true and there are rows, the next layoutContent recomputes the offset, redraws the
     * bitmap and then clears the flag.
     */
    private boolean needUpdate = true;
    /**
     * Set by a hover enter or move event; cleared by layoutContent after it draws the hover
     * indicator once, or by a hover exit.
     */
    private boolean hoverActive = false;
    private boolean simpledMode = false;
    private boolean autoSwitchEnabled = false;
    /**
     * Source index of the highlighted item, -1 before any selection; in simpled mode it is held at
     * a group start, so indexOf in itemPositions can find its row.
     */
    private int activePosition = -1;
    /**
     * Index that accessibility actions announce and step; during a drag it holds the finer simpled
     * position, which can differ from activePosition.
     */
    private int selectedIndex = -1;
    private int hoverPosition = -1;
    /**
     * Distance from the top padding to the first row, set by layoutContent from gravity and never
     * negative.
     */
    protected float contentOffset = 0.0f;
    private Context context = null;
    private boolean hapticEnabled = false;
    private Vibrator vibrator;
    private SlideListener slideListener = null;
    /**
     * Height available in simpled mode, taken from onMeasure; a value of zero turns off folding in
     * rebuildItems.
     */
    private float simpledModeHeight = 0.0f;
    protected boolean hasPendingTouch = false;
    /**
     * True from a move event until the gesture ends; while it is set, setActivePostion ignores
     * outside updates so they cannot override a drag.
     */
    protected boolean isTouching = false;
    protected float lastTouchY = 0.0f;
    protected int toastBgColor = 0;
    protected boolean toastBgColorSet = false;
    protected boolean autoAdaptNightMode = true;
    /**
     * When auto switch is enabled, measured heights below this value switch the bar to simpled
     * mode; the default is 1000 dp.
     */
    private int autoSwitchHeight;
    /**
     * 0 pins the rows to the top, 2 pins them to the bottom, and any other value centres them; see
     * layoutContent.
     */
    private int gravity = 1;
    private boolean useCustomHeight = false;
    private boolean followSystemScaling = true;
    private boolean followRadius;
    private boolean followColor;
    private int lastOrientation;
    private boolean talkbackEnabled;

    /**
     * Drag callbacks: onSlideStart on press, onSlideChanged each time the source index moves, and
     * onSlideEnd on release or cancel; position is an index into alphabetBackup.
     */
    public interface SlideListener {
        void onSlideChanged(View wrapper, int position);

        void onSlideStart(View wrapper, int position);

        void onSlideEnd(View wrapper);
    }

    public AbstractIndexBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractIndexBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ReflectionUtils.setViewNightModeOf(this, 0);
        this.context = context;
        LogUtils.logDebugTag("vindexbar_ex_5.0.1.3_VThumbSelector", "init");
        // Stored so that onConfigurationChanged can tell a rotation apart from other configuration
        // changes.
        this.lastOrientation = getResources().getConfiguration().orientation;
        // Density is read after the context is stored because getCurrentDensity uses it; every dp
        // default below is multiplied by it, so 12 dp text at density 3 becomes 36 px.
        float density = getCurrentDensity();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, IndexBarAttrs.ATTRS, defStyleAttr, OverlayOwner.DEFAULT_STYLE_RES);
        this.autoSwitchHeight = (int) typedArray.getDimension(IndexBarAttrs.AUTO_SWITCH_HEIGHT, 1000.0f * density);
        this.textPaint.setTextSize(typedArray.getDimension(IndexBarAttrs.TEXT_SIZE, 12.0f * density));
        this.textColor = ResourceUtils.getColorRes(context, typedArray.getResourceId(IndexBarAttrs.TEXT_COLOR, IndexBarColors.DEFAULT_TEXT_COLOR));
        this.textPaint.setColor(this.textColor);
        // The typeface must be set before updateItemHeight runs below, because the item height
        // depends on the font metrics of textPaint.
        updateTypeface();
        this.textPaint.setAntiAlias(true);
        // These sizes are cut to whole pixels before they are stored as floats.
        this.activeHeight = (int) typedArray.getDimension(IndexBarAttrs.ACTIVE_HEIGHT, 16.0f * density);
        this.activeWidth = (int) typedArray.getDimension(IndexBarAttrs.ACTIVE_WIDTH, 16.0f * density);
        this.activeRadius = (int) typedArray.getDimension(IndexBarAttrs.ACTIVE_RADIUS, 3.0f * density);
        int activeColorId = typedArray.getResourceId(IndexBarAttrs.ACTIVE_COLOR, IndexBarColors.DEFAULT_ACTIVE_COLOR);
        int activeHoverColorId = typedArray.getResourceId(IndexBarAttrs.ACTIVE_COLOR, IndexBarColors.DEFAULT_ACTIVE_HOVER_COLOR);
        this.activeColor = ResourceUtils.getColorRes(context, activeColorId);
        this.activePaint.setColor(this.activeColor);
        this.activeHoverPaint.setColor(ResourceUtils.getColorRes(context, activeHoverColorId));
        this.followColor = typedArray.getBoolean(IndexBarAttrs.FOLLOW_COLOR, VThemeIconUtils.e());
        this.followRadius = typedArray.getBoolean(IndexBarAttrs.FOLLOW_RADIUS, VThemeIconUtils.f());
        this.vibrator = (Vibrator) context.getSystemService("vibrator");
        // Only the exact string "1" turns on the vibration path; a missing property or a
        // reflection failure yields "0".
        lraSupported = "1".equals(getSystemProperty("persist.vivo.support.lra", "0"));
        typedArray.recycle();
        // Computes itemHeight from the final text size and typeface, so measurement has a row
        // height from the start.
        updateItemHeight();
        setFocusableInTouchMode(true);
        setFocusable(true);
        // Theme colour and radius are applied last so that they can replace the colours read from
        // attributes.
        applyThemeColor();
        applyThumbRadius();
    }

    /**
     * Calls a vibratorPro method found by reflection on the runtime class of the system vibrator.
     * getDeclaredMethod searches only that class, so a vibrator without the method throws, and the
     * exception is only logged.
     */
    private void vibrateLra() {
        Vibrator vibrator = this.vibrator;
        if (vibrator == null) {
            return;
        }
        Class<? extends Vibrator> vibratorClass = vibrator.getClass();
        try {
            Method method = vibratorClass.getDeclaredMethod("vibratorPro", Integer.TYPE, Long.TYPE, Integer.TYPE);
            if (method != null) {
                ((Long) method.invoke(this.vibrator, 112, -1, -1)).longValue();
            }
        } catch (Exception ex) {
            LogUtils.logErrorTag("vindexbar_ex_5.0.1.3_VThumbSelector", "vibrate exception = " + ex.getMessage());
        }
    }

    /**
     * Announces the label at position in alphabetBackup, then notifies the listener and vibrates.
     * The accessibility part is wrapped, so a missing service or an out-of-range position is only
     * logged and the listener and haptic steps still run.
     */
    private void notifyItemSelected(int position) {
        try {
            AccessibilityManager am = (AccessibilityManager) this.context.getSystemService("accessibility");
            // Stops any speech in progress so that the new label is read at once instead of being
            // queued.
            am.interrupt();
            String announcement = ResourceUtils.getFormattedString(this.context, IndexBarStrings.FORMAT_ACCESSIBILITY_ACTION, getAlphabetBackup().get(position).getText());
            announceForAccessibility(announcement);
        } catch (Exception ex) {
            LogUtils.logErrorTag("vindexbar_ex_5.0.1.3_VThumbSelector", "accessibilityAction exception = " + ex.getMessage());
        }
        SlideListener slideListener = this.slideListener;
        if (slideListener != null) {
            slideListener.onSlideChanged(this, position);
        }
        if (lraSupported && this.hapticEnabled) {
            vibrateLra();
        }
    }

    /**
     * Row height is the larger of a dp base and the text height. At density 2 in portrait and
     * normal mode the base is 36 px, so a 40 px text height gives 40 px rows. In rotation 1 or 3
     * (90 or 270 degrees) the normal base drops to 15 dp, simpled mode always uses 16 dp, and a
     * custom height replaces only the normal-mode base.
     */
    private void updateItemHeight() {
        float density = getCurrentDensity();
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // Text height runs from the top of leading plus ascent down to the descent, cut to whole
        // pixels.
        this.textHeight = (int) (Math.abs(fontMetrics.leading + fontMetrics.ascent) + fontMetrics.descent);
        int rotation = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getRotation();
        float baseHeight = (rotation == 1 || rotation == 3) ? this.simpledMode ? 16.0f * density : 15.0f * density : this.simpledMode ? 16.0f * density : 18.0f * density;
        if (isCustomHeightEnabled()) {
            baseHeight = this.simpledMode ? 16.0f * density : getCustomHeight();
        }
        this.itemHeight = Math.max(baseHeight, this.textHeight);
    }

    // In simpled mode, runs of normal items are folded into "." groups so that the bar fits the available height.
    private void rebuildItems(boolean simpled) {
        // Each pass first recomputes the shown flag of every source item, in the same way the
        // setters do.
        int alphabetSize = this.alphabetBackup.size();
        for (int i = 0; i < alphabetSize; i++) {
            IndexItem item = this.alphabetBackup.get(i);
            item.setShown(shouldShowItem(i, alphabetSize, item));
        }
        // Works on a copy while alphabet and itemPositions are rebuilt from scratch.
        List<IndexItem> tempSlides2 = new ArrayList<>(this.alphabetBackup);
        this.alphabet.clear();
        this.itemPositions.clear();
        float f = this.simpledModeHeight;
        // With no positive simpled height there is nothing to fit, so every item becomes its own
        // row.
        if (simpled && f > 0.0f) {
            // Number of rows that fit; for example, 480 px of height over 48 px rows gives 10.
            int limitedCount = (int) (f / this.itemHeight);
            if (LogUtils.debugEnabled) {
                LogUtils.logDebugTag("vindexbar_ex_5.0.1.3_VThumbSelector", "limitedCount=" + limitedCount);
            }
            // Visibility 0 is VISIBLE and 4 is INVISIBLE; a bar that fits three rows or fewer is
            // hidden.
            setVisibility(limitedCount > 3 ? 0 : 4);
            // Header and footer rows count against the limit first; special items are then kept
            // until the limit is reached, and the remaining special items are marked as not shown.
            int specialNumber = this.headers.size() + this.footers.size();
            for (IndexItem item2 : tempSlides2) {
                if (item2.isSpecial()) {
                    if (specialNumber < limitedCount) {
                        specialNumber++;
                    } else {
                        item2.setShown(false);
                    }
                }
            }
            if (LogUtils.debugEnabled) {
                LogUtils.logDebugTag("vindexbar_ex_5.0.1.3_VThumbSelector", "specialNumber=" + specialNumber);
            }
            setVisibility(specialNumber < limitedCount ? 0 : 4);
            // Group sizing traced for 26 plain items, no headers or footers, and limitedCount 10:
            // specialNumber 0, normalNumber 26, managableNumber (10-0-1)/2 = 4, intervalNumber
            // (26-4)/5 = 4, groupNumber 5. The check below gives (0 + (22/5 + 1)*2 - 1)*48 = 432
            // px, which fits in 480, so intervalNumber stays 4.
            int normalNumber = (tempSlides2.size() - specialNumber) + this.headers.size() + this.footers.size();
            int managableNumber = (limitedCount - specialNumber - 1) / 2;
            int intervalNumber = (normalNumber - managableNumber) / (managableNumber + 1);
            int groupNumber = intervalNumber + 1;
            // If the estimated number of rows, alternating groups and single items, would overflow
            // simpledModeHeight, each group is widened by one item.
            if ((specialNumber + ((normalNumber - intervalNumber) / groupNumber + 1) * 2 - 1) * this.itemHeight > this.simpledModeHeight) {
                intervalNumber = groupNumber;
            }
            // An interval of 1 would give one group per item, so the smallest interval used is 2.
            int interval = intervalNumber == 1 ? 2 : intervalNumber;
            List<IndexItem> children = new ArrayList<>();
            int size = tempSlides2.size();
            int lastNormal = 0;
            // With interval 4 and plain items A, B, C and so on, the loop yields the rows ".", E,
            // ".", J, and so on. Each "." row carries the four items before it as children, and
            // itemPositions gets 0, 4, 5, 9, 10. The first item of a run records the position, the
            // fourth item closes the dot group, and the item after the run becomes a single
            // visible row.
            for (int index = 0; index < size; index++) {
                IndexItem item3 = tempSlides2.get(index);
                if (item3.isSpecial() || lastNormal == interval) {
                    // When a full run ends just before a special item, the current item is added
                    // to the last row's children instead of becoming its own row, so the special
                    // item comes straight after the group.
                    if (lastNormal == interval && index < size - 1 && tempSlides2.get(index + 1).isSpecial() && !item3.isSpecial()) {
                        if (item3.isSpecial()) {
                            this.alphabet.add(item3);
                            this.itemPositions.add(Integer.valueOf(index));
                        } else {
                            int lastGroupIndex = this.alphabet.size();
                            children.add(item3);
                            this.alphabet.get(lastGroupIndex - 1).addChildren(children, true);
                        }
                    } else {
                        // When the final item is special and directly follows an unfinished run of
                        // normal items, the last two recorded positions and the last row are
                        // dropped, and the items from index-1-lastNormal up to index-1 are added
                        // to the children of the row that is then last. The special item is still
                        // added below, and any index error here is only logged.
                        if (lastNormal < interval && index == tempSlides2.size() - 1 && !tempSlides2.get(index - 1).isSpecial()) {
                            try {
                                this.itemPositions.remove(this.itemPositions.size() - 1);
                                this.itemPositions.remove(this.itemPositions.size() - 1);
                                this.alphabet.remove(this.alphabet.size() - 1);
                                for (int i2 = (index - 1) - lastNormal; i2 < index; i2++) {
                                    this.alphabet.get(this.alphabet.size() - 1).getChildren().add(tempSlides2.get(i2));
                                }
                            } catch (Exception e) {
                                LogUtils.logErrorTag("vindexbar_ex_5.0.1.3_VThumbSelector", e.getMessage());
                            }
                        }
                        // Closing a run clears the pending children, makes the item its own row at
                        // its source index, and restarts the count.
                        children.clear();
                        this.alphabet.add(item3);
                        this.itemPositions.add(Integer.valueOf(index));
                        lastNormal = 0;
                    }
                } else {
                    // Only the first item of a run records a position, so each group row maps to
                    // the source index of its first child.
                    if (lastNormal == 0) {
                        this.itemPositions.add(Integer.valueOf(index));
                    }
                    children.add(item3);
                    if (lastNormal == interval - 1) {
                        // Dot rows are marked as groups and carry the items of their run, so
                        // resolveTouchPosition can spread a touch across those items.
                        IndexItem dotItem = new IndexItem(".", false);
                        dotItem.setGroup(true);
                        dotItem.addChildren(children, true);
                        this.alphabet.add(dotItem);
                    }
                    lastNormal++;
                }
            }
        } else {
            this.alphabet.addAll(tempSlides2);
            setVisibility(0);
        }
        // This takes effect only while the view is visible, because requestRefresh checks that
        // first.
        requestRefresh();
    }

    /**
     * Draws the indicator or indicators, the header bitmaps, the labels and the footer bitmaps
     * into the cached bitmap, row by row from contentTop. One shared row counter means the labels
     * start after the headers and the footers after the labels.
     */
    private Bitmap drawContentBitmap(int contentWidth, int contentHeight) {
        if (this.cacheBitmap == null || this.cacheHeight != contentHeight || this.cacheWidth != contentWidth || this.cacheDirty) {
            LogUtils.logDebugTag("vindexbar_ex_5.0.1.3_VThumbSelector", "create drawableBitmap");
            this.cacheDirty = false;
            this.cacheBitmap = Bitmap.createBitmap(this.context.getResources().getDisplayMetrics(), contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
            this.cacheHeight = contentHeight;
            this.cacheWidth = contentWidth;
            Canvas canvas = new Canvas(this.cacheBitmap);
            this.cacheCanvas = canvas;
            ReflectionUtils.setCanvasNightMode(canvas, 0);
        }
        // Clears the reused bitmap to transparent so that labels from the previous draw do not
        // remain.
        this.cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        float width = this.contentWidth;
        // The rows below are laid out with the row height held before the updateItemHeight call
        // that follows; the indicator drawing reads the field after that call.
        float itemHeight = this.itemHeight;
        updateItemHeight();
        int contentCenterX = contentWidth / 2;
        if (this.hoverActive) {
            drawActiveAndHover(contentCenterX, this.cacheCanvas);
        } else {
            drawActiveIndicator(contentCenterX, this.cacheCanvas);
        }
        int contentTop = (int) (this.contentOffset + getPaddingTop());
        int index = 0;
        for (Bitmap header : this.headers) {
            Rect imageSrc = new Rect(0, 0, header.getWidth(), header.getHeight());
            float left = 0.0f;
            // Images narrower than the content are centred; wider ones start at 0. The destination
            // rect always ends at the content width and is one row high, so the bitmap is scaled
            // into it.
            if (width > header.getWidth()) {
                left = (width - header.getWidth()) / 2.0f;
            }
            float top = (index * itemHeight) + contentTop;
            Rect imageRec = new Rect((int) left, (int) top, (int) width, (int) (top + itemHeight));
            this.cacheCanvas.drawBitmap(header, imageSrc, imageRec, this.textPaint);
            index++;
        }
        int alphabetSize = this.alphabet.size();
        for (int alphabetIndex = 0; alphabetIndex < alphabetSize; alphabetIndex++) {
            IndexItem item = this.alphabet.get(alphabetIndex);
            // A null item or empty text draws as an empty string, which keeps the row count and
            // spacing intact.
            String alphabetString = item == null ? "" : !TextUtils.isEmpty(item.getText()) ? item.getText() : "";
            float buttonLeft = width > this.textPaint.measureText(alphabetString) ? (width - this.textPaint.measureText(alphabetString)) / 2.0f : 0.0f;
            // This baseline centres the text box in its row: at index 0, with 48 px rows, 36 px
            // text and a descent of 8, it is 6 + 36 - 8 = 34 px. A "." label is raised by a
            // quarter of the text height, here to 25 px.
            float textBottom = ((index * itemHeight) + ((itemHeight - this.textHeight) / 2.0f) + this.textHeight) - Math.abs(fontMetrics.descent);
            if (".".equals(alphabetString)) {
                textBottom = (((index * itemHeight) + ((itemHeight - this.textHeight) / 2.0f) + this.textHeight) - Math.abs(fontMetrics.descent)) - (this.textHeight / 4.0f);
            }
            this.cacheCanvas.drawText(alphabetString, buttonLeft, contentTop + textBottom, textPaint);
            index++;
        }
        for (Bitmap footer : footers) {
            Rect imageSrc2 = new Rect(0, 0, footer.getWidth(), footer.getHeight());
            float left2 = width > ((float) footer.getWidth()) ? (width - footer.getWidth()) / 2.0f : 0.0f;
            float top2 = (index * itemHeight) + contentTop;
            Rect imageRec2 = new Rect((int) left2, (int) top2, (int) width, (int) (top2 + itemHeight));
            this.cacheCanvas.drawBitmap(footer, imageSrc2, imageRec2, textPaint);
            index++;
        }
        return this.cacheBitmap;
    }

    /**
     * Reads the display's initial density by reflection on hidden window manager APIs and turns
     * dpi into a scale by dividing by 160, so 480 dpi gives 3.0. A failure or a zero reading
     * returns 0, which makes every dp-based height zero and leaves itemHeight equal to the text
     * height.
     */
    private float getDefaultDisplayDensity() {
        try {
            Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
            Method method = clazz.getMethod("getWindowManagerService", new Class[0]);
            method.setAccessible(true);
            Object iwm = method.invoke(clazz, new Object[0]);
            Method getInitialDisplayDensity = iwm.getClass().getMethod("getInitialDisplayDensity", new Class[]{Integer.TYPE});
            getInitialDisplayDensity.setAccessible(true);
            Object disPlayDensity = getInitialDisplayDensity.invoke(iwm, new Object[]{0});
            if (((Integer) disPlayDensity).intValue() != 0) {
                return ((Integer) disPlayDensity).intValue() / 160.0f;
            }
            return 0.0f;
        } catch (Exception e) {
            LogUtils.logErrorTag("vindexbar_ex_5.0.1.3_VThumbSelector", "getDefaultDisplayDensity," + e.getMessage());
            return 0.0f;
        }
    }

    /**
     * Recomputes the vertical offset and redraws the bitmap when needed. When from is 1 the call
     * comes from onDraw, where the canvas size can differ from the measured size, so the measured
     * size is used instead; onLayout passes 2 with its own bounds.
     */
    private void layoutContent(int width, int height, int from) {
        if (from == 1) {
            int measuredHeight2 = getMeasuredHeight();
            if (measuredHeight2 > 0 && measuredHeight2 != height) {
                height = measuredHeight2;
            }
            int measuredWidth2 = getMeasuredWidth();
            if (measuredWidth2 > 0 && measuredWidth2 != width) {
                width = measuredWidth2;
            }
        }
        int availableWidth = (width - getPaddingLeft()) - getPaddingRight();
        int availableHeight = (height - getPaddingTop()) - getPaddingBottom();
        // Nothing is drawn while the padded area has no positive size, so needUpdate stays set
        // until the area has one.
        if (availableWidth > 0 && availableHeight > 0) {
            // A change of size forces a redraw even if no other state changed.
            if (this.lastWidth != width || this.lastHeight != height) {
                this.lastWidth = width;
                this.lastHeight = height;
                this.needUpdate = true;
            }
            if (this.needUpdate && getDisplayItemCount() > 0) {
                this.contentWidth = availableWidth;
                // Offset traced for 1000 px of available height and 10 rows of 48 px: gravity 0
                // gives 0, gravity 2 gives 520, and any other value gives 260. Content taller than
                // the area gives a negative value, which is clamped to 0, so the rows then start
                // at the top and run past the bottom.
                if (this.gravity == 0) {
                    this.contentOffset = 0.0f;
                } else if (this.gravity == 2) {
                    this.contentOffset = availableHeight - (getDisplayItemCount() * this.itemHeight);
                } else {
                    this.contentOffset = (availableHeight - (getDisplayItemCount() * this.itemHeight)) / 2.0f;
                }
                this.contentOffset = this.contentOffset > 0.0f ? this.contentOffset : 0.0f;
                setImageBitmap(drawContentBitmap(availableWidth, availableHeight));
                this.needUpdate = false;
            }
            // The hover pass redraws once more with hoverActive still set, so the hover indicator
            // is included, and then clears the flag; the next hover event has to set it again.
            if (this.hoverActive && getDisplayItemCount() > 0) {
                this.contentWidth = availableWidth;
                if (this.gravity == 0) {
                    this.contentOffset = 0.0f;
                } else if (this.gravity == 2) {
                    this.contentOffset = availableHeight - (getDisplayItemCount() * this.itemHeight);
                } else {
                    this.contentOffset = (availableHeight - (getDisplayItemCount() * this.itemHeight)) / 2.0f;
                }
                this.contentOffset = this.contentOffset > 0.0f ? this.contentOffset : 0.0f;
                setImageBitmap(drawContentBitmap(availableWidth, availableHeight));
                this.hoverActive = false;
            }
        }
    }

    /**
     * Rounded rectangle of activeWidth by activeHeight, centred on the active row.
     */
    private void drawActiveIndicator(int centerX, Canvas canvas) {
        int activeY = getActiveCenterY();
        RectF indicatorRect = new RectF(centerX - (this.activeWidth / 2.0f), activeY - (this.activeHeight / 2.0f), centerX + (this.activeWidth / 2.0f), activeY + (this.activeHeight / 2.0f));
        canvas.drawRoundRect(indicatorRect, this.activeRadius, this.activeRadius, this.activePaint);
    }

    /**
     * Draws the same rectangle as drawActiveIndicator, then a second one in the hover paint at the
     * hovered row, drawn afterwards so it sits on top.
     */
    private void drawActiveAndHover(int centerX, Canvas canvas) {
        int activeY = getActiveCenterY();
        RectF indicatorRect = new RectF(centerX - (this.activeWidth / 2.0f), activeY - (this.activeHeight / 2.0f), centerX + (this.activeWidth / 2.0f), activeY + (this.activeHeight / 2.0f));
        canvas.drawRoundRect(indicatorRect, this.activeRadius, this.activeRadius, this.activePaint);
        int hoverY = getActiveHoverCenterY();
        RectF indicatorRectHover = new RectF(centerX - (this.activeWidth / 2.0f), hoverY - (this.activeHeight / 2.0f), centerX + (this.activeWidth / 2.0f), hoverY + (this.activeHeight / 2.0f));
        canvas.drawRoundRect(indicatorRectHover, this.activeRadius, this.activeRadius, this.activeHoverPaint);
    }

    /**
     * Returns the row's position and a finer position. Outside simpled mode both are the row
     * index. In simpled mode the first is the group start from itemPositions, and the second adds
     * the slice of the group under the pointer. For row 2 starting at source index 5, with four
     * children, 48 px rows and y 120 px below contentTop, the offset in the row is 24 px and each
     * child gets 12 px, so the result is {5, 7}.
     */
    private int[] resolveTouchPosition(MotionEvent event, int index, float contentTop) {
        int[] position = {0, 0};
        if (!this.simpledMode) {
            position[0] = index;
            position[1] = index;
            return position;
        }
        float relativeY = event.getY() - contentTop;
        // Touches at or above the first row resolve to source index 0.
        if (relativeY <= 0.0f) {
            return position;
        }
        // -1000 marks a touch below the view's height, and the catch below uses it for a row with
        // no recorded position.
        if (relativeY >= getHeight()) {
            position[0] = -1000;
            position[1] = -1000;
            return position;
        }
        try {
            int itemPosition = this.itemPositions.get(index).intValue();
            position[0] = itemPosition;
            try {
                List<IndexItem> children = this.alphabet.get(index).getChildren();
                if (children != null && children.size() > 0) {
                    itemPosition += (int) ((relativeY - (this.itemHeight * index)) / (this.itemHeight / children.size()));
                }
            } catch (Exception e) {
                LogUtils.logErrorWithException("vindexbar_ex_5.0.1.3_VThumbSelector", "getSimpledModePosition ex, ex=", e);
            }
            position[1] = itemPosition;
            return position;
        } catch (Exception e2) {
            position[0] = -1000;
            position[1] = -1000;
            return position;
        }
    }

    /**
     * Falls back to defaultValue on any reflection or invocation failure, so callers always get a
     * string.
     */
    private static String getSystemProperty(String propertyName, String defaultValue) {
        try {
            if (systemPropertyGetter == null) {
                systemPropertyGetter = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            }
            return (String) systemPropertyGetter.invoke(null, propertyName, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Applies the same rule as updateItemHeight for a given mode but does not store the result;
     * onMeasure passes false to get the full-list row height while simpled mode may be active.
     */
    private float getItemHeight(boolean simpled) {
        float density = getCurrentDensity();
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        float textHeight = (int) (Math.abs(fontMetrics.leading + fontMetrics.ascent) + fontMetrics.descent);
        int rotation = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getRotation();
        float baseHeight = (rotation == 1 || rotation == 3) ? simpled ? 16.0f * density : 15.0f * density : simpled ? 16.0f * density : 18.0f * density;
        if (isCustomHeightEnabled()) {
            baseHeight = simpled ? 16.0f * density : getCustomHeight();
        }
        return Math.max(baseHeight, textHeight);
    }

    /**
     * An item is shown if it has text and is the first or last entry, one of specialLabels, or
     * special itself; null or empty items stay hidden even at the ends.
     */
    private boolean shouldShowItem(int index, int alphabetSize, IndexItem item) {
        if (item == null || TextUtils.isEmpty(item.getText())) {
            return false;
        }
        if (index == 0 || index == alphabetSize - 1) {
            return true;
        }
        if (specialLabels.contains(item.getText())) {
            return true;
        }
        return item.isSpecial();
    }

    /**
     * Counts every source item, unlike getDisplayItemCount, which counts drawn rows; the two
     * differ only in simpled mode.
     */
    private int getTotalItemCount() {
        return this.alphabetBackup.size() + this.headers.size() + this.footers.size();
    }

    /**
     * From API 31 on, a positive fontWeightAdjustment (the system bold text setting) forces weight
     * 700 and takes precedence over a typeface set through setTypeface. Otherwise the custom
     * typeface is used, or weight 400 when there is none.
     */
    private void updateTypeface() {
        Typeface typeface;
        if (Build.VERSION.SDK_INT >= 31 && getResources().getConfiguration().fontWeightAdjustment > 0) {
            typeface = FontUtils.createTypefaceForWeight(700);
        } else {
            if (this.customTypeface == null) {
                typeface = FontUtils.createTypefaceForWeight(400);
            } else {
                typeface = this.customTypeface;
            }
        }
        this.textPaint.setTypeface(typeface);
    }

    /**
     * Works like setSimpledMode, but forceApply rebuilds the rows even when the mode is unchanged;
     * onMeasure uses this when the available height changes.
     */
    private void applySimpledMode(boolean simpled, boolean forceApply) {
        if (this.alphabetBackup == null) {
            return;
        }
        if (this.simpledMode != simpled || forceApply) {
            this.simpledMode = simpled;
            updateItemHeight();
            rebuildItems(simpled);
        }
    }

    /**
     * Does nothing unless the view is VISIBLE (0), so a hidden bar does not redraw here; a later
     * size change seen by layoutContent still forces a redraw.
     */
    public void requestRefresh() {
        if (getVisibility() == 0) {
            this.needUpdate = true;
            requestLayout();
        }
    }

    /**
     * Out-of-range positions become -1 and are then ignored, so the active row changes only for a
     * valid index that differs from the current one.
     */
    protected void updateActivePosition(int position) {
        if (position >= getTotalItemCount() || position < 0) {
            position = -1;
        }
        if (this.simpledMode && !this.itemPositions.contains(position)) {
            // Snap to the start of the group that contains the position.
            int size = this.itemPositions.size();
            // Traced with itemPositions [0, 4, 5, 9]: 7 lies between 5 and 9 and snaps to 5, while
            // 12 is past the last start and snaps to 9.
            for (int i = 0; i < size; i++) {
                if (position > this.itemPositions.get(i).intValue()) {
                    if (i != size - 1) {
                        if (position < this.itemPositions.get(i + 1).intValue()) {
                            position = this.itemPositions.get(i).intValue();
                        }
                    } else {
                        position = this.itemPositions.get(i).intValue();
                    }
                }
            }
        }
        if (position >= 0 && position != this.activePosition) {
            this.activePosition = position;
            this.selectedIndex = position;
            this.needUpdate = true;
            requestLayout();
        }
    }

    @Override // android.view.View
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // With touch exploration on, hover events belong to the screen reader, so only the default
        // handling runs.
        this.talkbackEnabled = isTalkbackEnabled();
        if (this.talkbackEnabled) {
            LogUtils.logDebugTag("vindexbar_ex_5.0.1.3_VThumbSelector", "In talkback mode, custom hover events are not executed");
            return super.dispatchHoverEvent(event);
        }
        float contentTop = this.contentOffset + getPaddingTop();
        if (getDisplayItemCount() <= 0 || this.itemHeight <= 0.0f) {
            return super.dispatchHoverEvent(event);
        }
        // The row is clamped to the range 0 to count-1, so a pointer above or below the rows
        // hovers the nearest end row.
        int index = (int) ((event.getY() - contentTop) / this.itemHeight);
        int index2 = index < 0 ? 0 : index;
        int index3 = index2 >= getDisplayItemCount() ? getDisplayItemCount() - 1 : index2;
        int[] position = resolveTouchPosition(event, index3, contentTop);
        switch (event.getAction()) {
            // 7 is ACTION_HOVER_MOVE and 9 is ACTION_HOVER_ENTER; both set the hover indicator
            // only when the position is valid and has changed, then invalidate so that onDraw
            // redraws it.
            case 7:
                if (position[0] >= 0 && position[0] != this.hoverPosition) {
                    this.hoverActive = true;
                    invalidate();
                    this.hoverPosition = position[0];
                }
                return super.dispatchHoverEvent(event);
            case 8:
            default:
                return super.dispatchHoverEvent(event);
            case 9:
                if (position[0] >= 0 && position[0] != this.hoverPosition) {
                    this.hoverPosition = position[0];
                    this.hoverActive = true;
                    invalidate();
                }
                return super.dispatchHoverEvent(event);
            // 10 is ACTION_HOVER_EXIT; the hover indicator is dropped, and needUpdate forces a
            // redraw without it.
            case 10:
                this.needUpdate = true;
                this.hoverActive = false;
                this.hoverPosition = -1;
                invalidate();
                return super.dispatchHoverEvent(event);
        }
    }

    @Override // android.view.View
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 0 is ACTION_DOWN, where the parent is asked not to intercept so a scrolling container
        // cannot take over a drag along the bar; 1 is ACTION_UP, which hands interception back.
        int action = ev.getAction();
        if (action != 0) {
            if (action == 1) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * VThemeIconUtils.u decides which of the three callbacks runs; each callback only changes
     * paints and does not request a redraw itself.
     */
    protected void applyThemeColor() {
        VThemeIconUtils.u(getContext(), this.followColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setMyDynamicColor() {
                AbstractIndexBarView.this.applyDynamicColor();
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setMyDynamicColorNightMode() {
                AbstractIndexBarView.this.applyDynamicColorNightMode();
            }

            @Override // com.torviria.core.utils.VThemeIconUtils.ISystemColorRom14
            public void setViewDefaultColor() {
                AbstractIndexBarView.this.applyDefaultColor();
            }
        });
    }

    /**
     * With followRadius off, a radius of 1 is passed on; otherwise the value from
     * VThemeIconUtils.j is used.
     */
    protected void applyThumbRadius() {
        if (!this.followRadius) {
            setThumbRadius(1);
            return;
        }
        int themeSelectRadius = VThemeIconUtils.j();
        setThumbRadius(themeSelectRadius);
    }

    /**
     * Empty here; subclasses receive the radius chosen by applyThumbRadius.
     */
    protected void setThumbRadius(int radius) {
    }

    /**
     * Centre y of the active row. In simpled mode the row is found with indexOf in itemPositions,
     * which gives -1 for a position that is not a group start, and any row of 0 or less maps to
     * the first row. With offset plus padding of 10 and 48 px rows, row 3 gives 10 + 144 + 24 =
     * 178.
     */
    protected int getActiveCenterY() {
        int contentTop = (int) (this.contentOffset + getPaddingTop());
        int row;
        if (this.simpledMode) {
            try {
                row = this.itemPositions.indexOf(this.activePosition);
            } catch (Exception e) {
                LogUtils.logErrorTag("vindexbar_ex_5.0.1.3_VThumbSelector", e.getMessage());
                row = 0;
            }
        } else {
            row = this.activePosition;
        }
        return (int) (row <= 0 ? contentTop + (this.itemHeight / 2.0f) : contentTop + (row * this.itemHeight) + (this.itemHeight / 2.0f));
    }

    /**
     * Same computation for hoverPosition, which is -1 when nothing is hovered and then also lands
     * on the first row.
     */
    protected int getActiveHoverCenterY() {
        int contentTop = (int) (this.contentOffset + getPaddingTop());
        int row;
        if (this.simpledMode) {
            try {
                row = this.itemPositions.indexOf(this.hoverPosition);
            } catch (Exception e) {
                LogUtils.logErrorTag("vindexbar_ex_5.0.1.3_VThumbSelector", e.getMessage());
                row = 0;
            }
        } else {
            row = this.hoverPosition;
        }
        return (int) (row <= 0 ? contentTop + (this.itemHeight / 2.0f) : contentTop + (row * this.itemHeight) + (this.itemHeight / 2.0f));
    }

    /**
     * Returns the live list, so changes made by the caller affect the next draw.
     */
    public List<IndexItem> getAlphabet() {
        return this.alphabet;
    }

    public List<IndexItem> getAlphabetBackup() {
        return this.alphabetBackup;
    }

    public int getAutoSwitchHeight() {
        return this.autoSwitchHeight;
    }

    /**
     * With followSystemScaling off, the display's initial density replaces the density from the
     * resources; this can be 0, as described at getDefaultDisplayDensity.
     */
    protected float getCurrentDensity() {
        float density = this.context.getResources().getDisplayMetrics().density;
        if (!this.followSystemScaling) {
            density = getDefaultDisplayDensity();
            LogUtils.logInfoTag("vindexbar_ex_5.0.1.3_VThumbSelector", "default density = " + density);
        }
        return density;
    }

    public float getCustomHeight() {
        return this.customHeight;
    }

    /**
     * Height needed to show the rows at the current row height plus padding; in simpled mode only
     * the folded rows are counted.
     */
    public float getDrawHeight() {
        float height = (this.itemHeight * getTotalItemCount()) + getPaddingTop() + getPaddingBottom();
        if (this.simpledMode) {
            return (this.itemHeight * getDisplayItemCount()) + getPaddingTop() + getPaddingBottom();
        }
        return height;
    }

    public List<Bitmap> getFooter() {
        return this.footers;
    }

    public List<Bitmap> getHeader() {
        return this.headers;
    }

    public int getTextColor() {
        return this.textPaint.getColor();
    }

    public float getTextSize() {
        return this.textPaint.getTextSize();
    }

    /**
     * Returns VThemeIconUtils.a(originalColor) when autoAdaptNightMode is on and
     * VThemeIconUtils.r(ctx) holds; otherwise the colour is returned unchanged.
     */
    protected int resolveColor(Context ctx, int originalColor) {
        return (this.autoAdaptNightMode && VThemeIconUtils.r(ctx)) ? VThemeIconUtils.a(originalColor) : originalColor;
    }

    public boolean isCustomHeightEnabled() {
        return this.useCustomHeight;
    }

    @Override // android.view.View
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTypeface();
        // Any configuration change can alter font weight, so the typeface is rebuilt; only an
        // orientation change also drops the cached bitmap, because the base row height depends on
        // rotation.
        if (this.lastOrientation != newConfig.orientation) {
            this.cacheDirty = true;
            this.needUpdate = true;
            invalidate();
            this.lastOrientation = newConfig.orientation;
        }
        applyThemeColor();
        applyThumbRadius();
    }

    @Override // android.widget.ImageView, android.view.View
    protected void onDraw(Canvas canvas) {
        ReflectionUtils.setCanvasNightMode(canvas, 0);
        super.onDraw(canvas);
        // The current bitmap is drawn first; layoutContent then uses the canvas size to decide
        // whether a new one is needed, which is how an invalidate after touch or hover leads to a
        // redraw.
        layoutContent(canvas.getWidth(), canvas.getHeight(), 1);
    }

    @Override // android.view.View
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        String temp;
        super.onInitializeAccessibilityNodeInfo(info);
        List<IndexItem> list = this.alphabetBackup;
        if (list != null && list.size() > 0) {
            // selectedIndex is clamped into the backup list and written back, so the next scroll
            // action starts from a valid index.
            this.selectedIndex = Math.max(this.selectedIndex, 0);
            int i = this.selectedIndex;
            this.selectedIndex = i >= this.alphabetBackup.size() ? this.alphabetBackup.size() - 1 : i;
            temp = this.alphabetBackup.get(this.selectedIndex).getText();
        } else {
            temp = "";
        }
        info.setContentDescription(temp);
        info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", TextUtils.isEmpty(this.customRoleDescription) ? getResources().getString(IndexBarStrings.ROLE_DESCRIPTION) : this.customRoleDescription);
        info.setScrollable(true);
        // Reporting the SeekBar class along with both scroll actions lets accessibility services
        // treat the bar as an adjustable control.
        info.setClassName(SeekBar.class.getName());
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
    }

    @Override // android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutContent(right - left, bottom - top, 2);
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float measureWidth;
        float measureHeight;
        // This first call supplies the measured size from the specs; the sizes decided below are
        // applied by the final call with EXACTLY specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        float measureWidth2 = getMeasuredWidth();
        float measureHeight2 = getMeasuredHeight();
        updateItemHeight();
        float interceptionHeight = getItemHeight(false);
        // With auto switch on, a zero height leaves simpled mode. A height below autoSwitchHeight,
        // or below what all rows need at full row height, enters simpled mode and rebuilds when
        // the height changed. Any other height gives normal mode. For example, 26 items at 54 px
        // need 1404 px plus padding, so a 1200 px bar folds.
        if (this.autoSwitchEnabled) {
            if (measureHeight2 <= 0.0f) {
                this.simpledModeHeight = 0.0f;
                setSimpledMode(false);
            } else if (this.autoSwitchHeight > 0 && measureHeight2 < this.autoSwitchHeight) {
                float oldHeight = this.simpledModeHeight;
                this.simpledModeHeight = measureHeight2;
                applySimpledMode(true, measureHeight2 != oldHeight);
            } else if (measureHeight2 < (interceptionHeight * getTotalItemCount()) + getPaddingTop() + getPaddingBottom()) {
                float oldHeight2 = this.simpledModeHeight;
                this.simpledModeHeight = measureHeight2;
                applySimpledMode(true, measureHeight2 != oldHeight2);
            } else {
                this.simpledModeHeight = 0.0f;
                setSimpledMode(false);
            }
        } else {
            // Without auto switch the bar stays in normal mode, and the height is raised to fit
            // every row, which can exceed the height the parent offered.
            this.simpledModeHeight = 0.0f;
            setSimpledMode(false);
            if (measureHeight2 < (getTotalItemCount() * interceptionHeight) + getPaddingTop() + getPaddingBottom()) {
                measureHeight2 = (interceptionHeight * getTotalItemCount()) + getPaddingTop() + getPaddingBottom();
            }
        }
        // 1073741824 is MeasureSpec.EXACTLY. Otherwise the width is the widest label or
        // activeWidth, whichever is larger, plus horizontal padding, and never less than the width
        // already measured.
        if (widthMode != 1073741824) {
            int measureWidth3 = 0;
            for (IndexItem item : this.alphabet) {
                String alphabetString = "";
                if (item != null && !TextUtils.isEmpty(item.getText())) {
                    alphabetString = item.getText();
                }
                if (measureWidth3 < ((int) this.textPaint.measureText(alphabetString))) {
                    measureWidth3 = (int) this.textPaint.measureText(alphabetString);
                }
            }
            if (measureWidth3 < this.activeWidth) {
                measureWidth3 = (int) this.activeWidth;
            }
            float measureWidth4 = measureWidth3 + getPaddingLeft() + getPaddingRight();
            if (measureWidth4 > measureWidth2) {
                measureWidth = measureWidth4;
            } else {
                measureWidth = measureWidth2;
            }
        } else {
            measureWidth = measureWidth2;
        }
        // A height is computed only when the spec is not exact and the measured height is zero; it
        // is then all rows plus padding, clamped to getMaxHeight and getMinimumHeight.
        if (heightMode == 1073741824 || measureHeight2 != 0.0f) {
            measureHeight = measureHeight2;
        } else {
            int measureHeight3 = (int) ((this.itemHeight * getTotalItemCount()) + getPaddingTop() + getPaddingBottom());
            if (measureHeight3 > getMaxHeight()) {
                measureHeight3 = getMaxHeight();
            } else if (measureHeight3 < getMinimumHeight()) {
                measureHeight3 = getMinimumHeight();
            }
            measureHeight = measureHeight3;
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec((int) measureWidth, 1073741824), View.MeasureSpec.makeMeasureSpec((int) measureHeight, 1073741824));
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        // A press outside the rows returns false, so the view does not take the gesture and does
        // not receive its later events.
        if (event.getAction() == 0) {
            float contentTop = this.contentOffset + getPaddingTop();
            if (event.getY() < contentTop || event.getY() > contentTop + ((getDisplayItemCount() - 1) * this.itemHeight) + this.itemHeight) {
                return false;
            }
        }
        float contentTop2 = this.contentOffset + getPaddingTop();
        if (getDisplayItemCount() > 0 && this.itemHeight > 0.0f) {
            int index = (int) ((event.getY() - contentTop2) / this.itemHeight);
            int index2 = index < 0 ? 0 : index;
            if (index2 >= getDisplayItemCount()) {
                index2 = getDisplayItemCount() - 1;
            }
            // Centre y of the touched row, passed on to onTouchPositionChanged for subclasses.
            float indicatorY = index2 <= 0 ? (this.itemHeight / 2.0f) + contentTop2 : (index2 * this.itemHeight) + contentTop2 + (this.itemHeight / 2.0f);
            int[] position = resolveTouchPosition(event, index2, contentTop2);
            int normalPosition = position[0];
            int simpledPosition = position[1];
            this.lastTouchY = event.getY();
            // Events that resolve to -1000 are not handled, and a press must resolve to a valid
            // index; the subclass hook below still runs for every event.
            if (normalPosition != -1000 && (normalPosition >= 0 || event.getAction() != 0)) {
                switch (event.getAction()) {
                    case 0:
                        // The setting defaults to 1, so haptics are on when it is missing; it is
                        // read once per press and used for the rest of the drag.
                        int hapticFeedback = Settings.System.getInt(this.context.getContentResolver(), "haptic_feedback_enabled", 1);
                        this.hapticEnabled = hapticFeedback != 0;
                        if (lraSupported && this.hapticEnabled) {
                            vibrateLra();
                        }
                        SlideListener slideListener = this.slideListener;
                        if (slideListener != null) {
                            slideListener.onSlideStart(this, simpledPosition);
                        }
                        if (normalPosition >= 0 && normalPosition != this.activePosition) {
                            this.activePosition = normalPosition;
                            this.selectedIndex = simpledPosition;
                            this.needUpdate = true;
                            invalidate();
                            break;
                        }
                        break;
                    // 1 is ACTION_UP and 3 is ACTION_CANCEL; both clear isTouching so that outside
                    // position updates apply again.
                    case 1:
                    case 3:
                        this.isTouching = false;
                        this.needUpdate = true;
                        invalidate();
                        SlideListener slideListener2 = this.slideListener;
                        if (slideListener2 != null) {
                            slideListener2.onSlideEnd(this);
                            break;
                        }
                        break;
                    // 2 is ACTION_MOVE. The stored positions and the announcement change only when
                    // a listener is set; without one, a move only requests a redraw.
                    case 2:
                        this.isTouching = true;
                        if (normalPosition >= 0 && normalPosition != this.activePosition) {
                            this.needUpdate = true;
                            invalidate();
                        }
                        boolean positionChanged = (normalPosition >= 0 && normalPosition != this.activePosition) || (simpledPosition >= 0 && simpledPosition != this.selectedIndex);
                        if (this.slideListener != null && positionChanged) {
                            // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO; the label is spoken only when
                            // the view is not excluded and touch exploration is on.
                            if (getImportantForAccessibility() != 2 && isTalkbackEnabled()) {
                                notifyItemSelected(simpledPosition);
                            }
                            this.slideListener.onSlideChanged(this, simpledPosition);
                            this.activePosition = normalPosition;
                            this.selectedIndex = simpledPosition;
                            if (lraSupported && this.hapticEnabled) {
                                vibrateLra();
                                break;
                            }
                        }
                        break;
                    default:
                        if (LogUtils.debugEnabled) {
                            LogUtils.logInfoTag("vindexbar_ex_5.0.1.3_VThumbSelector", "event.getAction() nothing");
                            break;
                        }
                        break;
                }
            }
            onTouchPositionChanged(event, normalPosition, simpledPosition, indicatorY);
        }
        // Every event after an accepted press is consumed, including those that resolve to no
        // item.
        return true;
    }

    /**
     * Called for each handled touch with the row position, the finer simpled position and the
     * row's centre y; empty here.
     */
    protected void onTouchPositionChanged(MotionEvent event, int position, int selectedIndex, float indicatorY) {
    }

    @Override // android.view.View
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (!isEnabled()) {
            return false;
        }
        // 8192 is ACTION_SCROLL_BACKWARD, which here steps selectedIndex one item toward the end
        // of alphabetBackup; 4096, ACTION_SCROLL_FORWARD, steps it toward the start. Both return
        // true even at the ends, where nothing changes.
        if (action == 8192) {
            if (this.selectedIndex < this.alphabetBackup.size() - 1) {
                int selectedIndexTemp = this.selectedIndex + 1;
                if (LogUtils.debugEnabled) {
                    LogUtils.logDebugTag("vindexbar_ex_5.0.1.3_VThumbSelector", "ACTION_SCROLL_BACKWARD");
                }
                // setActivePostion is ignored during a drag, but the announcement and the listener
                // still receive the new index.
                setActivePostion(selectedIndexTemp);
                notifyItemSelected(selectedIndexTemp);
                this.selectedIndex = selectedIndexTemp;
            }
            return true;
        } else if (action != 4096) {
            return super.performAccessibilityAction(action, arguments);
        } else {
            if (this.selectedIndex > 0) {
                int selectedIndex = this.selectedIndex - 1;
                if (LogUtils.debugEnabled) {
                    LogUtils.logDebugTag("vindexbar_ex_5.0.1.3_VThumbSelector", "ACTION_SCROLL_FORWARD");
                }
                setActivePostion(selectedIndex);
                notifyItemSelected(selectedIndex);
                this.selectedIndex = selectedIndex;
            }
            return true;
        }
    }

    boolean isTalkbackEnabled() {
        AccessibilityManager am = (AccessibilityManager) this.context.getSystemService("accessibility");
        // True only when accessibility is enabled and touch exploration, which screen readers use,
        // is active.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    public void setActiveColor(int color) {
        this.activeColor = color;
        this.activePaint.setColor(color);
        requestRefresh();
    }

    public void setActiveHeight(int height) {
        this.activeHeight = height;
        requestRefresh();
    }

    public void setActivePostion(int position) {
        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag("vindexbar_ex_5.0.1.3_VThumbSelector", "setActivePostion=" + position + ", isTouching=" + this.isTouching);
        }
        // During a drag the touch decides the active item, so calls from outside are dropped
        // rather than queued.
        if (this.isTouching) {
            return;
        }
        updateActivePosition(position);
    }

    public void setActiveRadius(int radius) {
        this.activeRadius = radius;
        requestRefresh();
    }

    public void setActiveWidth(int width) {
        this.activeWidth = width;
        requestRefresh();
    }

    /**
     * Wraps each string in a new item, sets its shown flag as shouldShowItem decides, and fills
     * both lists with the same objects. simpledMode is reset without a rebuild, so the next
     * onMeasure with auto switch sees a mode change and folds the new list if needed.
     */
    public void setAlphabet(List<String> alphabetBackup) {
        this.alphabet.clear();
        this.alphabetBackup.clear();
        if (alphabetBackup != null) {
            int alphabetSize = alphabetBackup.size();
            for (int i = 0; i < alphabetSize; i++) {
                IndexItem item = new IndexItem(alphabetBackup.get(i), false);
                item.setShown(shouldShowItem(i, alphabetSize, item));
                this.alphabet.add(item);
                this.alphabetBackup.add(item);
            }
        }
        this.simpledMode = false;
        requestRefresh();
    }

    /**
     * Works like setAlphabet but keeps the caller's item objects, whose shown flags are
     * overwritten here and in later rebuilds.
     */
    public void setAlphabetContent(List<IndexItem> alphabetBackup) {
        this.alphabet.clear();
        this.alphabetBackup.clear();
        if (alphabetBackup != null) {
            int alphabetSize = alphabetBackup.size();
            for (int i = 0; i < alphabetSize; i++) {
                IndexItem item = alphabetBackup.get(i);
                item.setShown(shouldShowItem(i, alphabetSize, item));
                this.alphabet.add(item);
                this.alphabetBackup.add(item);
            }
        }
        this.simpledMode = false;
        requestRefresh();
    }

    public void setAutoAdaptNightMode(boolean enabled) {
        this.autoAdaptNightMode = enabled;
    }

    public void setAutoSwitchHeight(int targetHeight) {
        // Takes effect at the next measure; no layout is requested here.
        this.autoSwitchHeight = targetHeight;
    }

    public void setCusRolDes(String cusRolDes) {
        this.customRoleDescription = cusRolDes;
    }

    public void setEnableAutoSwitchMode(boolean enable) {
        // Read only in onMeasure, so the mode decision waits for the next measure pass.
        this.autoSwitchEnabled = enable;
    }

    public void setFollowColor(boolean followColor) {
        this.followColor = followColor;
        applyThemeColor();
    }

    public void setFollowRadius(boolean followRadius) {
        this.followRadius = followRadius;
        applyThumbRadius();
    }

    public void setFollowSystemScaling(boolean followSystemScaling) {
        // Read only by getCurrentDensity, so it affects sizes computed after this call, not those
        // already stored.
        this.followSystemScaling = followSystemScaling;
    }

    public void setGravity(int gravity) {
        // Changes only contentOffset, which is recomputed at the next layoutContent that sees
        // needUpdate.
        this.gravity = gravity;
        if (getVisibility() == 0) {
            this.needUpdate = true;
            requestLayout();
        }
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setSimpledMode(boolean enabled) {
        if (this.alphabetBackup == null) {
            return;
        }
        // Rebuilds the rows only when the mode actually changes; applySimpledMode is the path that
        // rebuilds for a new height.
        if (this.simpledMode != enabled) {
            this.simpledMode = enabled;
            updateItemHeight();
            rebuildItems(enabled);
        }
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        this.textPaint.setColor(color);
        requestRefresh();
    }

    public void setTextSize(float textSize) {
        this.textPaint.setTextSize(textSize);
        // Row height depends on the text size, so it is recomputed before the redraw.
        updateItemHeight();
        requestRefresh();
    }

    public void setToastBgColor(int bgColor) {
        // Only stores the colour for subclasses and reapplies the theme colours.
        this.toastBgColor = bgColor;
        this.toastBgColorSet = true;
        applyThemeColor();
    }

    public void setTypeface(Typeface typeface) {
        // On the next configuration change, a positive system font weight adjustment still
        // replaces this typeface; see updateTypeface.
        this.customTypeface = typeface;
        this.textPaint.setTypeface(typeface);
        updateItemHeight();
        requestRefresh();
    }

    protected void applyDynamicColor() {
        // Label and indicator colours from VThemeIconUtils.g; the paints change but no redraw is
        // requested.
        int fontColor = VThemeIconUtils.g(this.context, VThemeIconUtils.A, VThemeIconUtils.J);
        int activeColor2 = VThemeIconUtils.g(this.context, VThemeIconUtils.A, VThemeIconUtils.L);
        this.textPaint.setColor(fontColor);
        this.activePaint.setColor(activeColor2);
    }

    protected void applyDynamicColorNightMode() {
        int fontColor = VThemeIconUtils.g(this.context, VThemeIconUtils.A, VThemeIconUtils.J);
        int activeColor2 = VThemeIconUtils.g(this.context, VThemeIconUtils.A, VThemeIconUtils.E);
        this.textPaint.setColor(fontColor);
        this.activePaint.setColor(activeColor2);
    }

    protected void applyDefaultColor() {
        // Restores the colours read from attributes, or those from the latest setTextColor and
        // setActiveColor calls.
        this.textPaint.setColor(this.textColor);
        this.activePaint.setColor(this.activeColor);
    }

    protected void applyRoundOutline(View view, final float cornerRadius) {
        // Clips the given view to a rounded rectangle that follows its size each time the outline
        // is queried; null views are ignored.
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override // android.view.ViewOutlineProvider
            public void getOutline(View view2, Outline outline) {
                outline.setRoundRect(0, 0, view2.getWidth(), view2.getHeight(), cornerRadius);
            }
        });
        view.setClipToOutline(true);
    }

    protected int getDisplayItemCount() {
        // Rows the bar draws: the folded rows in simpled mode, plus headers and footers.
        return this.alphabet.size() + this.headers.size() + this.footers.size();
    }
}
