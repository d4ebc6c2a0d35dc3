package com.vellenex.juegosparabeber.listeners;

/**
 * Callback for start, stop, pause and resume events.
 */
public interface FourActionListener {

    void onStart();
    void onStop();
    void onPause();
    void onResume();
}
