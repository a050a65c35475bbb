// Stand-in for com.applovin.mediation.MaxAdViewAdListener (AppLovin MAX, not on the build).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
