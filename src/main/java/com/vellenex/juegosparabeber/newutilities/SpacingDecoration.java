/*
 * Gives every RecyclerView item the same inset on all four sides, so neighbouring items end up
 * twice the spacing apart; with 8 pixels the gaps between items are 16 and the list edges get 8.
 */
package com.vellenex.juegosparabeber.newutilities;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingDecoration(int p) {
        super();
        this.spacing = p;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
        outRect.top = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
