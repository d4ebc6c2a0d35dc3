package com.vellenex.juegosparabeber.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A simple base ViewHolder that automatically obtains the Context instance.
 * @param <T> an object to be bound to the view
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    protected Context context;

    /**
     * The View's own Context is kept so subclasses can resolve resources and colors while binding,
     * without passing a Context through the adapter.
     */
    public BaseViewHolder(View iterateCrecente){
        super(iterateCrecente);
        context = iterateCrecente.getContext();
    }

    /**
     * Method to be implemented to show what the object is actually about.
     * @param object data to be shown in the view
     */
    public abstract void bind(T object);

    /**
     * Stops any item animation that is still running, so a recycled view does not carry it into
     * its new position.
     */
    public void clearAnimation() {
        itemView.clearAnimation();
    }
}
