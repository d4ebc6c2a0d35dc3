/*
 * Page callbacks, generic in the type T that onItemChanged receives along with a Fragment and a
 * play flag.
 */
package com.vellenex.juegosparabeber.listeners;

import android.support.v4.app.Fragment;

public interface PageListener<T> {
    void onItemChanged(T frag, Fragment f, boolean isPlay);

    void onPageShown();

    void onPageHidden();
}
