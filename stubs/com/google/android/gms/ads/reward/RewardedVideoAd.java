// Stand-in for Google Mobile Ads' RewardedVideoAd: no ad service here, so no video ever loads
// (a() = isLoaded is always false) and each load tells the listener it failed.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    /** Is loaded. */
    boolean a();

    /** Show. */
    void b();

    void loadAd(String adUnitId, AdRequest request);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    class NoFill implements RewardedVideoAd {
        private RewardedVideoAdListener listener;

        @Override
        public boolean a() {
            return false;
        }

        @Override
        public void b() {
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
