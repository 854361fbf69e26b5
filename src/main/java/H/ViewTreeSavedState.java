package H;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTreeSavedState {
    // Stores the owner as a tag on the view so it can be looked up from the view tree.
    public static final void set(View view, SavedStateRegistryProvider provider) {
        // Throws when view is null, before any tag is written.
        Intrinsics.checkNotNullParameter(view, "<this>");
        // A later call replaces the stored provider; passing null clears it.
        view.setTag(ViewTreeTagIds.savedStateRegistryOwnerTag, provider);
    }
}
