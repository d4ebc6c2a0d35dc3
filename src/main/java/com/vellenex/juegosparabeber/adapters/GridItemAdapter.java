/*
 * Base for grid adapters whose rows may be expandable, keeping at most one row expanded at a time.
 * It holds the image loader and view listener for subclasses. On each bind it lets ItemAdapter
 * bind and animate the row, then sets the row's expanded and activated state from the shared
 * expandedPosition. A tap on the row root updates that position and redraws the whole list, so the
 * previously open row collapses.
 */
package com.vellenex.juegosparabeber.adapters;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;
import com.vellenex.juegosparabeber.listeners.PageListener;
import com.vellenex.juegosparabeber.newutilities.AdManager;
import com.vellenex.juegosparabeber.viewholders.BaseViewHolder;
import com.vellenex.juegosparabeber.viewholders.ExpandableViewHolder;

import java.util.ArrayList;

public abstract class GridItemAdapter<VH extends BaseViewHolder, T> extends ItemAdapter {
    protected AdManager imageLoader;
    CustomViewListener viewListener;
    private final int initialPosition = RecyclerView.NO_POSITION;
    /**
     * Adapter position of the one expanded row, or NO_POSITION when none is open; every bound
     * holder compares against it.
     */
    private int expandedPosition = RecyclerView.NO_POSITION;

    public GridItemAdapter(Context c, ArrayList<T> items, PageListener listener, CustomViewListener viewListener, AdManager imageLoader){
        super(c, items, listener);
        this.viewListener = viewListener;
        this.imageLoader = imageLoader;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindItem((VH) holder, position);
    }
    @Override
    public void bindItem(final BaseViewHolder holder, int position){
        super.bindItem((VH) holder, position);

        // Only one item is expanded at a time; tapping it again collapses it
        if(holder instanceof ExpandableViewHolder) {
            // A snapshot taken at bind time that the click handler below reads. It stays current
            // because every click triggers a full rebind.
            final boolean isExpanded = (holder.getAdapterPosition() == expandedPosition);
            ((ExpandableViewHolder) holder).expandableView.getExpActions().setExpanded(isExpanded, true);
            // State list animators exist from API 21, so older devices skip the selection
            // animation.
            if (Build.VERSION.SDK_INT >= 21) {
                ((ExpandableViewHolder) holder).expandableView.setStateListAnimator(
                        AnimatorInflater.loadStateListAnimator(context, R.animator.comment_selection));
            }
            ((ExpandableViewHolder) holder).expandableView.setActivated(isExpanded);
            ((ExpandableViewHolder) holder).expandableView.getRlRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: tapping open row 3 gives NO_POSITION; tapping row 5 while row 3 is
                    // open gives 5, which closes row 3.
                    expandedPosition = isExpanded ? RecyclerView.NO_POSITION : holder.getAdapterPosition();
                    // A full refresh is used because both the old and the new expanded rows must
                    // rebind.
                    notifyDataSetChanged();
                }
            });
        }

    }

}
