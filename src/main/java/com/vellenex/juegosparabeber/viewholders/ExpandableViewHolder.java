/*
 * Base holder for AvatarListItemView rows. The constructor casts the item view and wires its
 * avatar, icon, root layout, checkbox and the two expandable buttons to the matching
 * CustomViewListener methods with the adapter position read at click time. It also registers an
 * expand listener that rotates the arrow when the actions area opens or closes. Subclasses supply
 * bind and may replace these listeners, as TextItemViewHolder does for the icon.
 */
package com.vellenex.juegosparabeber.viewholders;

import android.view.View;

import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.CustomViews.ExpandableLayout;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;

/**
 * A ViewHolder class to manage an assortment of listeners.
 * @param <T> Any object to bind the View
 */

public abstract class ExpandableViewHolder<T> extends BaseViewHolder<T> {

    /**
     * Public so adapters can reach the row view directly; it is the same object as itemView.
     */
    public AvatarListItemView expandableView;
    protected CustomViewListener callback;

    public ExpandableViewHolder(View iterateCrecente, final CustomViewListener listener) {
        super(iterateCrecente);
        callback = listener;
        expandableView = (AvatarListItemView)iterateCrecente;
        expandableView.getIvAvatar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar expands and the root layout collapses, so the two actions sit on
                // different parts of the row.
                listener.onViewExpand(expandableView, getAdapterPosition());
            }
        });
        expandableView.getCvpIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onViewSelect(expandableView, getAdapterPosition());
            }
        });
        expandableView.getRlRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onViewCollapse(expandableView, getAdapterPosition());
            }
        });
        expandableView.getCb().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox click is passed to onViewDelete and not to a selection method.
                listener.onViewDelete(expandableView, getAdapterPosition());
            }
        });
        expandableView.getExpandableButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewMove(expandableView, getAdapterPosition());
            }
        });
        expandableView.getExpandableButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewEdit(expandableView, getAdapterPosition());
            }
        });

        ExpandableLayout.OnExpandListener expandListener = new ExpandableLayout.OnExpandListener() {
            @Override
            public void onExpandChanged(ExpandableLayout expandableLayout, View view, boolean isExpanding) {
                // The arrow turns to 180 degrees when the row expands and back to 0 when it
                // collapses, but only while the arrow is VISIBLE; a hidden arrow keeps its last
                // angle.
                if(expandableView.getArrowExpandableView().getVisibility() == View.VISIBLE){
                    expandableView.getArrowExpandableView().animateRotation(isExpanding ? 180:0,
                            true, true);
                }
            }

            @Override
            public void onExpandStart(ExpandableLayout expandableLayout, View view, boolean isExpanding) {

            }

            @Override
            public void onExpandProgress(ExpandableLayout expandableLayout, View view, float progress, boolean isExpanding) {

            }
        };
        // Registered under the key "arrow" on the expandable actions layout.
        expandableView.getExpActions().addOnExpandListener("arrow", expandListener);
    }

}
