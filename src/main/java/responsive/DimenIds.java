/*
 * Constants that alias the GridIndent declare-styleable: the attribute array and each attribute's
 * index in it.
 */
package responsive;

import com.vivo.calculator.R;

/**
 * The grid indent attributes a view may set in XML, and their indices.
 */
public abstract class DimenIds {
    /**
     * The index constants below are positions in a TypedArray obtained with this array.
     */
    public static final int[] GRID_INDENT_ATTRS = R.styleable.GridIndent;
    public static final int GRID_INDENT = R.styleable.GridIndent_gridIndent;
    public static final int CARD_STYLE = R.styleable.GridIndent_cardStyle;
    public static final int CUSTOM_DEFAULT_INDENT = R.styleable.GridIndent_customDefaultIndent;
    public static final int INDENT_TYPE = R.styleable.GridIndent_indentType;
    public static final int SPLIT_SCREEN = R.styleable.GridIndent_splitScreen;
    public static final int OFFSET = R.styleable.GridIndent_indentOffset;
    public static final int LEFT_SPLIT_SCREEN = R.styleable.GridIndent_leftSplitScreen;
    public static final int FOLD_PAGE_MARGIN = R.styleable.GridIndent_foldPageMargin;
}
