/*
 * Renders an activity's whole window into a bitmap and writes it as a PNG file, returning that
 * file, so tests can keep screenshots of the screens they drive.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Writes what a screen shows to target/screens/NAME.png (tests run with GraphicsMode NATIVE). */
public final class Screens {
    private Screens() {}

    public static File save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An unlaid-out window reports zero size, so 480 by 800 is used instead; measuring and
        // laying out at that exact size lets draw produce a full image.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screens.dir system property overrides the output folder; mkdirs also accepts a
        // folder that already exists, and a same-named PNG is overwritten.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
