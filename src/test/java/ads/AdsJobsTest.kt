package ads

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Looper
import android.support.v4.media.session.b_2
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import app.billing2.BillingManagerImpl
import app.storage.TinyDB
import app.work.AppLovinSdkInitializer
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import com.lantarix.pivideoplayer.helpers.AppExecutors
import app.wrapper.RateUsConfig
import app.wrapper.RemoteConfigDefaults
import org.json.JSONObject
import adcallbacks.AdShowCallback
import androidx.test.core.app.ActivityScenario
import com.lantarix.pivideoplayer.ads.InterstitialAdManager
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import pi.logger.LogFileManager
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsJobsTest {
    private lateinit var context: Application

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        AppExecutors.appContext = context
        b_2.tinyDB = TinyDB().apply {
            preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }
        ShadowLog.clear()
        // Earlier tests in this JVM may have started consent and the ad SDKs: begin as a fresh process.
        listOf(AdsSdkInitManager.initStarted, AdsSdkInitManager.sdkInitialized, AdsSdkInitManager.adsInitRequested,
            ConsentManager.initStarted, ConsentManager.shownConsentFormAlready).forEach { it.set(false) }
        AdsSdkInitManager.listeners.clear()
        ConsentManager.instance = null
    }

    private fun activity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        return controller.setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }

    /**
     * AppLovin steps need its SDK started, which offline never completes; as on a device without
     * AppLovin, they are left out of the waterfall types (a step of an unknown type is skipped).
     */
    private fun withoutAppLovinSteps() {
        val types = JSONObject(RemoteConfigDefaults.defaults["waterfall_to_ad_type"] as String)
        types.keys().asSequence().toList().filter { it.startsWith("applovin") }.forEach { types.remove(it) }
        val task = RateUsConfig.mFirebaseRemoteConfig.setDefaultsAsync(RemoteConfigDefaults.defaults + ("waterfall_to_ad_type" to types.toString()))
        waitFor { task.isComplete }
    }

    private fun logged(text: String) = ShadowLog.getLogs().count { text in it.msg }

    /** Job 1: Home's consent check asks UMP once; once the ad SDK reports ready the queued listeners run. */
    @Test
    fun consentIsAskedOnceThenSdkStartRunsQueuedListeners() {
        // The user consented on an earlier run, so the stored consent allows ad requests at once.
        context.getSharedPreferences("ump_consent_state", Context.MODE_PRIVATE).edit().putInt("consent_status", 3).commit()
        var ran = 0
        AdsSdkInitManager.addListener(Runnable { ran++ })
        val home = activity()

        AdsSdkInitManager.checkConsentAndInitAdsSDKs(home, true)
        // The consent server can't be reached: the failure is recorded and stored consent still applies.
        waitFor { AdsSdkInitManager.initStarted.get() && logged("checkConsentAndInitAdsSDKs() :: Error Code = 2") > 0 }
        val asked = logged("checking for consent")
        AdsSdkInitManager.checkConsentAndInitAdsSDKs(home, true)
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(asked > 0)
        assertEquals(asked, logged("checking for consent"))
        assertEquals(0, ran)

        // The AppLovin SDK reports its start; the queued listener runs once and the queue empties.
        AppLovinSdkInitializer(context).onSdkInitialized(null)
        assertTrue(AdsSdkInitManager.sdkInitialized.get())
        assertEquals(1, ran)
        assertTrue(AdsSdkInitManager.listeners.isEmpty())
    }

    /** Job 2: with no ad network, the video-list banner's waterfall ends in its failure path and hides its container. */
    @Test
    fun bannerRequestEndsInFailureAndHidesItsContainer() {
        val screen = activity()
        val container = FrameLayout(screen).apply { visibility = View.VISIBLE }
        var manager: BannerRectangularAdManager? = null
        val callback = object : BannerContainerCallback(container) {
            override val manager get() = manager
        }
        withoutAppLovinSteps()
        manager = BannerRectangularAdManager(AdPlacement.videoListBottomBanner, screen, callback)

        manager.loadAd()
        waitFor { container.visibility == View.GONE }
        assertEquals(null, manager.adObject)
        assertTrue(logged("all waterfall ad load failed for VIDEO_LIST_ACTIVITY_BOTTOM_BANNER") >= 1)
        // The in-code waterfall reached the ad SDKs: native, banner and the house ad each got a request.
        assertTrue(logged("loading 1. admob_native_high for VIDEO_LIST_ACTIVITY_BOTTOM_BANNER") == 1)
        assertTrue(logged("loading 2. admob_banner_high for VIDEO_LIST_ACTIVITY_BOTTOM_BANNER") == 1)
        assertTrue(logged("loading 8. pi_campaign_ad for VIDEO_LIST_ACTIVITY_BOTTOM_BANNER") == 1)
    }

    /** Job 2: Home's interstitial asks AdMob for each unit of its waterfall and reports the failure once. */
    @Test
    fun interstitialWaterfallEndsInFailure() {
        // Home stays open only with video access.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            ShadowLog.clear()
            var failed = 0
            scenario.onActivity { home ->
                val callback = object : AdShowCallback {
                    override fun onAdLoaded() {}
                    override fun onAdViewReady(view: View) {}
                    override fun onAdFailed() { failed++ }
                    override fun onAdShown(network: AdNetwork) {}
                    override fun onAdShowFailed(network: AdNetwork, reason: String) {}
                    override fun onAdClosed() {}
                }
                InterstitialAdManager(AdPlacement.homeInterstitial, home, callback).loadAd()
            }
            waitFor { failed > 0 }
            assertEquals(1, failed)
            assertEquals(1, logged("loading 3. admob_interstitial_low for HOME_ACTIVITY_INTERSTITIAL"))
            assertEquals(1, logged("all waterfall ad load failed for HOME_ACTIVITY_INTERSTITIAL with 3 waterfalls"))
        }
    }

    /** Job 2: the app-open ad's waterfall asks AdMob for each unit and ends with no ad held. */
    @Test
    fun appOpenWaterfallEndsWithNoAd() {
        val loader = AppOpenAdLoader()
        loader.loadWaterfall(0, context)
        waitFor { logged("all waterfall ad load failed for APP_OPEN_AD_PLACEMENT with 3 waterfalls") > 0 }
        assertEquals(3, logged("admob app open ad load failed for APP_OPEN_AD_PLACEMENT"))
        assertFalse(loader.isAvailable())
        assertFalse(loader.loading)
    }

    /** Job 3: the non-ad jobs of the ads classes — lifecycle gate and purchase-acknowledgement retry. */
    @Test
    fun lifecycleGateAndAcknowledgementRetryKeepWorking() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        controller.create()
        assertFalse(AdsStartupTask(controller.get(), 2).invoke() as Boolean)
        controller.start()
        assertTrue(AdsStartupTask(controller.get(), 2).invoke() as Boolean)
        assertTrue(AdsStartupTask(context, 2).invoke() as Boolean)

        val billing = BillingManagerImpl()
        val failed = BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR).setDebugMessage("down").build()
        AdPaidEventListener("remove_ads_forever", billing, 1, "token").onAcknowledgePurchaseResponse(failed)
        waitFor { logged("Retrying in 2000ms") > 0 }
        AdPaidEventListener("remove_ads_forever", billing, 3, "token").onAcknowledgePurchaseResponse(failed)
        assertTrue(logged("Max retries reached for remove_ads_forever") > 0)
    }

    /** Rule: ads start from the configured app-open count (default 2) on the version that brought them. */
    @Test
    fun adsStartAtTheConfiguredOpenCount() {
        b_2.tinyDB.preferences.edit().putInt("installed_version_code", 24100).putInt("app_open_count", 1).commit()
        assertFalse(AdsHelper.canShowAds2())
        b_2.tinyDB.preferences.edit().putInt("app_open_count", 2).commit()
        assertTrue(AdsHelper.canShowAds2())
        b_2.tinyDB.preferences.edit().putInt("installed_version_code", 10799).commit()
        assertFalse(AdsHelper.canShowAds2())
    }

    /** Job 6: log snapshots land in Pi_Logger/Logs; the purge drops week-old files; the folder zips for feedback. */
    @Test
    fun logFilesArePurgedAndZipped() {
        val dir = File(context.filesDir, "Pi_Logger/Logs")
        val today = LogFileManager.writeLogSnapshot(context, true)!!
        val old = File(dir, "PiLog_01-01-2020.txt").apply { writeText("old") }
        AdsStartupTask(context, 1).invoke()
        assertFalse(old.exists())
        assertTrue(today.exists())

        val zip = File(context.cacheDir, "logs.zip")
        LogFileManager.zipDirectory(dir.path, zip.path)
        ZipFile(zip).use { file -> assertEquals(listOf("Logs/" + today.name), file.entries().toList().map { it.name }) }
    }
}
