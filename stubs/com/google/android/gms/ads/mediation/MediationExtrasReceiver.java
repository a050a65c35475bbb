// Stand-in for com.google.android.gms.ads.mediation.MediationExtrasReceiver (Google Mobile Ads, not on
// the build): an adapter that takes network extras in an AdRequest.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
