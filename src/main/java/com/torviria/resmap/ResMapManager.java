/*
 * Wraps a context so that lookups of colours, colour lists, dimensions, drawables and text through
 * its resources first pass the id through the ROM version map. byRomVer builds the wrapper. The
 * wrapper builds one MappedResources on its first getResources call. Each override there swaps the
 * id before the platform lookup.
 */
package com.torviria.resmap;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torviria.resmap.map.MapInterface;
import com.torviria.resmap.map.RomVersionResMap;

/**
 * Hands out contexts whose resources resolve each id to its variant for the running ROM version
 * (see RomVersionResMap), so "x_rom13_5" is read where the ROM has it and "x_rom14_0" elsewhere.
 */
public abstract class ResMapManager {

    public static Context byRomVer(Context context) {
        // A context that is already wrapped is returned as it is, so nested wrappers never map an
        // id twice.
        if (context instanceof MappedContext) {
            return context;
        }
        return new MappedContext(context, RomVersionResMap.get(context));
    }

    private static class MappedContext extends ContextWrapper {
        private final MapInterface map;
        /**
         * This is built on first use and then kept, so every later getResources call on this
         * context returns the same mapped instance.
         */
        private Resources resources;

        MappedContext(Context base, MapInterface map) {
            super(base);
            this.map = map;
        }

        @Override
        public Resources getResources() {
            if (resources == null) {
                resources = new MappedResources(super.getResources(), map);
            }
            return resources;
        }
    }

    /**
     * It shares the base resources' assets, display metrics and configuration, so a mapped id
     * resolves just as the base would resolve it.
     */
    private static class MappedResources extends Resources {
        private final MapInterface map;

        MappedResources(Resources base, MapInterface map) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            this.map = map;
        }

        /**
         * The map receives these mapped resources, not the base ones.
         */
        private int mapped(int id) {
            return map.getMapId(this, id);
        }

        @Override
        public int getColor(int id, Theme theme) {
            return super.getColor(mapped(id), theme);
        }

        @Override
        public ColorStateList getColorStateList(int id, Theme theme) {
            return super.getColorStateList(mapped(id), theme);
        }

        @Override
        public float getDimension(int id) {
            return super.getDimension(mapped(id));
        }

        @Override
        public int getDimensionPixelSize(int id) {
            return super.getDimensionPixelSize(mapped(id));
        }

        @Override
        public int getDimensionPixelOffset(int id) {
            return super.getDimensionPixelOffset(mapped(id));
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) {
            return super.getDrawable(mapped(id), theme);
        }

        @Override
        public CharSequence getText(int id) {
            return super.getText(mapped(id));
        }
    }
}
