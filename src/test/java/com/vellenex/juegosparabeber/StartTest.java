/*
 * Checks that the app's Application has replaced the platform's default typefaces with Roboto
 * fonts from the assets. Typeface's private static sDefaults array is read by reflection, and each
 * face's font path is taken from Robolectric's shadow.
 */
package com.vellenex.juegosparabeber;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String fontOf(Typeface typeface) {
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    /** The manifest's application, MyApplication, has run: the default faces are the asset fonts. */
    @Test
    public void applicationLoadsTheAssetFonts() throws Exception {
        // sDefaults is indexed by style constant, so ITALIC, BOLD and BOLD_ITALIC pick their
        // faces. The field is static, hence get(null); the regular face is checked through
        // Typeface.SERIF.
        Field defaults = Typeface.class.getDeclaredField("sDefaults");
        defaults.setAccessible(true);
        Typeface[] faces = (Typeface[]) defaults.get(null);
        assertTrue(fontOf(faces[Typeface.ITALIC]).endsWith("fonts/Roboto-Italic.ttf"));
        assertTrue(fontOf(faces[Typeface.BOLD]).endsWith("fonts/Roboto-Bold.ttf"));
        assertTrue(fontOf(faces[Typeface.BOLD_ITALIC]).endsWith("fonts/Roboto-BoldItalic.ttf"));
        assertTrue(fontOf(Typeface.SERIF).endsWith("fonts/Roboto-Regular.ttf"));
    }
}
