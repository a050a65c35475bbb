// Stand-in for com.google.ads.mediation.AbstractAdViewAdapter (Google Mobile Ads, not on the build): the
// base of the AdMob mediation adapter; the app only names its type.
package com.google.ads.mediation;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

public abstract class AbstractAdViewAdapter implements MediationInterstitialAdapter {
}
