/*
 * Adds a card listener and a column count to ItemAdapter, for adapters whose rows report card
 * events; it creates no views itself.
 */
package com.vellenex.juegosparabeber.adapters;

import android.content.Context;

import com.vellenex.juegosparabeber.listeners.CardViewProListener;
import com.vellenex.juegosparabeber.listeners.PageListener;
import com.vellenex.juegosparabeber.viewholders.BaseViewHolder;

import java.util.ArrayList;

public abstract class ListAdapterBase<VH extends BaseViewHolder, T> extends ItemAdapter<VH, T> {

    /**
     * Defaults to one column, and nothing in this class changes it.
     */
    protected int columnCount = 1;
    protected CardViewProListener cardListener;

    public ListAdapterBase(Context c, ArrayList items, PageListener listener, CardViewProListener cardListener){
        super(c, items, listener);
        this.cardListener = cardListener;
    }

}
