/*
 * Replaces typefaces inside the platform Typeface class by reflection, loading each replacement
 * font from the app's assets. One loadFont overload replaces a named static Typeface field, and
 * the other overwrites one slot of the static sDefaults array. A missing field or a failed access
 * is only printed, not thrown.
 */
package com.vellenex.juegosparabeber.newutilities;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public final class FontLoader {

    public static void loadFont(Context pContext, String fieldName, String pFontName){
        final Typeface mTypeface = loadTypeface(pContext, pFontName);
        setTypefaceField(fieldName, mTypeface);
    }

    // Replaces a static Typeface field through reflection
    protected static void setTypefaceField(String field, Typeface typeface){
        try {
            final Field staticField = Typeface.class.getDeclaredField(field);
            staticField.setAccessible(true);
            // The null target object works because the field is static.
            staticField.set(null, typeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void loadFont(Context context, int defaultFontIndex, String filePath){
        final Typeface typeface = loadTypeface(context, filePath);
        try {
            final Field staticField = Typeface.class
                    .getDeclaredField("sDefaults");
            staticField.setAccessible(true);
            // The argument to get is ignored for a static field. The array is changed in place, so
            // the set call stores the same reference back.
            Typeface[] values = (Typeface[])staticField.get(Typeface[].class);
            // A defaultFontIndex outside the array throws ArrayIndexOutOfBoundsException, which
            // neither catch block handles.
            values[defaultFontIndex] = typeface;
            staticField.set(null, values);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static Typeface loadTypeface(Context pContext,  String filePath) {
        final Typeface mTypefaceBold = Typeface.createFromAsset(pContext.getAssets(), filePath);
        return mTypefaceBold;
    }
}
