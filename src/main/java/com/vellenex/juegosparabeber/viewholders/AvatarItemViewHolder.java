/*
 * Binds a DeckTextStore to the shared expandable row: builds an avatar drawable from the deck
 * name, shows the item's text as the title, and sets a black overflow icon. The click handling
 * comes from ExpandableViewHolder.
 */
package com.vellenex.juegosparabeber.viewholders;

import android.graphics.Color;
import android.view.View;

import com.a.a.a_2;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.DeckTextStore;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;

/**
 * A custom ViewHolder for DeckTextStore items that shows the deck name as avatar.
 */
public class AvatarItemViewHolder<T extends DeckTextStore> extends ExpandableViewHolder<T> {

    public AvatarItemViewHolder(View iterateCrecente, CustomViewListener listener) {
        super(iterateCrecente, listener);
    }

    @Override
    public void bind(T object) {
        int sizePx = context.getResources().getDimensionPixelSize(R.dimen.i2ti_avatar_width_height);
        // getAdapterPosition can be -1 while the layout is pending; -1 % 2 is -1, so such a row
        // gets the odd-row colors.
        boolean isEven = getAdapterPosition()%2 == 0;
        // The avatar gets WHITE and BLACK in one order for even positions and the reverse for odd
        // positions, so neighbouring rows alternate.
        a_2 iTI = a_2.a().a().a(sizePx).b(sizePx).c(isEven ? Color.WHITE : Color.BLACK).b().
                a(object.getDeckName(), isEven ? Color.BLACK : Color.WHITE);

        expandableView.setAvatarDrawable(iTI);

        String textFromDeck = object.getText();
        // A null text is shown as the empty_parentesis string resource, so the title is never
        // blank.
        expandableView.setTitle(textFromDeck == null? context.getResources().getString(R.string.empty_parentesis): textFromDeck);

        expandableView.setIconResourceAndTint(R.drawable.ic_more_vert_black_24dp, R.color.md_black_1000);
        expandableView.resetIconsAlignment();
    }
}
