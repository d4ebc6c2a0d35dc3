/*
 * Lays out layout-animation data for its children as grid positions when an adapter is set and the
 * layout manager is a GridLayoutManager. This lets a GridLayoutAnimationController stagger the
 * items by row and column. Any other setup falls back to RecyclerView's default parameters. The
 * margin helpers change the current layout params in place, and those params must be
 * MarginLayoutParams.
 */
package com.vellenex.juegosparabeber.CustomViews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(Context context)
    {

        super(context);
        init();
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count)
    {
        boolean x = getAdapter() != null;
        boolean z = getLayoutManager() instanceof GridLayoutManager;


        if (getAdapter() != null && getLayoutManager() instanceof GridLayoutManager) {

            // An existing parameters object is reused, and the cast assumes it is already a grid
            // one.
            GridLayoutAnimationController.AnimationParameters animationParams = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }

            GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
            // The span count is used as the column count.
            int columns = layoutManager.getSpanCount();

            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = columns;
            // Rounded up so a partial row is counted, e.g. 10 items in 3 columns gives 4 rows.
            animationParams.rowsCount = (count + columns - 1) / columns;

            // grid position is counted back from the last item
            final int invertedIndex = count - 1 - index;
            // Counting from the end keeps the last item at the last column and row. With 10 items
            // and 3 columns, index 9 has inverted index 0, so column 2 and row 3; index 0 has
            // inverted index 9, so column 2 and row 0.
            animationParams.column = columns - 1 - (invertedIndex % columns);
            // Because positions run from the end, a short row is the first row and sits at the
            // right: with 10 items in 3 columns only index 0 is in row 0, and indices 1 to 3 fill
            // row 1.
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;

        } else {
            // This path is taken when there is no adapter or the layout manager is not a grid one.
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

    public void setMarginLeftAndRight(int margin)
    {
        // The cast needs MarginLayoutParams. Before the view has layout params this call fails.
        // The margins are only written into the params, so they take effect on the next layout
        // pass.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.setMargins(margin,0,margin,0);
    }

    public void setMargins(int margin)
    {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.setMargins(margin,margin,margin,margin);
    }

    public void setMarginLeftAndRightDimen(int dimen)
    {
        // The dimension resource is converted to whole pixels by truncation before it is applied
        // to both sides.
        int margin = getResources().getDimensionPixelOffset(dimen);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.setMargins(margin,0,margin,0);
    }
}
