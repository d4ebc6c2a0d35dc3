package com.vellenex.juegosparabeber.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;
import com.vellenex.juegosparabeber.listeners.PageListener;
import com.vellenex.juegosparabeber.newutilities.AdManager;
import com.vellenex.juegosparabeber.viewholders.AvatarItemViewHolder;
import com.vellenex.juegosparabeber.viewholders.BaseViewHolder;

import java.util.ArrayList;

/**
 * Avatar-row grid adapter whose item ids come from CustomGame categories.
 */
public class ViewAdapter extends GridItemAdapter{

    public ViewAdapter(Context context, ArrayList items, PageListener listener, CustomViewListener viewListener, AdManager imageLoader){
        super(context, items, listener, viewListener, imageLoader);
    }
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        AvatarListItemView v = new AvatarListItemView(context);
        return new AvatarItemViewHolder<>(v, viewListener);
    }
    @Override
    public void bindItem(BaseViewHolder holder, int position){
        super.bindItem(holder, position);
        ((AvatarItemViewHolder)holder).avatarView.setRootClickHandler(viewListener, position);
    }
    @Override
    public long getItemId(int position){
        // Items must be CustomGame, and duplicate categories would break stable ids.
        return ((CustomGame)items.get(position)).getCategory();
    }
    @Override
    public int getItemCount(){
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

}
