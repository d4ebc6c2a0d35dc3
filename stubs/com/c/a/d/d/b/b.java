// Stand-in for the obfuscated image loader's drawable type (the loaded image).
package com.c.a.d.d.b;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class b extends BitmapDrawable {
    public b(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
