package com.vellenex.juegosparabeber.viewholders;

import android.view.View;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.GameCategory;
import com.vellenex.juegosparabeber.listeners.CardViewProListener;

/**
 * A custom ViewHolder suitable for the GameCategory objects.
 * It provides the configuration to ensure the reused View will look as expected.
 * @param <T> Any subclass of GameCategory
 */

public class CardItemViewHolder<T extends GameCategory> extends CardViewHolder<T>{

    public CardItemViewHolder(View iterateCrecente, final CardViewProListener cb) {
        super(iterateCrecente, cb);
    }

    @Override
    public void bind(T object) {
        cardView.setImageDrawable(object.getIcon());
        cardView.setTitle(object.getName());
        cardView.setDescription(object.getDescription());

        // Every visual attribute is set again on each bind, so values left by an earlier item on a
        // reused view are overwritten.
        cardView.getFlImageBackground().setBackgroundColor(context.getResources().getColor(R.color.gray_transparent_25));
        // Refresh comes after title, description and image are set, so the card redraws with the
        // new content.
        cardView.refresh();

        int sizeDp = context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        cardView.getIvImage().setPadding(sizeDp, sizeDp, sizeDp, sizeDp);
        cardView.getIvImage().setClickable(false);
        // 99 lines in practice stops the description from being truncated.
        cardView.setDescriptionMaxLines(99);

        // colors[0] colors the image background and colors[1] the text and button strip, so
        // loadColors must return at least two entries.
        int[] colors = GameCategory.loadColors(context, object.getCategory());
        cardView.setImageBackgroundColor(colors[0]);
        cardView.getLl_text_buttons_icons().setBackgroundColor(colors[1]);
    }

}
