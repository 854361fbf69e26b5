package com.torviria.resmap.attr;

import android.view.View;
import android.widget.TextView;

import com.vivo.calculator.R;

/**
 * Keeps the theme values of a view in one record, stored on the view itself.
 */
public abstract class ParserUtil {

    public static BaseViewAttr getOrCreateViewAttr(View view) {
        Object attr = view.getTag(R.id.resmap_view_attr);
        if (attr instanceof BaseViewAttr) {
            return (BaseViewAttr) attr;
        }
        BaseViewAttr created = view instanceof TextView ? new TextViewAttr((TextView) view) : new BaseViewAttr(view);
        view.setTag(R.id.resmap_view_attr, created);
        return created;
    }
}
