/*
 * Base holder for CardViewPro items. The constructor casts the item view to CardViewPro and links
 * each clickable part of it to one CardViewProListener method, passing the card and the current
 * adapter position. Subclasses only implement bind; the listeners are attached once here and stay
 * in place when the view is recycled.
 */
package com.vellenex.juegosparabeber.viewholders;

import android.view.View;

import com.vellenex.juegosparabeber.CustomViews.CardViewPro.CardViewPro;
import com.vellenex.juegosparabeber.listeners.CardViewProListener;

/**
 * Intermediate ViewHolder type that centralizes the callback bindings for the
 * CardViewPro custom view.
 * @param <T> an object to bind to the CardViewPro
 */

public abstract class CardViewHolder<T> extends BaseViewHolder<T> {

    protected CardViewPro cardView;
    protected CardViewProListener callback;

    public CardViewHolder(View iterateCrecente, final CardViewProListener callback){
        super(iterateCrecente);
        this.callback = callback;

        // Throws ClassCastException if the adapter inflates anything other than a CardViewPro.
        cardView = (CardViewPro) iterateCrecente;

        cardView.getCvpIcon0().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it reflects moves since binding; it can
                // be -1 while the layout is pending and is not checked here.
                callback.onCardCollapse(cardView, getAdapterPosition());

            }
        });

        cardView.getCvpIcon1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCardSelect(cardView, getAdapterPosition());
            }
        });

        cardView.getCvpIcon2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCardDelete(cardView, getAdapterPosition());
            }
        });

        // The button names do not match the actions: bNormal triggers onCardMove and bHighlight
        // triggers onCardEdit.
        cardView.getbNormal().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCardMove(cardView, getAdapterPosition());
            }
        });

        cardView.getbHighlight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCardEdit(cardView, getAdapterPosition());
            }
        });

        // A click anywhere else on the card expands it, while a click on the image is routed to
        // onCardShare.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCardExpand(cardView, getAdapterPosition());
            }
        });

        cardView.getIvImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCardShare(cardView, getAdapterPosition());
            }
        });
    }
}
