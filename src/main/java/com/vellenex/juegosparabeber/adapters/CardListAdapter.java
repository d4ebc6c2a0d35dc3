/*
 * Shows a list of image cards in a RecyclerView, building each row as a YourCardsTile inside a
 * StoredImageViewHolder and forwarding taps on five of its child views to one ItemTapListener. The
 * adapter keeps the caller's list by reference: getCards hands it back, and addCard and removeCard
 * change it in place. Neither of those two methods tells the RecyclerView about the change, so the
 * caller has to call the matching notify method. getTotalValue sums card quantities over the same
 * list.
 */
package com.vellenex.juegosparabeber.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.juegosparabeber.CustomViews.YourCardsTile;
import com.vellenex.juegosparabeber.classes.model.ImageCard;
import com.vellenex.juegosparabeber.listeners.ItemTapListener;
import com.vellenex.juegosparabeber.viewholders.StoredImageViewHolder;

import java.util.ArrayList;

public class CardListAdapter extends RecyclerView.Adapter  {
    private ArrayList<ImageCard> cards;
    private Context context;
    private ItemTapListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCardHolder((StoredImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    public CardListAdapter(Context context, ArrayList<ImageCard> items, ItemTapListener listener) {
        this.cards = items;
        this.context = context;
        this.listener = listener;
        // Stable ids come from getItemId, which returns each card's getId, so no two cards in the
        // list should share an id.
        this.setHasStableIds(true);
    }

    public StoredImageViewHolder createCardHolder(ViewGroup parent, int viewType) {
        return new StoredImageViewHolder(new YourCardsTile(context));
    }

    public void bindCardHolder(final StoredImageViewHolder holder, int position) {
        // The card is looked up with holder.getAdapterPosition() rather than the position
        // argument. The two are equal during a normal bind.
        holder.bindImageAttributes(cards.get(holder.getAdapterPosition()));
        holder.getStoredImageView().updateColors();

        // Each bind replaces the listeners left on a recycled tile. Every handler reads
        // getAdapterPosition() at click time, so it reports the row's current index after moves or
        // removals. That index can be RecyclerView.NO_POSITION (-1) while updates are pending. The
        // mapping is: left image goes to onTapStart, right image to onTapEnd, checkbox to
        // onTapSelect, main image to onTapDelete, and share image to onTapMove.
        holder.getStoredImageView().getIvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTapStart(holder.getStoredImageView(), holder.getAdapterPosition());
                }

            }
        });

        holder.getStoredImageView().getIvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTapEnd(holder.getStoredImageView(), holder.getAdapterPosition());
                }

            }
        });

        holder.getStoredImageView().getCb().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTapSelect(holder.getStoredImageView(), holder.getAdapterPosition());
                }

            }
        });

        holder.getStoredImageView().getIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTapDelete(holder.getStoredImageView(), holder.getAdapterPosition());
                }

            }
        });

        holder.getStoredImageView().getIvShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTapMove(holder.getStoredImageView(), holder.getAdapterPosition());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public ImageCard getCard(int position){
        return cards.get(position);
    }

    /**
     * Counts only cards whose isAvailable is true. For example, available cards with quantities 2
     * and 3 plus an unavailable card with 4 give 5. An empty list gives 0.
     */
    public int getTotalValue(){
        int counter = 0;
        for(ImageCard c : cards){
            if(c.isAvailable()){
                counter += c.getQuantityInGame();
            }
        }
        return counter;
    }


    /**
     * Used by RecyclerView because setHasStableIds(true) is set in the constructor.
     */
    @Override
    public long getItemId(int position) {
        return cards.get(position).getId();
    }

    public void addCard(ImageCard ic){
        cards.add(ic);
    }

    public void removeCard(int position){
        cards.remove(position);
    }

    public ArrayList<ImageCard> getCards() {
        return cards;
    }
}
