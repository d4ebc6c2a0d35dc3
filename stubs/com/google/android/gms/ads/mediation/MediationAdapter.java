// Stand-in for Google Mobile Ads' MediationAdapter: the type that AdRequest.Builder's network
// extras are keyed by.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
