/*
 * Single no-argument callback for signalling the return from an ad.
 */
package com.vellenex.juegosparabeber.listeners;

public interface AdBackListener {
    void onBackFromAd();
}
