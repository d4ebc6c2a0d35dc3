// Stand-in for Google Mobile Ads' RewardedVideoAdListener, with the callback names AdManager uses.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);

    /** Video loaded. */
    void a();

    void b();

    void c();

    /** Video closed. */
    void d();

    void e();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
