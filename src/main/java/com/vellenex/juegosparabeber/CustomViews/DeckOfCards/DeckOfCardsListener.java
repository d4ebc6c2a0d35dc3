/*
 * Deck events that DeckView raises and DeckOfCardsFragment relays onward.
 */
package com.vellenex.juegosparabeber.CustomViews.DeckOfCards;

public interface DeckOfCardsListener {
    public void onCardPlayed(int previous_card, int last_card);
    public void onDeckReset();
    public void onDeckEmpty();
}
