/*
 * A single-entry cache for one drawable constant state: put overwrites the only entry, and get
 * returns it for a matching resource id and Resources, otherwise null.
 */
package com.torviria.widget.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ConstantStateCache {
    int resId;
    Resources resources;
    Drawable.ConstantState constantState;

    public Drawable.ConstantState get(int resId, Resources resources) {
        // Resources is compared by reference, so an equal but distinct instance misses.
        if (this.resId == resId && this.resources == resources) {
            return this.constantState;
        }
        return null;
    }

    public void put(int resId, Resources resources, Drawable.ConstantState constantState) {
        this.resId = resId;
        this.resources = resources;
        this.constantState = constantState;
    }
}
