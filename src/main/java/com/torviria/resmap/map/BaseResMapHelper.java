package com.torviria.resmap.map;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.display.util.ResourceUtils;

import java.util.HashSet;
import java.util.Set;

import app.display.util.LogUtils;

/**
 * Resolves a resource id to a same-type variant whose entry name comes from getTargetResName,
 * caching both hits and misses so each id is looked up by name at most once until the cache is
 * cleared.
 */
public abstract class BaseResMapHelper implements MapInterface{
    private static final String TAG = "BaseResMap";
    private final SparseIntArray targetResMap = new SparseIntArray();
    private final Set<Integer> noTargetResMap = new HashSet<>();
    protected boolean enableMap() {
        return true;
    }

    @Override
    public final int getMapId(Resources resources, int resId) {
        if(!enableMap() || !ResourceUtils.isValidResId(resId)) {
            return resId;
        }
        // Known misses short-circuit before the id-to-name lookups, which are the expensive part.
        if(noTargetResMap.contains(resId)) {
            return resId;
        }
        int targetResId = targetResMap.get(resId);
        // Zero means "not cached" in SparseIntArray, which works because a real resource id is
        // never 0.
        if(targetResId != 0) {
            return targetResId;
        }

        String resourceEntryName = resources.getResourceEntryName(resId);
        String target = getTargetResName(resourceEntryName);
        if(TextUtils.isEmpty(target)) {
            noTargetResMap.add(resId);
            return resId;
        }

        // The variant is searched in the same type and package as the source, so a drawable never
        // maps to a color of the same name.
        targetResId = resources.getIdentifier(target, resources.getResourceTypeName(resId), resources.getResourcePackageName(resId));
        if(targetResId != 0) {
            targetResMap.put(resId, targetResId);
        } else {
            noTargetResMap.add(resId);
            targetResId = resId;
        }
        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag(TAG, "getMapId(), resName:" + resourceEntryName + ", target:" + target + ",  find?:" + (targetResId != resId));
        }
        return targetResId;
    }

    protected abstract String getTargetResName(String srcResName);

    /** Forgets the cached hits and misses, so each id is looked up again by its new target name. */
    protected final void clearMapCache() {
        targetResMap.clear();
        noTargetResMap.clear();
    }

}
