// Stand-in for com.applovin.mediation.MaxAd (AppLovin MAX, not on the build): a served ad, with only the
// members the app reads. The stand-ins never serve one.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    double getRevenue();

    String getRevenuePrecision();

    MaxNativeAd getNativeAd();
}
