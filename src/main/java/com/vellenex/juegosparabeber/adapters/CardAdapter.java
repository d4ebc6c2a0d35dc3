/*
 * RecyclerView adapter that wraps each row in a CardViewPro card inside a CardItemViewHolder, and
 * reuses ItemAdapter's binding, fade-in and recycling. View creation goes through a public factory
 * method, so every view type gets the same card. Item ids come from each item's category value.
 */
package com.vellenex.juegosparabeber.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vellenex.juegosparabeber.CustomViews.CardViewPro.CardViewPro;
import com.vellenex.juegosparabeber.classes.GameCategory;
import com.vellenex.juegosparabeber.listeners.CardViewProListener;
import com.vellenex.juegosparabeber.listeners.PageListener;
import com.vellenex.juegosparabeber.viewholders.CardItemViewHolder;

import java.util.ArrayList;

public class CardAdapter<T extends GameCategory> extends ListAdapterBase {

    public CardAdapter(Context context, ArrayList items, PageListener listener, CardViewProListener cardListener){
        super(context, items, listener, cardListener);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardItemViewHolder(parent, viewType);
    }
    public CardItemViewHolder createCardItemViewHolder(ViewGroup parent, int viewType){
        // parent and viewType are not used, and the card is built on the adapter's context.
        CardViewPro cardView = new CardViewPro(context, 1);
        return new CardItemViewHolder<T>(cardView, cardListener);
    }
    @Override
    public long getItemId(int position){
        // The cast assumes every item is a GameCategory subtype. Its category number becomes the
        // stable id that ItemAdapter switched on.
        return ((T)items.get(position)).getCategory();
    }

}
