package H;

import android.view.View;

public abstract class f_2 {
    // Stores the owner as a tag on the view so it can be looked up from the view tree.
    public static final void a(View view, e_2 provider) {
        s1.f_2.e(view, "<this>");
        view.setTag(a_2.a, provider);
    }
}
