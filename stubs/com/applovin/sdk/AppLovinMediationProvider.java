// Stand-in for com.applovin.sdk.AppLovinMediationProvider (AppLovin MAX, not on the build).
package com.applovin.sdk;

public final class AppLovinMediationProvider {
    public static final String MAX = "max";

    private AppLovinMediationProvider() {
    }
}
