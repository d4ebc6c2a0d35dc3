// Stand-in for Google Mobile Ads' InterstitialAd: no ad service here, so no interstitial ever
// loads (a() = isLoaded is always false) and each load tells the listener it failed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Is loaded. */
    public boolean a() {
        return false;
    }

    /** Show: nothing is loaded, so nothing shows. */
    public void b() {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }
}
