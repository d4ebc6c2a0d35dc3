package com.vellenex.juegosparabeber.CustomLayoutManagers;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Staggered grid layout manager used by the app's lists.
 */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
