package com.lantarix.pivideoplayer.ui.activity

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import ads.AdsHelper
import app.billing2.BillingManagerImpl
import app.billing2.ConnectionState
import app.listeners.StoreActionFunction
import app.store.state.StoreStateLoading
import app.store.state.StoreStateSuccess
import app.video.StoreViewModel
import com.lantarix.pivideoplayer.R
import com.raltator.playbilling.core.db.BillingDatabase
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

// The application starts the billing manager (VideoApplication.onCreate) on the Play Billing stand-in.
@RunWith(RobolectricTestRunner::class)
class StoreActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val manager = BillingManagerImpl.instance!!
    private lateinit var home: ActivityController<HomeActivity>
    private lateinit var store: ActivityController<StoreActivity>

    /** The store's progress spinner never stops asking for frames: frames come only as the clock moves. */
    @Before
    fun setUp() = ShadowChoreographer.setPaused(true)

    @After
    fun tearDown() {
        if (!home.get().isDestroyed) home.destroy()
        if (!store.get().isDestroyed) store.destroy()
        // Compose's UI dispatcher outlives the test: what the screens posted to the main looper runs before the
        // looper is reset, or the dispatcher waits on it for good and no later screen's effects start.
        shadowOf(Looper.getMainLooper()).idle()
        // The manager's background work ends before its database closes.
        waitFor { manager.coroutineScope.coroutineContext[Job]!!.children.none() }
        BillingDatabase.INSTANCE?.close()
        BillingDatabase.INSTANCE = null
        BillingManagerImpl.instance = null
        // AdsSdkInitManager keeps the first application it meets for the whole JVM: no paid state outlives the test.
        manager.purchaseStates.clear()
    }

    /** An unpaid user opens the store from Home's menu item; it shows the product once Play answers. */
    private fun openStore(): StoreActivity {
        waitFor { manager.database != null && manager.connectionState.value == ConnectionState.CONNECTED }
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val storeItem = storeItem()
        assertTrue(storeItem.isVisible)
        home.get().onOptionsItemSelected(storeItem)
        val opened = shadowOf(home.get()).nextStartedActivity
        assertEquals(StoreActivity::class.java.name, opened.component!!.className)
        home.pause()
        store = Robolectric.buildActivity(StoreActivity::class.java, opened).setup()
        val activity = store.get()
        waitFor { activity.viewModel().uiState.value is StoreStateSuccess }
        // The screen is drawn: its content collects the store's actions before the user taps.
        waitFor { activity.viewModel().actionFlow.subscriptionCount.value > 0 }
        return activity
    }

    private fun storeItem() = home.get().findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.remove_ad)

    private fun StoreActivity.viewModel() = viewModel.value as StoreViewModel

    @Test
    fun storeShowsTheProductAndBuyEndsUnpaid() {
        val store = openStore()
        val product = store.viewModel().uiState.value as StoreStateSuccess
        assertEquals("Remove ads forever", product.title)
        assertEquals("$1.99", product.formattedPrice)

        // Buy opens Play's flow; the stand-in's user leaves it without paying.
        StoreActionFunction(store, 0)()
        waitFor { ShadowLog.getLogsForTag("PiBillingManagerImpl").any { "User cancelled" in it.msg } }
        assertFalse(manager.isProductSupported("remove_ads_forever"))

        // Retry shows the loading state, asks Play again and shows the product once it answers.
        val answers = { ShadowLog.getLogsForTag("PiBillingManagerImpl").count { "onProductDetailsResponse" in it.msg } }
        val before = answers()
        StoreActionFunction(store, 2)()
        assertTrue(store.viewModel().uiState.value is StoreStateLoading)
        waitFor { answers() > before && store.viewModel().uiState.value is StoreStateSuccess }

        // Terms and privacy open in the web view.
        StoreActionFunction(store, 4)()
        assertEquals("https://vendor.example/terms.html", shadowOf(store).nextStartedActivity.getStringExtra("webUrl"))
        StoreActionFunction(store, 5)()
        assertEquals("https://vendor.example/privacy.html", shadowOf(store).nextStartedActivity.getStringExtra("webUrl"))
    }

    @Test
    fun restoreSaysNothingWasBought() {
        val store = openStore()
        ShadowToast.reset()
        StoreActionFunction(store, 1)()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.toast_no_purchases_found), ShadowToast.getTextOfLatestToast())
        assertFalse(manager.isProductSupported("remove_ads_forever"))
    }

    @Test
    fun purchaseCompletedByTheTestRemovesTheAds() {
        val store = openStore()
        manager.billingClient!!.userCompletesPurchases(true)
        StoreActionFunction(store, 0)()
        // Play's answer makes the user paid; the app acknowledges the purchase and the store closes.
        waitFor { store.isFinishing }
        assertEquals(app.getString(R.string.toast_pro_features_unlocked), ShadowToast.getTextOfLatestToast())
        assertTrue(manager.isProductSupported("remove_ads_forever"))
        waitFor { runBlocking { manager.database!!.purchaseDao().queryPurchaseRecord("remove_ads_forever")!!.isAcknowledged } }
        assertFalse(AdsHelper.canShowAds2())

        // Back on Home (with video access, so it stays open), the store item is gone with the ads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        home.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertFalse(storeItem().isVisible)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
