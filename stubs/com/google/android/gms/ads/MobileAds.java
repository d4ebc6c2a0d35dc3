// Stand-in for Google Mobile Ads' MobileAds: hands out the rewarded-video stand-in.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /** Rewarded video instance. */
    public static RewardedVideoAd a(Context context) {
        return new RewardedVideoAd.NoFill();
    }
}
