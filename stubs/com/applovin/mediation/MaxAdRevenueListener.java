// Stand-in for com.applovin.mediation.MaxAdRevenueListener (AppLovin MAX, not on the build).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
