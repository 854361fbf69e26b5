package responsive;

/**
 * The column grid of a window: column count, margins and gutter in dp, over a window width in px.
 * Narrow windows get 2 columns, phones 4, wide windows 8 and the widest 12.
 */
public class GridLayout {
    private final int mWindowWidth;
    private final float mDensity;
    private int mColumnCount;
    private int mMargin;
    private int mGutter;
    private int mSpan;
    private int mMaxWidth;
    private boolean mCardStyle;

    public GridLayout(int windowWidth, float density) {
        mWindowWidth = windowWidth;
        mDensity = density;
        // Thresholds are in dp, lower bound inclusive. 1080 px at density 2.625 is about 411dp: 4
        // columns, margin 24, gutter 12. Exactly 600dp gives 8.
        float widthDp = windowWidth / density;
        if (widthDp < 320) {
            set(2, 16, 8);
        } else if (widthDp < 600) {
            set(4, 24, 12);
        } else if (widthDp < 840) {
            set(8, 30, 16);
        } else {
            set(12, 30, 24);
        }
        // The span starts at the full column count.
        mSpan = mColumnCount;
    }

    private void set(int columnCount, int margin, int gutter) {
        mColumnCount = columnCount;
        mMargin = margin;
        mGutter = gutter;
    }

    public int getWindowWidth() {
        return mWindowWidth;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }

    /**
     * The page margin in dp; a card style page is 4dp narrower, its cards carry their own padding.
     */
    public int getMargin() {
        // Card style also applies in getColumnWidth, where the smaller margin widens each column.
        return mCardStyle ? mMargin - 4 : mMargin;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    /**
     * The spacing between two columns in dp.
     */
    public int getGutter() {
        return mGutter;
    }

    public void setSpacing(int spacing) {
        mGutter = spacing;
    }

    public void setSpan(int span) {
        mSpan = span;
    }

    /**
     * The widest the grid's content may be, in dp; 0 for no limit.
     */
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setCardStyle(boolean cardStyle) {
        mCardStyle = cardStyle;
    }

    /**
     * The width in px of one column of a window windowWidth px wide.
     */
    public int getColumnWidth(int windowWidth) {
        // The width used is the argument, not mWindowWidth; maxWidth caps it after conversion from
        // dp to px.
        int width = windowWidth;
        if (mMaxWidth > 0) {
            width = Math.min(width, Math.round(mMaxWidth * mDensity));
        }
        // With 1080 px, 4 columns, margin 24, gutter 12 and density 2.625: 1080 − 126 − 94.5 =
        // 859.5, and /4 gives 215 px. A negative result is clamped to 0.
        float content = width - 2 * getMargin() * mDensity - (mColumnCount - 1) * mGutter * mDensity;
        return Math.max(0, Math.round(content / mColumnCount));
    }

    @Override
    public String toString() {
        return "GridLayout{columns=" + mColumnCount + ", margin=" + getMargin() + ", gutter=" + mGutter
                + ", span=" + mSpan + ", maxWidth=" + mMaxWidth + ", windowWidth=" + mWindowWidth + "}";
    }
}
