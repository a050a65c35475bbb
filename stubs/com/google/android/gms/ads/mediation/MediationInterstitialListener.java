// Stand-in for com.google.android.gms.ads.mediation.MediationInterstitialListener (Google Mobile Ads, not
// on the build), with only the members the app calls.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialListener {
    void onAdOpened(MediationInterstitialAdapter adapter);

    void onAdClosed(MediationInterstitialAdapter adapter);
}
