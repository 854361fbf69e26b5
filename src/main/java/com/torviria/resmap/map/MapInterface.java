package com.torviria.resmap.map;

import android.content.res.Resources;

/**
 * Maps a resource id to the id of the variant that fits the running device or ROM.
 */
public interface MapInterface {
    /**
     * Called with the MappedResources doing the lookup; the id returned is the one it resolves.
     */
    int getMapId(Resources resources, int resId);
}
