/*
 * Performs app startup in one sequential pass, driven by the privacy_pref flag read from
 * PrefsHolder.store, which counts as on when unset. That flag gates Crashlytics collection, the
 * four analytics consent types, the analytics collection switch and the first-launch user
 * properties. The analytics instance is stored in AnalyticsHelper first, so later steps can set
 * properties through it. Remote config gets a clamped fetch interval and defaults before an
 * optional fetch. The install referrer is queried on a background executor only on a launch where
 * is_first_time is still true.
 */
package app.media4

import android.content.Context
import android.content.res.Resources
import android.os.Build
import app.analytics.AnalyticsHelper
import app.referrer.InstallReferralReporter
import app.bridge.Dispatcher
import app.wrapper.RateUsConfig
import app.wrapper.RemoteConfigDefaults
import com.android.installreferrer.api.InstallReferrerClient
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.helpers.AppExecutors
import pi.logger.LogHelper
import java.util.EnumMap

/**
 * Startup work: crash and analytics consent, first-launch user properties,
 * remote config and the install referrer.
 */
object AppInitializer {

    /**
     * Run the startup work for the given [context].
     */
    fun initialize(context: Context) {
        // Crash reporting follows the privacy preference
        if (android.support.v4.media.session.PrefsHolder.store.prefs.getBoolean("privacy_pref", true)) {
            // A missing privacy_pref reads as true, so crash collection stays on until the user
            // turns the preference off.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        } else {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
        }

        // Firebase -- init
        FirebaseAnalytics.getInstance(context).also {
            // The collection toggle and the first-launch properties reach analytics only through
            // this stored field, so it must be assigned before those steps.
            AnalyticsHelper.mFirebaseAnalytics = it
        }

        // Firebase -- set consent
        LogHelper.toLogTag("AppInitializer").let { tag ->
            LogHelper.logVerbose(tag, "setFirebaseAnalyticsConsent() :: setting firebase consent")
            val privacyPref = android.support.v4.media.session.PrefsHolder.store.prefs
                .getBoolean("privacy_pref", true)
            // Every consent type gets the same status, so with privacy_pref off all four are
            // written as DENIED rather than left absent from the map.
            val consentMap = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java).apply {
                if (privacyPref) {
                    put(ConsentType.ANALYTICS_STORAGE, ConsentStatus.GRANTED)
                    put(ConsentType.AD_STORAGE, ConsentStatus.GRANTED)
                    put(ConsentType.AD_USER_DATA, ConsentStatus.GRANTED)
                    put(ConsentType.AD_PERSONALIZATION, ConsentStatus.GRANTED)
                } else {
                    put(ConsentType.ANALYTICS_STORAGE, ConsentStatus.DENIED)
                    put(ConsentType.AD_STORAGE, ConsentStatus.DENIED)
                    put(ConsentType.AD_USER_DATA, ConsentStatus.DENIED)
                    put(ConsentType.AD_PERSONALIZATION, ConsentStatus.DENIED)
                }
            }
            val firebaseAnalyticsInstance = Firebase.analytics
            firebaseAnalyticsInstance.setConsent(consentMap)
        }

        // First-open and install-version user properties
        if (android.support.v4.media.session.PrefsHolder.store.prefs.getLong("first_open_time_in_seconds", 0L) == 0L) {
            // Integer division truncates to whole seconds, so 5,999 ms gives 5.
            val timestamp = System.currentTimeMillis() / 1000
            AnalyticsHelper.setUserProperty("custom_first_open_time", timestamp.toString())
            android.support.v4.media.session.PrefsHolder.store.putLong("first_open_time_in_seconds", timestamp)
        }
        val versionCode = android.support.v4.media.session.PrefsHolder.store.prefs.getInt("installed_version_code", 0)
        if (versionCode == 0) {
            AnalyticsHelper.setUserProperty("installed_version", "24100")
            android.support.v4.media.session.PrefsHolder.store.putInt(24100, "installed_version_code")
        }
        // versionCode was read before the write above, so a first launch logs 0.
        LogHelper.logValue(versionCode, "installed_version")
        AnalyticsHelper.setUserProperty(
            "bg_play_preference",
            if (context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
                    .getBoolean(context.getString(R.string.pref_key_background_play), false)
            ) "on" else "off",
        )

        // Remote config -- settings, defaults and fetch
        val tag = RateUsConfig.TAG
        LogHelper.info(tag, "initRemoteConfig() :: start")
        RateUsConfig.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Falls back to 86,400 seconds when PrefsHolder is not initialized.
        val minFetchInterval = if (android.support.v4.media.session.PrefsHolder.isInitialized) {
            android.support.v4.media.session.PrefsHolder.store.prefs.getLong("rc_fetch_interval_sec", 86_400)
        } else {
            86_400L
        }
        // The interval is held between one hour and two days. A stored 600 becomes 3,600, 300,000
        // becomes 172,800, and the default 86,400 passes unchanged.
        val adjustedInterval = minFetchInterval.coerceIn(
            3600L,
            172_800L,
        )
        LogHelper.logInfo(tag, "initRemoteConfig() :: minimum fetch interval = ${adjustedInterval} sec")
        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(adjustedInterval)
            .build()
        // Settings and defaults are applied asynchronously and are not awaited before the fetch
        // below starts.
        RateUsConfig.mFirebaseRemoteConfig.setConfigSettingsAsync(settings)
        RateUsConfig.mFirebaseRemoteConfig.setDefaultsAsync(RemoteConfigDefaults.defaults)
        // When RateUsConfig is not ready, no fetch is made and only the defaults set above apply.
        if (RateUsConfig.isReady) {
            RateUsConfig.mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener { LogHelper.logInfo(tag, "initRemoteConfig() :: fetchAndActivate successful = ${it.isSuccessful}") }
        }
        LogHelper.logInfo(tag, "initRemoteConfig() :: end")

        // Firebase installations
        FirebaseInstallations.getInstance()
            .id
            .addOnCompleteListener(Dispatcher(26))

        // Firebase -- final toggle
        LogHelper.toLogTag("AppInitializer").let {
            LogHelper.logInfo(it, "initializeFirebaseAnalytics() firebase init complete")
            val privacyPref = android.support.v4.media.session.PrefsHolder.store.prefs
                .getBoolean("privacy_pref", true)
            if (privacyPref) {
                // Collection is toggled only after consent was set above, using the same
                // privacy_pref value.
                AnalyticsHelper.mFirebaseAnalytics.setAnalyticsCollectionEnabled(true)
            } else {
                AnalyticsHelper.mFirebaseAnalytics.setAnalyticsCollectionEnabled(false)
            }
        }

        // First-time install telemetry
        if (android.support.v4.media.session.PrefsHolder.store.prefs.getBoolean("is_first_time", true)) {
            // Properties are written only when privacy is on and AnalyticsHelper is initialized.
            // is_first_time is cleared below either way, so a launch that skipped them does not
            // retry them later.
            if (android.support.v4.media.session.PrefsHolder.store.prefs.getBoolean("privacy_pref", true) &&
                AnalyticsHelper.isInitialized
            ) {
                // Counters start at zero on first launch.
                AnalyticsHelper.mFirebaseAnalytics.setUserProperty("last_opened", "0")
                AnalyticsHelper.mFirebaseAnalytics.setUserProperty("total_played_minutes", "0")
                AnalyticsHelper.mFirebaseAnalytics.setUserProperty("total_videos_played", "0")
                AnalyticsHelper.mFirebaseAnalytics.setUserProperty("videos_count", "0")
                AnalyticsHelper.mFirebaseAnalytics.setUserProperty("theme", android.support.v4.media.session.PrefsHolder.theme())
                AnalyticsHelper.mFirebaseAnalytics.setUserProperty("app_open_count", "0")
                AnalyticsHelper.mFirebaseAnalytics.setUserProperty("current_version_code", "0")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val localeTag = if (Resources.getSystem().configuration.locales.toLanguageTags()
                            .split(",").isNotEmpty()
                    ) {
                        // Takes the first tag of the comma-separated locale list, so "en-US,fr-FR"
                        // gives "en-US".
                        Resources.getSystem().configuration.locales.toLanguageTags()
                            .split(",")[0]
                    } else {
                        "NA"
                    }
                    AnalyticsHelper.mFirebaseAnalytics.setUserProperty("device_locale", localeTag)
                }
            }
            // Cleared before the referrer task is queued, so later launches skip this whole block,
            // including the referrer query, even if that query fails.
            android.support.v4.media.session.PrefsHolder.store.putBoolean("is_first_time", false)
            // The referrer client is built with the context from AppExecutors, not the context
            // passed to initialize.
            val appContext = AppExecutors.getAppContext()
            val referrerHelper = InstallReferralReporter(
                appContext,
                LogHelper.toLogTag("ReferrerHelper"),
                InstallReferrerClient.newBuilder(appContext).build()
            )
            // Referrer work is handed to AppExecutors.executor instead of running inline, and only
            // on a first launch.
            AppExecutors.executor.execute(referrerHelper)
        }
    }
}
