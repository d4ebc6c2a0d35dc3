package com.vellenex.juegosparabeber.listeners;

/**
 * Callback for the four card deck events: card drawn, card ready, deck finished and deck restarted.
 */
public interface FourActionListener {

    void onCardDrawn();
    void onCardReady();
    void onDeckFinished();
    void onDeckRestarted();
}
