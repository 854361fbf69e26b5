package widget;

import com.vivo.calculator.R;

/** Layout of VBlankView's content. */
public abstract class LayoutIds {
    /**
     * A layout resource id for LayoutInflater; the ViewIds are looked up inside it.
     */
    public static final int blankView = R.layout.blank_view;
}
