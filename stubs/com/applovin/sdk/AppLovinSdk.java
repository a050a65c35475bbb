// Stand-in for com.applovin.sdk.AppLovinSdk (AppLovin MAX, not on the build), with only the members the
// app calls. The served SDK never answers initialize() while the manifest holds applovin.sdk.key, which
// is where the app keeps its key; here initialize() completes, on the main thread, as the real SDK does
// offline. No ad server is reachable: every ad load of the stand-ins ends in a network error.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkConfiguration configuration;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    /** Starts the SDK with the given key; the listener hears, on the main thread, once it is ready. */
    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        if (config.getSdkKey() == null || config.getSdkKey().isEmpty()) {
            throw new IllegalArgumentException("No SDK key specified");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            configuration = new AppLovinSdkConfiguration();
            if (listener != null) listener.onSdkInitialized(configuration);
        });
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** The configuration of the last start; null before the SDK has started. */
    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }
}
