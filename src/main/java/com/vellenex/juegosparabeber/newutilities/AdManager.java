/*
 * Manages the app's banner, interstitial and rewarded video ads, and skips or hides each kind when
 * AdUtils.isPremium is true. A single shared instance is created on the first getInstance call;
 * every later call rebinds its application context and the AdBackListener taken from the caller.
 * For banners, the caller first hands over a view with setBannerView and then calls showBanner,
 * whose listener fades the view in through animateBannerIn; refreshBanner switches banner and
 * interstitial state when the premium flag changes. Interstitials are created and requested by
 * loadInterstitial and shown by showInterstitial once a 150000 ms cooldown has passed. Rewarded
 * videos are requested through requestRewardedAd, which uses rewardedLoading under lock so that
 * only one load runs at a time.
 */
package com.vellenex.juegosparabeber.newutilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.listeners.AdBackListener;
import com.vellenex.juegosparabeber.listeners.AdLoadedListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdManager {
    public static int adDisplayMode = 2;
    private static AdManager instance = null;

    /**
     * Starts at 0, so the cooldown check passes until the interstitial listener first stores the
     * current time.
     */
    private static long lastInterstitialTime = 0;
    /**
     * Holds only application contexts (see the constructor and getInstance), so the long-lived
     * singleton keeps no Activity reference.
     */
    private Context appContext;
    private AdView bannerView;
    /**
     * Replaced on every loadRewardedVideo call; the listener reads it when a reward arrives, so
     * only the most recent caller is notified.
     */
    private AdLoadedListener rewardCallback;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private final boolean debugMode = false;
    /**
     * Taken from the context passed to the latest getInstance call, and null if that context is
     * not an AdBackListener; the banner listener calls onBackFromAd on it.
     */
    private AdBackListener activityListener;

    /**
     * Set in requestRewardedAd when a load is issued and cleared by the listener's a() and failure
     * callbacks, so a second load is not started while one is pending.
     */
    private boolean rewardedLoading;
    /**
     * Key of the click counter, stored in a preferences file named after this class.
     */
    private final String adviceKey = "advice_after_clicking_ad_show";
    private final Object lock = new Object();

    //Constructor
    private AdManager (Context c) {
        // Creating the singleton resets the stored click count to 0, so the count starts over each
        // time the static instance is first built.
        appContext = c.getApplicationContext();
        setClickCount(c, 0);
    }

    /**
     * Not a pure getter: each call replaces appContext and activityListener with the caller's, so
     * the last caller is the one that receives onBackFromAd.
     */
    public static AdManager getInstance(Context input) {
        if (instance == null) {
            instance = new AdManager(input.getApplicationContext());
        } else {
            instance.appContext = input.getApplicationContext();
        }
        if(input instanceof AdBackListener){
            instance.activityListener = (AdBackListener) input;
        }else{
            instance.activityListener = null;
        }
        return instance;
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences are updated at once,
     * so getClickCount sees the new value right away.
     */
    public void setClickCount(Context context, int clickNumber){
        SharedPreferences sp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        sp.edit().putInt(adviceKey, clickNumber).apply();
    }

    public int getClickCount(Context context){
        SharedPreferences sp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        return sp.getInt(adviceKey, 0);
    }

    /**
     * A read followed by a write with no locking; for example, a stored 2 becomes 3.
     */
    public void incrementClickCount(Context context){
        setClickCount(context, getClickCount(context)+1);
    }

    /**
     * Sets the banner ad view used by the banner methods.
     */
    public void setBannerView(AdView bannerView) {
        this.bannerView = bannerView;
    }

    /**
     * Does nothing without a banner view. For premium users it hides the banner with GONE and
     * sends no request. Otherwise it makes the view INVISIBLE, loads it, and attaches a listener
     * that fades it in from a() and also when loading fails.
     */
    public void showBanner(){
        if (bannerView != null) {
            if (AdUtils.isPremium(appContext)) {
                // Hide banner ad when disabled
                bannerView.setVisibility(View.GONE);
            } else {
                // Show banner ad - hide first to fade in when loaded
                bannerView.setVisibility(View.INVISIBLE);
                AdRequest adRequest = applyAdRequestDefaults(new AdRequest.Builder()).build();
                bannerView.loadAd(adRequest);

                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void a() {
                        // The field can be changed by setBannerView after the listener is
                        // attached, so each callback checks it again before use.
                        if (bannerView != null) {
                            // Animate the banner in with fade effect when ad successfully loads
                            Log.d("tupu", "success");
                            animateBannerIn();
                            super.a();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        if (bannerView != null) {
                            animateBannerIn();
                            Log.d("tupu", "fail: " + i);
                            super.onAdFailedToLoad(i);
                        }
                    }

                    @Override
                    public void b() {
                        // Uses whatever activityListener holds at callback time, which a later
                        // getInstance call may have replaced or cleared.
                        if(activityListener != null) activityListener.onBackFromAd();
                    }
                });
            }
        }
    }

    /**
     * Anima el banner para que se vea suavemente con un cambio de transparencia
     */
    private void animateBannerIn() {
        if (bannerView != null) {
            // Alpha is set to 0 before the view becomes VISIBLE so it does not appear at full
            // opacity before the 600 ms fade starts; going through setBannerVisibility means
            // premium users get GONE instead.
            bannerView.setAlpha(0f);
            setBannerVisibility(View.VISIBLE);

            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(bannerView, "alpha", 0f, 1f);
            fadeIn.setDuration(600L);
            fadeIn.start();
        }
    }

    /**
     * Animates the banner to fade out
     */
    private void fadeOutBanner(AnimatorListenerAdapter listener) {
        // When the banner is not VISIBLE, no animation runs and the listener's onAnimationEnd is
        // never called.
        if (bannerView != null && isBannerVisible()) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(bannerView, "alpha", 1f, 0f);
            fadeOut.setDuration(500L);
            fadeOut.addListener(listener);
            fadeOut.start();
        }
    }

    /**
     * Sets the visibility of the banner ad.
     * Use View.VISIBLE, View.INVISIBLE, or View.GONE as value.
     *
     * @param visibility One of `View.VISIBLE`, `View.INVISIBLE`, or `View.GONE`.
     */
    public void setBannerVisibility(int visibility) {
        // For non-premium users, values other than VISIBLE, INVISIBLE and GONE are ignored; for
        // premium users the banner becomes GONE whatever the argument.
        if (bannerView != null) {
            if (!AdUtils.isPremium(appContext)) {
                if(visibility == View.INVISIBLE || visibility == View.GONE) {
                    bannerView.setVisibility(visibility);
                    bannerView.b();
                }else if(visibility == View.VISIBLE){
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.a();
                }
            } else {
                // Always GONE if ads disabled
                bannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks if the banner ad is currently visible.
     *
     * @return true if the banner ad is visible, false otherwise
     */
    public boolean isBannerVisible() {
        return bannerView != null && bannerView.getVisibility() == View.VISIBLE;
    }

    // Interstitial Ads

    /**
     * Initializes interstitial ads
     */
    public void loadInterstitial() {
        // The InterstitialAd is built once, with the unit id from resources, and then reused. The
        // listener and the first request are attached only while a() returns false.
        if (!AdUtils.isPremium(appContext)) {

            if(interstitialAd == null){
                interstitialAd = new InterstitialAd(appContext);
                interstitialAd.setAdUnitId(appContext.getResources().getString(R.string.interstitial_ad_unit_id));
            }

            if(!interstitialAd.a()){
                // Load the next interstitial once the current one is done
                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void b() {
                        // Storing the time here starts the 150000 ms cooldown that
                        // showInterstitial and canShowInterstitial check; the next request follows
                        // straight away.
                        lastInterstitialTime = System.currentTimeMillis();
                        loadInterstitialRequest();
                    }
                });
                loadInterstitialRequest();
            }
        }
    }

    /**
     * Loads a rewarded video ad
     */
    public void loadRewardedVideo(AdLoadedListener callback) {
        // The callback is replaced even when the listener is not reattached, because the existing
        // listener reads rewardCallback at reward time.
        if (!AdUtils.isPremium(appContext)) {
            if(rewardedVideoAd == null){
                rewardedVideoAd = MobileAds.a(appContext);
            }

            this.rewardCallback = callback;

            if(!rewardedVideoAd.a()){
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewarded(RewardItem reward) {
                        // Points are credited through RewardPersistence before the current
                        // callback, if any, is told about the reward.
                        RewardPersistence.addPoints(appContext, reward.b());
                        if (rewardCallback != null) {
                            rewardCallback.onAdLoaded(reward);
                        }
                    }

                    @Override
                    public void d() {
                        // Asks for the next video; requestRewardedAd skips this while another load
                        // is pending.
                        requestRewardedAd();
                    }

                    @Override
                    public void b() {
                    }

                    @Override
                    public void c() {
                    }

                    @Override
                    public void a() {
                        rewardedLoading = false;
                    }

                    @Override
                    public void e() {
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        Log.d("tupu", "Fail loading rewarded video: " + errorCode);
                        // Clearing the flag lets a later requestRewardedAd retry; no retry is
                        // scheduled here.
                        rewardedLoading = false;
                    }
                });
                requestRewardedAd();
            }
        }
    }

    /**
     * Requests a rewarded video ad unless a request is already in progress.
     */
    private void requestRewardedAd(){
        // rewardedLoading is read and set inside lock, so concurrent callers issue at most one
        // loadAd until a callback clears it.
        if (rewardedVideoAd != null && !rewardedVideoAd.a()) {
            String videoId = appContext.getResources().getString(R.string.rewarded_video_ad_id);
            synchronized (lock){
                if(!rewardedLoading){
                    rewardedLoading = true;
                    Bundle extras = new Bundle();
                    // Sent to the AdMob adapter as its network extras bundle.
                    extras.putBoolean("_noRefresh", true);

                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                    requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    AdRequest request = requestBuilder.build();
                    rewardedVideoAd.loadAd(videoId, request);
                }
            }
        }
    }

    /**
     * Shows a rewarded video ad if loaded
     */
    public void showRewardedVideo() {
        // The user gets the same toast whether they are premium or no video is ready.
        if (!AdUtils.isPremium(appContext)) {
            if (rewardedVideoAd != null && rewardedVideoAd.a()) {
                rewardedVideoAd.b();
            } else {
                Toast.makeText(appContext, R.string.video_not_available_try_again_later, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(appContext, R.string.video_not_available_try_again_later, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks if the interstitial ad is ready to be shown
     */
    private boolean isInterstitialReady() {
        return interstitialAd != null && !AdUtils.isPremium(appContext) && interstitialAd.a();
    }

    /**
     * Displays the interstitial ad if ready
     */
    public boolean showInterstitial() {
        // Returns false without showing anything when the user is premium, no interstitial exists,
        // the cooldown is running, or a() is false.
        if (!AdUtils.isPremium(appContext) && interstitialAd != null && isInterstitialCooldownOver() && interstitialAd.a()) {
            interstitialAd.b();
            return true;
        }
        return false;
    }

    /**
     * Schedules the interstitial ad to show after the specified delay
     *
     * @param delayMs Delay in milliseconds before showing the ad
     */
    public void showInterstitialAfterDelay(final int delayMs) {
        if (!AdUtils.isPremium(appContext)) {
            // The delay is spent on the thread pool and showInterstitial runs in onPostExecute on
            // the main thread, so every condition is checked after the delay, not when the call is
            // made; an interrupt only shortens the wait.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    showInterstitial();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Checks if enough time has passed since the last interstitial ad
     */
    private boolean isInterstitialCooldownOver() {
        // Example: if the time was stored at t, a call at t+100000 gives 100000 < 150000, so
        // false; at t+150000 it returns true.
        return System.currentTimeMillis() - lastInterstitialTime >= 150000L;
    }

    /**
     * Loads the next interstitial ad
     */
    private void loadInterstitialRequest() {
        AdRequest adRequest = applyAdRequestDefaults(new AdRequest.Builder()).build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Applies default ad request settings
     */
    private AdRequest.Builder applyAdRequestDefaults(AdRequest.Builder builder) {
        // Returns the builder unchanged, so every request is built with default settings.
        return builder;
    }

    /**
     * Checks if an interstitial ad can be shown
     */
    public boolean canShowInterstitial() {
        // Applies the same conditions as showInterstitial without showing anything.
        return !AdUtils.isPremium(appContext) && isInterstitialReady() && isInterstitialCooldownOver();
    }

    /**
     * Checks if an interstitial ad can be shown
     */
    public static boolean isInterstitialAvailable(AdManager adManager) {
        return adManager != null && adManager.canShowInterstitial();
    }

    /**
     * Gets the banner ad view
     */
    public AdView getBanner() {
        return bannerView;
    }

    public void resumeBanner(){
        if (bannerView != null && !AdUtils.isPremium(appContext)) {
            bannerView.a();
        }
    }

    private void pauseBanner() {
        if (bannerView != null && !AdUtils.isPremium(appContext)) {
            bannerView.b();
        }
    }

    /**
     * Refreshes the banner and interstitial state depending on whether ads are disabled
     */
    public void refreshBanner() {
        // Premium: fades the banner out and sets it to GONE when the animation ends, then drops
        // interstitialAd so the ready checks return false until loadInterstitial builds it again.
        // Non-premium: fades the banner in and loads an interstitial.
        if (AdUtils.isPremium(appContext)) {
            if (bannerView != null) {
                fadeOutBanner(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        bannerView.setVisibility(View.GONE);
                    }
                });
            }
            interstitialAd = null;
        } else {
            if (bannerView != null) {
                animateBannerIn();
            }
            loadInterstitial();
        }
    }

    public boolean isRewardedVideoReady() {
        return rewardedVideoAd != null && rewardedVideoAd.a();
    }
}
