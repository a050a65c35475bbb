// Stand-in for com.applovin.sdk.AppLovinSdkConfiguration (AppLovin MAX, not on the build): what a start
// of the SDK reports. With no AppLovin server reachable, the country is the device's own.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
