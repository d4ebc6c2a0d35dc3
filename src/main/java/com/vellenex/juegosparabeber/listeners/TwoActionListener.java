/*
 * Callback pair for a choice that is either confirmed or cancelled.
 */
package com.vellenex.juegosparabeber.listeners;

public interface TwoActionListener {
    void onConfirm();
    void onCancel();
}
