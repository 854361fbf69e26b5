/*
 * Plain holder of the settings of a blur request, read through one getter per field and carrying
 * no logic of its own. The ints and floats that start at -1 use it as an "unset" marker. The blur,
 * saturation, mix, overlay and noise values start at 0 instead, so readers cannot tell unset from
 * zero by their value.
 */
package blur;

import android.graphics.RectF;

/** Extra settings of a blur request; -1 (or null, false) leaves a setting at the material's default. */
public class BlurParams {
    private boolean customized;
    private int materialType = -1;
    private int contentType = -1;
    private int material = -1;
    private int fps = -1;
    private int forceUpdateBg = -1;
    private int clearType = -1;
    /**
     * Both materialAlpha and darkenPercent are floats that use -1 as unset, which keeps 0 free as
     * a real value.
     */
    private float materialAlpha = -1;
    /**
     * regionRadius starts at 0, not -1, so it has no unset marker of its own.
     */
    private RectF region;
    private float regionRadius;
    private int groupId = -1;
    private float darkenPercent = -1;
    /**
     * A boolean cannot carry an unset state the way the -1 fields do, so autoClipSet records
     * whether autoClipToOutline was chosen at all.
     */
    private boolean autoClipSet;
    private boolean autoClipToOutline;
    private int g2Style = -1;
    /**
     * From here on the fields start at 0 rather than -1.
     */
    private float blurRadius;
    private float saturation;
    private int mixColor;
    private float mixAlpha;
    private int mixBlendMode;
    private int overlayColor;
    private float overlayAlpha;
    private int overlayBlendMode;
    private float noiseAlpha;
    private int noiseType;
    /**
     * grayClearEnabled is a plain flag, while grayClearType keeps -1 for unset.
     */
    private boolean grayClearEnabled;
    private int grayClearType = -1;

    public boolean isCustomized() {
        return customized;
    }

    public int getMaterialType() {
        return materialType;
    }

    public int getContentType() {
        return contentType;
    }

    public int getMaterial() {
        return material;
    }

    public int getFps() {
        return fps;
    }

    public int getForceUpdateBg() {
        return forceUpdateBg;
    }

    public int getClearType() {
        return clearType;
    }

    public float getMaterialAlpha() {
        return materialAlpha;
    }

    public RectF getRegion() {
        return region;
    }

    public float getRegionRadius() {
        return regionRadius;
    }

    public int getGroupId() {
        return groupId;
    }

    public float getDarkenPercent() {
        return darkenPercent;
    }

    public boolean isAutoClipSet() {
        return autoClipSet;
    }

    public boolean isAutoClipToOutline() {
        return autoClipToOutline;
    }

    public int getG2Style() {
        return g2Style;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public float getSaturation() {
        return saturation;
    }

    public int getMixColor() {
        return mixColor;
    }

    public float getMixAlpha() {
        return mixAlpha;
    }

    public int getMixBlendMode() {
        return mixBlendMode;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public float getOverlayAlpha() {
        return overlayAlpha;
    }

    public int getOverlayBlendMode() {
        return overlayBlendMode;
    }

    public float getNoiseAlpha() {
        return noiseAlpha;
    }

    public int getNoiseType() {
        return noiseType;
    }

    public boolean isGrayClearEnabled() {
        return grayClearEnabled;
    }

    public int getGrayClearType() {
        return grayClearType;
    }
}
