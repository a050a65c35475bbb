package ads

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
        manager = BannerRectangularAdManager(AdPlacement.videoListBottomBanner, screen, callback)

        manager.loadAd()
        waitFor { container.visibility == View.GONE }
        assertEquals(null, manager.adObject)
        assertTrue(logged("all waterfall ad load failed for VIDEO_LIST_ACTIVITY_BOTTOM_BANNER") >= 1)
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
}
