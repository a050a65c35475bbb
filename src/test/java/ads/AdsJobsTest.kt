package ads

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v4.media.session.PrefsHolder
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import app.billing2.BillingManagerImpl
import app.listeners.HomeActivityAction
import app.media4.VideoUtils
import app.wrapper.RateUsConfig
import app.wrapper.RemoteConfigDefaults
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdView
import com.google.android.ump.UserMessagingPlatform
import com.google.android.ump.UserMessagingPlatform.ServerAnswer
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import com.lantarix.pivideoplayer.player.PlayerTestSupport
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import com.lantarix.pivideoplayer.ui.activity.ListTests
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import com.lantarix.pivideoplayer.ui.activity.VideosInsideFolderActivity
import flags.AdsFlags
import pi.logger.LogFileManager
import state.PlayerGlobals
import util.PlaybackStats
import java.io.File
import kotlinx.coroutines.runBlocking
import java.time.Duration
import java.util.zip.ZipFile
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AdsJobsTest {
    private lateinit var context: Application

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        // Earlier tests in this JVM may have started consent, the ad SDKs and the ad triggers: begin as a fresh process.
        listOf(AdsSdkInitManager.initStarted, AdsSdkInitManager.sdkInitialized, AdsSdkInitManager.adsInitRequested,
            ConsentManager.initStarted, ConsentManager.shownConsentFormAlready).forEach { it.set(false) }
        AdsSdkInitManager.listeners.clear()
        ConsentManager.instance = null
        InterstitialLoadTrigger.triggerActive = false
        InterstitialLoadTrigger.triggerPending = false
        InterstitialLoadTrigger.activityRef = null
        AppOpenAdHelper.isRegistered = false
        AdsFlags.retryAttempt = 0
        AdsFlags.retryTargetTime = null
        PlaybackStats.currentAppSessionPlayedTimeInSec = 0
        PlayerGlobals.isPrepared = false
    }

    @After
    fun tearDown() {
        UserMessagingPlatform.answerUpdatesWith(ServerAnswer.NOT_REQUIRED)
        PlayerTestSupport.clearCodecs()
    }

    private fun activity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        return controller.setup().get()
    }

    private fun waitFor(condition: () -> Boolean) = ListTests.idleUntil(condition)

    private fun logged(text: String) = ShadowLog.getLogs().count { text in it.msg }

    /** Remote config as the console sends it: [value] under [key] over the in-code defaults, once the app's start has set those. */
    private fun remoteConfig(key: String, value: Any) {
        waitFor { logged("initRemoteConfig() :: end") > 0 }
        val task = RateUsConfig.mFirebaseRemoteConfig.setDefaultsAsync(RemoteConfigDefaults.defaults + (key to value))
        waitFor { task.isComplete }
    }

    /**
     * A user who has opened the app three times before (a fresh install as far as consent goes) taps
     * its launcher icon: the launcher's intent is followed from the splash screen to Home.
     */
    private fun home(): ActivityController<HomeActivity> {
        ListTests.library()
        PrefsHolder.store.putInt(24100, "installed_version_code")
        PrefsHolder.store.putInt(3, "app_open_count")
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val info = context.packageManager.queryIntentActivities(main, 0).single().activityInfo
        var next: Intent = main.setClassName(info.packageName, info.name)
        while (true) {
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
            shadowOf(Looper.getMainLooper()).idle()
            @Suppress("UNCHECKED_CAST")
            if (screen.get() is HomeActivity) return screen as ActivityController<HomeActivity>
            next = shadowOf(screen.get()).nextStartedActivity
        }
    }

    /** Home from the launcher, once its consent check has started the ad SDKs. */
    private fun homeWithAdsStarted(): ActivityController<HomeActivity> =
        home().also { waitFor { AdsSdkInitManager.sdkInitialized.get() } }

    /** The user opens a video from Home: the player screen on the playback service. */
    private fun openVideo(): PlayerActivity {
        PlayerTestSupport.registerCodecs()
        PlayerTestSupport.startService(context)
        val queue = arrayListOf(PlayerTestSupport.clipMeta())
        return PlayerTestSupport.launch(PlayerTestSupport.queueIntent(context, queue, 0)).get()
    }

    /** From the launcher on a fresh install, consent is asked once, the ad SDKs start once, and Home's banner is requested; no ad comes, so its container is hidden. */
    @Test
    fun fromTheLauncherTheAdSdksStartAndHomeRequestsItsBanner() {
        val home = home().get()
        waitFor { logged("all waterfall ad load failed for HOME_ACTIVITY_BOTTOM_BANNER") > 0 }
        assertTrue(AdsSdkInitManager.sdkInitialized.get())
        assertEquals(1, logged("checking for consent"))
        assertEquals(1, logged("consent given now"))
        assertEquals(1, logged("initializeApplovinSDK() :: method start"))
        assertTrue(AdsSdkInitManager.listeners.isEmpty())
        // Every step of the waterfall was asked, AppLovin's and AdMob's, then the house ad, which has no campaign.
        assertEquals(1, logged("loading 1. applovin_native_high for HOME_ACTIVITY_BOTTOM_BANNER"))
        assertEquals(1, logged("loading 9. pi_campaign_ad for HOME_ACTIVITY_BOTTOM_BANNER"))
        waitFor { home.findViewById<View>(2131362172)!!.visibility == View.GONE }
    }

    /** A consent server that can't be reached leaves the ad SDKs stopped and records the error. */
    @Test
    fun consentThatCannotBeAskedLeavesTheAdSdksStopped() {
        UserMessagingPlatform.answerUpdatesWith(ServerAnswer.UNREACHABLE)
        AdsSdkInitManager.checkConsentAndInitAdsSDKs(activity(), true)
        waitFor { logged("checkConsentAndInitAdsSDKs() :: Error Code = 2") > 0 }
        assertFalse(AdsSdkInitManager.adsInitRequested.get())
        assertFalse(ConsentManager.initStarted.get())
    }

    /** Where consent needs a form and none is given, the ad SDKs stay stopped and the form is asked for once. */
    @Test
    fun consentThatNeedsAFormLeavesTheAdSdksStopped() {
        UserMessagingPlatform.answerUpdatesWith(ServerAnswer.REQUIRED)
        val screen = activity()
        AdsSdkInitManager.checkConsentAndInitAdsSDKs(screen, true)
        waitFor { logged("checkConsentAndInitAdsSDKs() :: Error Code = 1") > 0 }
        AdsSdkInitManager.checkConsentAndInitAdsSDKs(screen, true)
        waitFor { logged("gatherConsent()") == 2 }
        assertEquals(1, logged("checkConsentAndInitAdsSDKs() :: Error Code = 1"))
        assertFalse(AdsSdkInitManager.adsInitRequested.get())
    }

    /** The first video opened asks Home's interstitial waterfall; every unit fails, so a retry is set a minute later. */
    @Test
    fun openingAVideoRequestsHomesInterstitial() {
        homeWithAdsStarted()
        openVideo()
        waitFor { logged("onAdFailed() :: retry #1 in 60000ms") > 0 }
        assertEquals(1, logged("requestLoad() :: first_video_open — starting load"))
        assertEquals(1, logged("loading 3. admob_interstitial_low for HOME_ACTIVITY_INTERSTITIAL"))
        assertEquals(1, logged("all waterfall ad load failed for HOME_ACTIVITY_INTERSTITIAL with 3 waterfalls"))
    }

    /** The player asks for its rectangle once the ad SDKs run; no ad comes, so none is held to show on pause. */
    @Test
    fun thePlayerRequestsItsRectangle() {
        homeWithAdsStarted()
        val player = openVideo()
        waitFor { logged("all waterfall ad load failed for VIDEO_PLAYER_ACTIVITY_RECTANGLE") > 0 }
        assertNotNull(player.bannerAdManager)
        assertFalse(player.bannerAdLoaded)
    }

    /** The folder screen asks for its bottom banner; no ad comes, so its container is hidden. */
    @Test
    fun theFolderScreenRequestsItsBanner() {
        homeWithAdsStarted()
        val intent = Intent(context, VideosInsideFolderActivity::class.java)
            .putExtra("selected_folder_path", File(ListTests.root, "Movies").absolutePath + "/")
        val folder = Robolectric.buildActivity(VideosInsideFolderActivity::class.java, intent).setup().get()
        waitFor { logged("all waterfall ad load failed for VIDEO_LIST_ACTIVITY_BOTTOM_BANNER") > 0 }
        waitFor { folder.binding.bannerAdContainer.visibility == View.GONE }
    }

    /** A shown banner's impression and click are reported as such, on the main thread at once; neither moves its waterfall on. */
    @Test
    fun aBannersImpressionAndClickAreReportedAsSuch() {
        val manager = BannerRectangularAdManager(AdPlacement.homeBottomBanner, activity(), object : AdLoadListener {
            override fun onAdLoaded() {}
            override fun onAdViewReady(view: View) {}
            override fun onAdFailed() {}
        })
        val listener = AdmobBannerListener(manager, AdView(context), 0)
        listener.onAdImpression()
        assertEquals(1, manager.retryCount)
        listener.onAdClicked()
        waitFor { logged("event=ad_clicked_event") == 1 }
        assertEquals(1, logged("event=ad_impression_event"))
        assertEquals(0, logged("loading 2."))
    }

    /** Back on Home after five minutes of play, the exit rectangle is asked for; the ad networks fail, the house ad loads, and the exit sheet shows it. */
    @Test
    fun backOnHomeTheExitAdFallsBackToTheHouseAdShownInTheExitSheet() {
        val campaign = JSONObject().put("campaignName", "pro").put("clickUrl", "https://example.com/pro")
            .put("imgUrl", "file://" + File("src/main/res/mipmap-mdpi/ic_launcher.png").absolutePath)
        remoteConfig("pi_campaign_rectangle_json", campaign.toString())
        val controller = homeWithAdsStarted()
        PlaybackStats.currentAppSessionPlayedTimeInSec = 300
        controller.pause().stop().restart().start().resume()
        val home = controller.get()
        waitFor { home.adsHelper.exitAdDone }
        assertEquals(1, logged("loading 8. pi_campaign_ad for HOME_ACTIVITY_EXIT_RECTANGLE"))

        // The exit sheet's caller (HomeActivityAction kind 0) puts the house ad in the sheet.
        assertEquals(true, HomeActivityAction(home, 0).invoke())
        waitFor { home.exitBottomSheet?.view?.findViewById<View>(R.id.ivAdImg) != null }
    }

    /** The app-open ad is asked for once Home's ads start, and again when the user comes back after 30 s away; none comes. */
    @Test
    fun theAppOpenAdIsRequestedAtStartAndOnReturn() {
        val home = homeWithAdsStarted()
        waitFor { logged("all waterfall ad load failed for APP_OPEN_AD_PLACEMENT") == 1 }
        assertTrue(AppOpenAdHelper.isRegistered)
        // Any time away counts as a return: the wait that remote config gave the helper when it registered (in this
        // test or an earlier one of the sandbox) becomes 0 s.
        AppOpenAdHelper.backgroundTimeoutSeconds = 0L
        // The user leaves and comes back to Home; the process lifecycle reports both moves (ProcessLifecycleOwner
        // may report them too where this sandbox's first app started it, so the count may pass 2).
        home.pause().stop()
        AppOpenAdHelper.onMoveToBackground()
        home.restart().start()
        AppOpenAdHelper.onMoveToForeground()
        waitFor { logged("all waterfall ad load failed for APP_OPEN_AD_PLACEMENT") >= 2 }
        assertFalse(AppOpenAdHelper.adManager.isAvailable())
    }

    /** Rule: a user Play reports as having bought remove_ads_forever gets no ad: Home queues no ad load and the player asks for no rectangle. */
    @Test
    fun aPaidUserGetsNoAds() {
        val billing = VideoUtils.getBillingManager(context) as BillingManagerImpl
        waitFor { billing.database != null }
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        billing.onPurchasesUpdated(ok, mutableListOf(Purchase("remove_ads_forever", "GPA.1", "t", 1, Purchase.PurchaseState.PURCHASED, true)))
        try {
            waitFor { billing.isProductSupported("remove_ads_forever") }
            home()
            val player = openVideo()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertTrue(AdsSdkInitManager.listeners.isEmpty())
            assertEquals(null, player.bannerAdManager)
            assertEquals(0, logged("Started Ad Loading"))
        } finally {
            // The billing manager is the process's: Play no longer lists the purchase, as for the next test's user.
            runBlocking { billing.syncPurchaseSnapshot(emptyList(), "remove_ads_forever") }
        }
    }

    /** The non-ad jobs of the ads classes — lifecycle gate and purchase-acknowledgement retry. */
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
        PrefsHolder.tinyDB.preferences.edit().putInt("installed_version_code", 24100).putInt("app_open_count", 1).commit()
        assertFalse(AdsHelper.canShowAds2())
        PrefsHolder.tinyDB.preferences.edit().putInt("app_open_count", 2).commit()
        assertTrue(AdsHelper.canShowAds2())
        PrefsHolder.tinyDB.preferences.edit().putInt("installed_version_code", 10799).commit()
        assertFalse(AdsHelper.canShowAds2())
    }

    /** Log snapshots land in Pi_Logger/Logs; the purge drops week-old files; the folder zips for feedback. */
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
