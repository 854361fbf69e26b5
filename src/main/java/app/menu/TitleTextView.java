/*
 * Plain TextView subclass that adds only a context-only constructor.
 */
package app.menu;

import android.content.Context;
import android.widget.TextView;

public class TitleTextView extends TextView {
    public TitleTextView(Context context) {
        super(context);
    }
}
