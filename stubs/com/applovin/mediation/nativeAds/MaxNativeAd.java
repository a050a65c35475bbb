// Stand-in for com.applovin.mediation.nativeAds.MaxNativeAd (AppLovin MAX, not on the build): the
// native part of a served ad, with only the member the app reads. The stand-ins never serve one.
package com.applovin.mediation.nativeAds;

public abstract class MaxNativeAd {
    public abstract float getMediaContentAspectRatio();
}
