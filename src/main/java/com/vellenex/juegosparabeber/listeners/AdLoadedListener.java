/*
 * Single callback that receives a RewardItem from the Google Mobile Ads reward API.
 */
package com.vellenex.juegosparabeber.listeners;

import com.google.android.gms.ads.reward.RewardItem;

public interface AdLoadedListener {
    void onAdLoaded(RewardItem ad);
}
