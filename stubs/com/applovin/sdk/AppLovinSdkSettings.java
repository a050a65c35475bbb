// Stand-in for com.applovin.sdk.AppLovinSdkSettings (AppLovin MAX, not on the build): only the setting
// the app changes.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
