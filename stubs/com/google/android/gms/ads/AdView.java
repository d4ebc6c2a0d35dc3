// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView): no ad service
// here, so no ad ever loads; each request tells the listener it failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Resume (AdManager's name). */
    public void a() {
    }

    /** Pause (AdManager's name). */
    public void b() {
    }

    public void pause() {
        b();
    }

    public void resume() {
        a();
    }
}
