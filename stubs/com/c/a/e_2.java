// Stand-in for the obfuscated image loader: e_2.a(fragment).a(model).a(listener).a(errorRes)
// .a(imageView). It loads what the device has (a file path or file:// address) with
// BitmapFactory; anything else, such as a web address (no network here), is a failure: the
// listener is told, and the error drawable is shown.
package com.c.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.c.a.d.d.b.b;
import com.c.a.h.b.j;
import com.c.a.h.d;

public class e_2 {
    private final Fragment fragment;

    private e_2(Fragment fragment) {
        this.fragment = fragment;
    }

    public static e_2 a(Fragment fragment) {
        return new e_2(fragment);
    }

    public Request a(String model) {
        return new Request(model);
    }

    public class Request implements j<b> {
        private final String model;
        private d<String, b> listener;
        private int errorRes;

        Request(String model) {
            this.model = model;
        }

        public Request a(d<String, b> listener) {
            this.listener = listener;
            return this;
        }

        public Request a(int errorRes) {
            this.errorRes = errorRes;
            return this;
        }

        public j<b> a(ImageView view) {
            Bitmap bitmap = null;
            if (model != null) {
                Uri uri = Uri.parse(model);
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    bitmap = BitmapFactory.decodeFile(uri.getPath());
                }
            }
            if (bitmap == null) {
                if (listener == null || !listener.a(new Exception("Cannot load " + model), model, this, true)) {
                    if (errorRes != 0) view.setImageResource(errorRes);
                }
            } else {
                b resource = new b(fragment.getResources(), bitmap);
                if (listener == null || !listener.a(resource, model, this, false, true)) {
                    view.setImageDrawable(resource);
                }
            }
            return this;
        }
    }
}
