package H;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class f_2 {
    // Stores the owner as a tag on the view so it can be looked up from the view tree.
    public static final void a(View view, e_2 provider) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(a_2.a, provider);
    }
}
