/*
 * Callbacks through which a CardViewPro card reports user actions on itself, each passing the card
 * and its list position. CardAdapter hands one to every card holder it creates.
 */
package com.vellenex.juegosparabeber.listeners;

import com.vellenex.juegosparabeber.CustomViews.CardViewPro.CardViewPro;

public interface CardViewProListener {
    void onCardExpand(CardViewPro view, int position);
    void onCardCollapse(CardViewPro view, int position);
    void onCardSelect(CardViewPro view, int position);
    void onCardDelete(CardViewPro view, int position);
    void onCardMove(CardViewPro view, int position);
    void onCardEdit(CardViewPro view, int position);
    void onCardShare(CardViewPro view, int position);
}
