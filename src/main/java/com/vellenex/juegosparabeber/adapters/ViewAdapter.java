/*
 * Grid adapter that shows its items as AvatarListItemView rows, on top of GridItemAdapter's
 * binding and single-expanded-row behavior. After the base binding it attaches the view listener
 * and the row's position to each row's root. Item ids come from each item's getDeckSize value.
 */
package com.vellenex.juegosparabeber.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.classes.DeckTextStore;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;
import com.vellenex.juegosparabeber.listeners.PageListener;
import com.vellenex.juegosparabeber.newutilities.AdManager;
import com.vellenex.juegosparabeber.viewholders.AvatarItemViewHolder;
import com.vellenex.juegosparabeber.viewholders.BaseViewHolder;

import java.util.ArrayList;

/**
 * Avatar-row grid adapter whose item ids come from the DeckTextStore card values.
 */
public class ViewAdapter extends GridItemAdapter{

    public ViewAdapter(Context context, ArrayList items, PageListener listener, CustomViewListener viewListener, AdManager imageLoader){
        super(context, items, listener, viewListener, imageLoader);
    }
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        AvatarListItemView v = new AvatarListItemView(context);
        // The diamond leaves the holder's type argument to inference; parent and viewType are
        // unused.
        return new AvatarItemViewHolder<>(v, viewListener);
    }
    @Override
    public void bindItem(BaseViewHolder holder, int position){
        // The base bind runs first, including the expand handling for expandable holders. The cast
        // on the next line holds because createItemViewHolder builds only AvatarItemViewHolder
        // instances.
        super.bindItem(holder, position);
        ((AvatarItemViewHolder)holder).expandableView.setRootClickHandler(viewListener, position);
    }
    @Override
    public long getItemId(int position){
        // Items are DeckTextStore; each card value is unique, so it serves as a stable id.
        return ((DeckTextStore)items.get(position)).getDeckSize();
    }
    @Override
    public int getItemCount(){
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        // Goes to the same bindItem directly rather than through GridItemAdapter's
        // onBindViewHolder.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

}
