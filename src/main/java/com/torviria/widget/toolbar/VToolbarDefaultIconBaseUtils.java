package com.torviria.widget.toolbar;

import java.util.LinkedHashMap;
import java.util.Map;

/** The table of built-in icons, keyed by menu id and rom version. */
public class VToolbarDefaultIconBaseUtils {
    protected final Map<String, VToolbarDefaultIconInfo> defaultIconMaps = new LinkedHashMap<>();

    protected void putDefaultIconInfos(int id, float romVersion, int drawableResId) {
        // The key joins id and rom version, e.g. 5 and 14.0 give "5_14.0". Putting the same pair
        // again replaces the entry, and the map keeps insertion order.
        defaultIconMaps.put(id + "_" + romVersion, new VToolbarDefaultIconInfo(id, romVersion, drawableResId));
    }
}
