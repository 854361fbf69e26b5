package com.torviria.resmap.attr;

import android.view.View;
import android.widget.TextView;

import com.vivo.calculator.R;

/**
 * Keeps the theme values of a view in one record, stored on the view itself.
 */
public abstract class ParserUtil {

    /**
     * Returns the record already tagged on the view, else creates and tags one, so repeated calls
     * give the same object.
     */
    public static BaseViewAttr getOrCreateViewAttr(View view) {
        Object attr = view.getTag(R.id.resmap_view_attr);
        if (attr instanceof BaseViewAttr) {
            return (BaseViewAttr) attr;
        }
        // Text views get a TextViewAttr; every other view gets the plain record.
        BaseViewAttr created = view instanceof TextView ? new TextViewAttr((TextView) view) : new BaseViewAttr(view);
        view.setTag(R.id.resmap_view_attr, created);
        return created;
    }

    /**
     * Pads the view by four dimension resources (start, top, end, bottom).
     */
    public static void setViewPadding(View view, int startId, int topId, int endId, int bottomId) {
        android.content.res.Resources res = view.getResources();
        // Relative padding, so start and end swap sides in right-to-left layouts.
        view.setPaddingRelative(res.getDimensionPixelSize(startId), res.getDimensionPixelSize(topId),
                res.getDimensionPixelSize(endId), res.getDimensionPixelSize(bottomId));
    }
}
