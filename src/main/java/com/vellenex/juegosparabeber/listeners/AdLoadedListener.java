package com.vellenex.juegosparabeber.listeners;

import com.google.android.gms.ads.d.a_2;

/**
 * Delivers a loaded ad object.
 */
public interface AdLoadedListener {
    void onAdLoaded(a_2 ad);
}
