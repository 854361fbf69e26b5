/*
 * Recolors vector and animated vector drawables by reaching into framework internals through
 * reflection. applyColorToVectorTargets sets fill or stroke colors on named paths, and
 * applyColorToAnimatedVector pulls out an animated drawable's inner vector and hands it to that
 * method. applyColorToAnimatefVectorTargets instead rewrites the color animators of an animated
 * drawable. Failures are logged and the drawable is returned unchanged; the loaders mutate
 * drawables so edits stay local.
 */
package app.display.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class SvgColorUtil {

    /**
     * resId is a theme style wrapped in a ContextThemeWrapper, so theme attributes inside the
     * vector resolve against it. mutate() keeps later color edits from reaching other drawables
     * that share the constant state. A non-vector resource throws ClassCastException.
     */
    public static VectorDrawable loadVectorDrawable(Context context, int resId,int svgId){
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, resId);
        Drawable drawable = context.getResources().getDrawable(svgId, contextThemeWrapper.getTheme());
        return (VectorDrawable) ((VectorDrawable) drawable).mutate();
    }

    public static AnimatedVectorDrawable loadAnimatedVectorDrawable(Context context, int resId, int svgId) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, resId);
        Drawable drawable = context.getResources().getDrawable(svgId, contextThemeWrapper.getTheme());
        return (AnimatedVectorDrawable) ((AnimatedVectorDrawable) drawable).mutate();
    }

    /**
     * hashMap maps target names to Pair(fromColor, toColor). The target-to-name map is read from
     * the private fields mAnimatedVectorState.mTargetNameMap.
     */
    public static Drawable applyColorToAnimatefVectorTargets(Drawable drawable, HashMap hashMap) {
        if(drawable instanceof AnimatedVectorDrawable){
            ArrayMap targetNameMap = null;
            try {
                AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
                Field mAnimatedVectorState = AnimatedVectorDrawable.class.getDeclaredField("mAnimatedVectorState");
                mAnimatedVectorState.setAccessible(true);
                Object vectorState = mAnimatedVectorState.get(animatedVectorDrawable);
                Field mTargetNameMap = vectorState.getClass().getDeclaredField("mTargetNameMap");
                mTargetNameMap.setAccessible(true);
                targetNameMap = (ArrayMap)mTargetNameMap.get(vectorState);
            }catch (Exception ex){
                LogUtils.logErrorTag("SvgColorUtil", "getAnimVectorDrawableAfterFillColor:" + ex.getMessage());
            }
            // If reflection failed or no colors were given, nothing changes and the drawable is
            // returned.
            if(targetNameMap != null && hashMap != null){
                // the hidden map links each target animator to its target name
                Set<Map.Entry<Object,String>> entries = targetNameMap.entrySet();
                Set<Map.Entry<Object,Object>> hashEntries = hashMap.entrySet();
                // Compares every animator entry with every color key. Each comparison has its own
                // try, so one bad entry is logged and the rest still run.
                for (Map.Entry<Object, String> entryStr : entries){
                    for (Map.Entry<Object, Object> entryHash : hashEntries){
                        try{
                            if (entryStr.getValue().equals(entryHash.getKey())){
                                // Only AnimatorSet targets are handled, and only their first child
                                // is examined.
                                if(entryStr.getKey() instanceof AnimatorSet){
                                    AnimatorSet animatorSet = (AnimatorSet)entryStr.getKey();
                                    ArrayList<Animator> childAnimations = animatorSet.getChildAnimations();
                                    if(childAnimations.size()  > 0){
                                        Animator animator = childAnimations.get(0);
                                        if(animator instanceof ObjectAnimator){
                                            ObjectAnimator objectAnimator = (ObjectAnimator)animator;
                                            String propertyName = objectAnimator.getPropertyName();
                                            if(propertyName.equals("fillColor") || propertyName.equals("strokeColor")){
                                                Pair<Integer, Integer> pair = (Pair)entryHash.getValue();
                                                Integer value = pair.first;
                                                Integer value1 = pair.second;
                                                // The new int values are interpolated with
                                                // ArgbEvaluator so each channel blends. For example,
                                                // Pair(0xFF000000, 0xFFFFFFFF) fades black to white.
                                                // A map value that is not a Pair throws
                                                // ClassCastException, which is caught.
                                                PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofInt(propertyName, value.intValue(), value1.intValue());
                                                propertyValuesHolder.setEvaluator(new ArgbEvaluator());
                                                objectAnimator.setValues(propertyValuesHolder);
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception ex){
                            LogUtils.logErrorTag("SvgColorUtil", "getAnimVectorDrawableAfterFillColor:" + ex.getMessage());
                        }
                    }
                }
            }
        }else{
            LogUtils.logErrorTag("SvgColorUtil", "not AnimatedVectorDrawable");
        }
        return drawable;
    }

    /**
     * i is the colorType passed on to applyColorToVectorTargets. When the type check passes, the
     * result is the inner VectorDrawable taken from mAnimatedVectorState.mVectorDrawable, not the
     * animated drawable given. If reflection fails, null is passed on.
     */
    public static Drawable applyColorToAnimatedVector(Drawable drawable, HashMap<String, Integer> hashMap, int i) {
        if (!ViewCompatHelper.isAnimatedVector(drawable)) {
            LogUtils.logErrorTag("SvgColorUtil","not AnimatedVectorDrawable");
            return drawable;
        }
        Drawable drawable2 = null;
        try {
            Drawable mVectorDrawable = (Drawable) ReflectionUtils.getFieldValue(ReflectionUtils.getFieldValue(drawable, "mAnimatedVectorState"), "mVectorDrawable");
            drawable2 = mVectorDrawable;
        } catch (Exception e) {
            LogUtils.logErrorTag("SvgColorUtil","getAnimVectorDrawableAfterFillColor:" + e.getMessage());
        }
        return applyColorToVectorTargets(drawable2, hashMap, i);
    }

    /**
     * colorType 0 lets each target name choose between stroke and fill.
     */
    public static Drawable applyFillColorVector(Drawable drawable, HashMap<String, Integer> hashMap) {
        return applyColorToVectorTargets(drawable, hashMap,0);
    }

    public static Drawable applyFillColorAnimated(Drawable drawable, HashMap<String, Integer> hashMap) {
        return applyColorToAnimatedVector(drawable, hashMap,0);
    }

    public static Drawable applyColorToVectorTargets(Drawable drawable, HashMap<String, Integer> targetNameMap,int colorType) {
        if (!ViewCompatHelper.isVectorDrawable(drawable)) {
            LogUtils.logErrorTag("SvgColorUtil","not VctorDrawable");
            return drawable;
        }
        Object obj = null;
        Method declaredMethodOfObject = null;
        try {
            // hidden VectorDrawable method that looks up a named path or group
            declaredMethodOfObject = ReflectionUtils.findMethodOfObject(drawable, "getTargetByName", new Class[]{String.class});
            declaredMethodOfObject.setAccessible(true);
        } catch (Exception e) {
            LogUtils.logErrorTag("SvgColorUtil","getSvgAfterFillColor:" + e.getMessage());
        }
        // Without the hidden lookup method, the drawable is returned untouched.
        if (declaredMethodOfObject == null) {
            return drawable;
        }
        // colorType 1 sets stroke colors, 2 sets fill colors, otherwise the target name decides
        for (Map.Entry<String, Integer> entry : targetNameMap.entrySet()) {
            try {
                obj = declaredMethodOfObject.invoke(drawable, entry.getKey());
                if(colorType == 1){
                    ReflectionUtils.invokeMethod(obj, "setStrokeColor", new Class[]{Integer.TYPE}, new Object[]{entry.getValue()});
                }else if(colorType == 2){
                    ReflectionUtils.invokeMethod(obj, "setFillColor", new Class[]{Integer.TYPE}, new Object[]{entry.getValue()});
                }else{
                    // The check is case-sensitive: "ring_STROKE" sets the stroke, while
                    // "ring_stroke" sets the fill.
                    if (entry.getKey().contains("STROKE")) {
                        ReflectionUtils.invokeMethod(obj, "setStrokeColor", new Class[]{Integer.TYPE}, new Object[]{entry.getValue()});
                    } else {
                        ReflectionUtils.invokeMethod(obj, "setFillColor", new Class[]{Integer.TYPE}, new Object[]{entry.getValue()});
                    }
                }

            } catch (Exception e) {
                LogUtils.logErrorTag("SvgColorUtil","getSvgAfterFillColor:" + e.getMessage());
            }
        }
        return drawable;
    }
    /**
     * Builds a separate mutated copy from the constant state, so the alpha (0 to 255) leaves the
     * original untouched. A drawable whose getConstantState returns null makes this throw.
     */
    public static Drawable withAlpha(Drawable drawable, int i) {
        Drawable mutate = drawable.getConstantState().newDrawable().mutate();
        mutate.setAlpha(i);
        return mutate;
    }
}
