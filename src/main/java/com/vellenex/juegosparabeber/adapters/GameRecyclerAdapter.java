/*
 * Fills a grid-style RecyclerView with CustomGame items. Each row is an AvatarListItemView wrapped
 * in a TextItemViewHolder that shares the inherited viewListener. Binding goes through
 * GridItemAdapter's bindItem first, then attaches a root click handler carrying the row position.
 * Item ids come from each game's getGameId.
 */
package com.vellenex.juegosparabeber.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;
import com.vellenex.juegosparabeber.listeners.PageListener;
import com.vellenex.juegosparabeber.newutilities.AdManager;
import com.vellenex.juegosparabeber.viewholders.BaseViewHolder;
import com.vellenex.juegosparabeber.viewholders.TextItemViewHolder;

import java.util.ArrayList;

public class GameRecyclerAdapter extends GridItemAdapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public GameRecyclerAdapter(Context context, ArrayList items, PageListener pageListener,
                               CustomViewListener customViewListener, AdManager adManager) {
        super(context, items, pageListener, customViewListener, adManager);
    }

    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        AvatarListItemView root = new AvatarListItemView(context);

        return new TextItemViewHolder<>(root, viewListener);
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        // The superclass binding runs first. The root click handler then receives the position
        // from this bind, not one read at click time.
        super.bindItem(holder, position);
        ((TextItemViewHolder)holder).expandableView.setRootClickHandler(viewListener, position);
    }

    @Override
    public long getItemId(int position) {
        // Every item must be a CustomGame, or this cast throws ClassCastException.
        return ((CustomGame) items.get(position)).getGameId();
    }
}
