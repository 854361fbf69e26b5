/*
 * Maps a resource whose entry name ends in a ROM version suffix to the neighbouring version that
 * best fits the current ROM. Int resources use forms such as "_rom12_0" and styles use ".Rom12_0";
 * when ReflectionUtils.isOverSeas() is true, "_vos" and ".Vos" are used instead. getMapId extracts
 * the suffix and compares it with the suffix built from the ROM version. getTarget then walks
 * adjacent resource ids up or down while their names keep the same prefix. Hits and misses are
 * cached per instance. There are two singletons, one built from the merged ROM version and one
 * from the real version.
 */
package com.torviria.resmap.map;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;

import app.display.util.ResourceUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.display.util.LogUtils;
import app.display.util.ReflectionUtils;
import app.display.util.RomVersionUtils;

public class RomVersionResMap implements MapInterface {
    private static final String TAG = "vresmap_ex_4.2.0.4";
    //int resource
    private final static String romPatternStr = ReflectionUtils.isOverSeas() ? "_vos\\d{1}(_\\d)?$" : "_rom\\d{2}(_\\d)?$";//_rom11$   _rom12_0$
    private final static Pattern romPattern = Pattern.compile(romPatternStr);
    //style resource
    private final static String styleRomPatternStr = ReflectionUtils.isOverSeas() ? "\\.Vos\\d{1}(_\\d)?$" : "\\.Rom\\d{2}(_\\d)?$";//.Rom11$   .Rom12_0$
    private final static Pattern styleRomPattern = Pattern.compile(styleRomPatternStr);
    // instance built from the merged ROM version
    private static volatile RomVersionResMap INSTANCE_MERGED = null;
    // instance built from the real ROM version
    private static volatile RomVersionResMap INSTANCE = null;
    private final SparseIntArray targetResMap = new SparseIntArray();
    private final Set<Integer> noTargetResMap = new HashSet<>();
    //int resource
    private final String targetSuffix;
    //style resource
    private final String styleTargetSuffix;

    /**
     * The version is formatted with one decimal place and English symbols, so the separator is
     * '.', which is then replaced by '_'. For example, 12.0 gives "12.0", which becomes "_rom12_0"
     * and ".Rom12_0".
     */
    public RomVersionResMap(float romVer) {
        Locale locale = Locale.ENGLISH;
        //create a new decimal format object
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // create a new object of decimal format symbols
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(locale);
        //set symbols to decimal format
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        //format in english
        String romVerStr = decimalFormat.format(romVer);

        targetSuffix = (ReflectionUtils.isOverSeas() ? "_vos" : "_rom") + romVerStr.replace('.', '_');
        styleTargetSuffix = (ReflectionUtils.isOverSeas() ? ".Vos" : ".Rom") + romVerStr.replace('.', '_');
        LogUtils.logInfoTag(TAG, "RomVersionResMap<>(), romVer:" + targetSuffix);
    }

    /**
     * Suffixes are compared as strings. The result is true when the current suffix sorts after the
     * resource's, null when they are equal, and false when it sorts before. For example,
     * "_rom12_0" compared with "_rom12" gives true, because the longer string sorts after its own
     * prefix.
     */
    private Boolean findBigger(String srcResNameSuffix, boolean isStyle) {
        String targetSuffix = isStyle ? styleTargetSuffix : this.targetSuffix;
        int compare = targetSuffix.compareTo(srcResNameSuffix);
        if (LogUtils.debugEnabled) {
            LogUtils.logInfoTag(TAG, "findBigger(), currentSuffix:" + srcResNameSuffix + ", targetSuffix:" + targetSuffix + "  compare:" + compare);
        }
        if(compare > 0) {
            return true;
        } else if(compare == 0) {
            return null;
        }
        return false;
    }

    /**
     * 单例
     * @return  RomVersionResMap
     */
    public static RomVersionResMap get(Context context) {
        // Only the first call's context is used to read the merged version.
        if (INSTANCE_MERGED == null) {
            synchronized (RomVersionResMap.class) {
                if (INSTANCE_MERGED == null) {
                    INSTANCE_MERGED = new RomVersionResMap(RomVersionUtils.getMergedRomVersion(context));
                }
            }
        }
        return INSTANCE_MERGED;
    }

    public static RomVersionResMap getRealVer() {
        if (INSTANCE == null) {
            synchronized (RomVersionResMap.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RomVersionResMap(RomVersionUtils.getRomVersion());
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Walks from resId one id at a time and remembers each neighbour whose suffix compares in the
     * same direction as findBigger. The walk stops at an id with no entry, at a name without
     * resNamePrefix followed by a version suffix, or at a name with no suffix. A neighbour equal
     * to the current version is returned at once.
     */
    private int getTarget(Resources resources, int resId, String resNamePrefix, Boolean findBigger, boolean isStyle) {
        int target = resId;
        int step = 0;
        Pattern fullMatchPattern = isStyle ? Pattern.compile(resNamePrefix + styleRomPatternStr) : Pattern.compile(resNamePrefix + romPatternStr);
        Pattern matchSuffixPattern = isStyle ? styleRomPattern : romPattern;
        int targetNext;
        while(true) {
            // step is changed before use, so the first candidate is resId plus or minus one, never
            // resId itself.
            targetNext = findBigger ? (resId + (++step)) : (resId + (--step));
            String resName;
            try {
                resName = resources.getResourceEntryName(targetNext);
            } catch (Resources.NotFoundException e) {
                // Running past the last entry ends the walk and returns the best candidate found
                // so far.
                return target;
            }
            if(!fullMatchPattern.matcher(resName).find()) {
                return target;
            }
            Matcher matcher = matchSuffixPattern.matcher(resName);
            if(matcher.find()) {
                Boolean bigger = findBigger(matcher.group(), isStyle);
                if (LogUtils.debugEnabled) {
                    LogUtils.logInfoTag(TAG, "getTarget(), bigger:" + bigger + ", findBigger:" + findBigger + "  current:" + resName);
                }
                if(bigger == null) {
                    return targetNext;
                } else {
                    if(bigger.equals(findBigger)){
                        target = targetNext;
                    } else {
                        // Walking up returns the last version not above the current one. Walking
                        // down returns the first version below it. For example, with current
                        // "_rom12_5" and resource "_rom11_0", the walk up passes "_rom12_0" and
                        // stops at "_rom13_0", returning "_rom12_0". Starting from "_rom13_0", the
                        // walk down returns "_rom12_0" as soon as it is seen.
                        return  findBigger ? target : targetNext;
                    }
                }
            } else {
                return target;
            }
        }
    }

    @Override
    public int getMapId(Resources resources, int resId) {
        if (LogUtils.debugEnabled) {
            try {
                LogUtils.logDebugTag(TAG, "resName=" + resources.getResourceName(resId) + "resId=" + Integer.toHexString(resId));
            } catch (Exception e) {
                LogUtils.logDebugTag(TAG, "resName error=" + Integer.toHexString(resId));
            }
        }
        if(!ResourceUtils.isValidResId(resId)) {
            return resId;
        }
        if(noTargetResMap.contains(resId)) {
            return resId;
        }
        // SparseIntArray.get gives 0 for a key it does not hold, so 0 means the id has not been
        // resolved yet.
        int targetResId = targetResMap.get(resId);
        if(targetResId != 0) {
            return targetResId;
        }

        String resourceEntryName = resources.getResourceEntryName(resId);

        // Style entry names contain a dot, such as "Theme.Rom12_0", so a dot selects the style
        // pattern and style suffix.
        boolean isStyle = resourceEntryName.contains(".");
        // int resource
        Pattern matchSuffixPattern = romPattern;
        if (isStyle) {
            matchSuffixPattern = styleRomPattern;
        }
        Matcher matcher = matchSuffixPattern.matcher(resourceEntryName);

        if(!matcher.find()) {
            noTargetResMap.add(resId);
            LogUtils.logDebugTag(TAG, "getMapId(), resName:" + resourceEntryName + ", isStyle:" + isStyle + ", no match.");
            return resId;
        }
        String matchSuffix = matcher.group();
        // For example, "title_size_rom12_0" yields the suffix "_rom12_0" and the prefix
        // "title_size".
        String resNamePrefix = resourceEntryName.replace(matchSuffix, "");
        Boolean findBigger = findBigger(matchSuffix, isStyle);
        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag(TAG, "getMapId(), resName:" + resourceEntryName + ", findBigger:" + findBigger);
        }
        // A resource already named for the current version maps to itself and is cached as a miss.
        if(findBigger == null) {
            noTargetResMap.add(resId);
            return resId;
        }
        targetResId = getTarget(resources, resId, resNamePrefix, findBigger, isStyle);

        if(targetResId == resId) {
            noTargetResMap.add(resId);
        } else {
            // A neighbour of a different resource type is rejected and cached as a miss, so a
            // mapped id always keeps resId's type.
            if(Objects.equals(resources.getResourceTypeName(resId), resources.getResourceTypeName(targetResId))) {
                targetResMap.put(resId, targetResId);
            } else {
                noTargetResMap.add(resId);
                targetResId = resId;
            }
        }

        if (LogUtils.debugEnabled) {
            LogUtils.logDebugTag(TAG, "getMapId(), resName:" + resourceEntryName + ", target:" + resources.getResourceEntryName(targetResId) + ",  find?:" + (targetResId != resId));
        }
        return targetResId;
    }

}
