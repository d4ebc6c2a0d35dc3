/*
 * Generic RecyclerView adapter base holding a context, a list of items and a page listener.
 * Binding hands each item to the holder's own bind, then fades the row in only the first time the
 * list reaches that position. Detaching a row clears its running animation. Subclasses supply view
 * creation.
 */
package com.vellenex.juegosparabeber.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.vellenex.juegosparabeber.listeners.PageListener;
import com.vellenex.juegosparabeber.viewholders.BaseViewHolder;

import java.util.ArrayList;

public abstract class ItemAdapter<VH extends BaseViewHolder, T> extends RecyclerView.Adapter{
    protected final int layoutId = 0;
    protected final int viewType = -1;
    protected Context context;
    protected ArrayList<T> items;
    protected PageListener listener;

    /**
     * Highest position animated so far. It starts at -1 so that position 0 animates, and rows
     * shown again when scrolling back up appear without fading.
     */
    private int lastAnimatedPosition = -1;

    public ItemAdapter(Context c, ArrayList<T> items, PageListener listener){
        this.context = c;
        this.items = items;
        this.listener = listener;
        // With stable ids on, subclasses return a distinct id per item from getItemId, as
        // CardAdapter and ViewAdapter do.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindItem((VH) holder, position);
    }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        recycleItem((VH) holder);
    }

    public void bindItem(final VH holder, int position){
        holder.bind(items.get(position));
        animateItem(holder.itemView, position);
    }

    // Fades in only items beyond the furthest position shown so far
    protected void animateItem(View v, int position){
        if (position > lastAnimatedPosition ){
            v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in));
            lastAnimatedPosition = position;
        }
    }
    public void recycleItem(VH holder){
        holder.clearAnimation();
    }

    public Object getItemAt(int position){ return items.get(position); }

    /**
     * No notify call is made here, so the rows on screen change only when the caller notifies.
     */
    public void setItems(ArrayList<T> items){ this.items = items; }
    public ArrayList<T> getItems(){ return items; }

}
