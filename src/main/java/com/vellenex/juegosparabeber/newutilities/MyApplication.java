/*
 * Registers bundled Roboto font assets with FontLoader when the application process starts, before
 * any activity runs. The names DEFAULT, DEFAULT_BOLD, MONOSPACE, SERIF and SANS_SERIF are mapped
 * to the Regular or Bold file, so monospace and serif text also uses Roboto Regular. The ITALIC,
 * BOLD and BOLD_ITALIC style constants are mapped to the matching Roboto files.
 */
package com.vellenex.juegosparabeber.newutilities;

import android.app.Application;
import android.graphics.Typeface;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        //custom fonts loading

        //Map typefaces to the default family names.
        FontLoader.loadFont(this, "DEFAULT", "fonts/" + "Roboto-Regular.ttf");
        FontLoader.loadFont(this, "DEFAULT_BOLD", "fonts/" + "Roboto-Bold.ttf");
        FontLoader.loadFont(this, "MONOSPACE", "fonts/" + "Roboto-Regular.ttf");
        FontLoader.loadFont(this, "SERIF", "fonts/" + "Roboto-Regular.ttf");
        FontLoader.loadFont(this, "SANS_SERIF", "fonts/" + "Roboto-Regular.ttf");

        //Map typefaces to the style constants.
        FontLoader.loadFont(this, Typeface.ITALIC, "fonts/" + "Roboto-Italic.ttf");
        FontLoader.loadFont(this, ((Typeface.BOLD)), "fonts/" + "Roboto-Bold.ttf");
        FontLoader.loadFont(this, Typeface.BOLD_ITALIC, "fonts/" + "Roboto-BoldItalic.ttf");





    }

}
