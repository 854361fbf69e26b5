/*
 * Reads drawable attributes from a TypedArray only when the XML parser shows the attribute in the
 * android namespace, so an absent attribute yields the caller's default without touching the
 * array. Every getter goes through hasAttribute first, and obtainAttributes builds the TypedArray
 * they read, themed when a theme is given.
 */
package com.torviria.widget.drawable;

import androidx.core.content.res.ComplexColorAccess;
import androidx.core.content.res.ComplexColorCompat;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

import androidx.core.content.res.ColorStateListInflaterCompat;

public abstract class TypedArrayUtils {
    public static boolean getBoolean(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index, boolean defaultValue) {
        return !hasAttribute(xmlPullParser, attrName) ? defaultValue : typedArray.getBoolean(index, defaultValue);
    }

    public static int getColor(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index, int defaultValue) {
        return !hasAttribute(xmlPullParser, attrName) ? defaultValue : typedArray.getColor(index, defaultValue);
    }

    public static ColorStateList getColorStateList(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme, String attrName, int index) {
        if (hasAttribute(xmlPullParser, attrName)) {
            TypedValue typedValue = new TypedValue();
            typedArray.getValue(index, typedValue);
            // Type 2 is TypedValue.TYPE_ATTRIBUTE, a theme attribute reference the array could not
            // resolve, so there is no color to return.
            if (typedValue.type == 2) {
                throw new UnsupportedOperationException("Failed to resolve attribute at index " + index + ": " + typedValue);
            } else if (typedValue.type < 28 || typedValue.type > 31) {
                return ColorStateListInflaterCompat.inflate(typedArray.getResources(), typedArray.getResourceId(index, 0), theme);
            } else {
                return toColorStateList(typedValue);
            }
        } else {
            // Null rather than a default signals that the attribute is absent.
            return null;
        }
    }

    private static ColorStateList toColorStateList(TypedValue typedValue) {
        return ColorStateList.valueOf(typedValue.data);
    }

    public static ComplexColorCompat getComplexColor(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme, String attrName, int index, int defaultValue) {
        if (hasAttribute(xmlPullParser, attrName)) {
            TypedValue typedValue = new TypedValue();
            typedArray.getValue(index, typedValue);
            // Same color int range test as getColorStateList, but an unresolved attribute is not
            // rejected here and goes to inflation.
            if (typedValue.type < 28 || typedValue.type > 31) {
                ComplexColorCompat inflated = ComplexColorCompat.inflate(typedArray.getResources(), typedArray.getResourceId(index, 0), theme);
                // A null inflation result falls through to the default color below.
                if (inflated != null) {
                    return inflated;
                }
            } else {
                return ComplexColorAccess.fromColor(typedValue.data);
            }
        }
        return ComplexColorAccess.fromColor(defaultValue);
    }

    public static float getFloat(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index, float defaultValue) {
        return !hasAttribute(xmlPullParser, attrName) ? defaultValue : typedArray.getFloat(index, defaultValue);
    }

    public static int getInt(TypedArray typedArray, XmlPullParser xmlPullParser, String attrName, int index, int defaultValue) {
        return !hasAttribute(xmlPullParser, attrName) ? defaultValue : typedArray.getInt(index, defaultValue);
    }

    public static boolean hasAttribute(XmlPullParser xmlPullParser, String attrName) {
        // Only the android namespace is checked, so an attribute of the same name in another
        // namespace counts as absent.
        return xmlPullParser.getAttributeValue("http://schemas.android.com/apk/res/android", attrName) != null;
    }

    public static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
        // Without a theme, theme attributes in the set stay unresolved; with one, no default style
        // attribute or style resource is applied.
        return theme == null ? resources.obtainAttributes(attributeSet, attrs) : theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
    }
}
