// Stand-in for the obfuscated image loader's request listener: a(Exception, ...) on failure,
// a(resource, ...) when the image is ready; returning true means the listener handled it.
package com.c.a.h;

import com.c.a.h.b.j;

public interface d<T, R> {
    boolean a(Exception e, T model, j<R> target, boolean isFirstResource);

    boolean a(R resource, T model, j<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
