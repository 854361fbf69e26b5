package app.display.util;

import android.view.View;

import tags.ViewTagKeys;

/** Marks a widget with the version of the library that drew it, for layout inspectors. */
public final class ViewVersionTagger {
    private ViewVersionTagger() {
    }

    public static void setVersionTag(View view, String version) {
        // A view holds one VERSION tag; a later call replaces it.
        view.setTag(ViewTagKeys.VERSION, version);
    }

    public static void tagVersion(View view, String version) {
        setVersionTag(view, version);
    }

    /** Tags a feature (such as "G2") as on or off. */
    public static void tagVersion(View view, boolean enabled, String feature) {
        // A view holds one FEATURE tag, so tagging a second feature replaces the first, e.g.
        // "G2:on".
        view.setTag(ViewTagKeys.FEATURE, feature + (enabled ? ":on" : ":off"));
    }
}
