/*
 * Single callback reporting a selected index as an int.
 */
package com.vellenex.juegosparabeber.listeners;

public interface IndexListener {
    void onIndexSelected(int index);
}
