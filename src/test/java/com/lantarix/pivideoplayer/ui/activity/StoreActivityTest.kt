package com.lantarix.pivideoplayer.ui.activity

import android.app.Application
import android.os.Looper
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import app.billing2.BillingManagerImpl
import app.billing2.ConnectionState
import app.listeners.StoreActionFunction
import app.store.state.StoreStateError
import app.video.StoreViewModel
import com.lantarix.pivideoplayer.R
import com.raltator.playbilling.core.db.BillingDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// The application starts the billing manager (VideoApplication.onCreate); the test uses that one.
@RunWith(RobolectricTestRunner::class)
class StoreActivityTest {

    @After
    fun tearDown() {
        BillingDatabase.INSTANCE?.close()
        BillingDatabase.INSTANCE = null
        BillingManagerImpl.instance = null
    }

    @Test
    fun storeWithoutPlayShowsErrorRetriesAndRestoresNothing() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val manager = BillingManagerImpl.instance!!
        waitFor { manager.database != null && manager.connectionState.value == ConnectionState.CLOSED }

        // An unpaid user sees Home's store item, and it opens the store.
        val homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = homeController.get()
        shadowOf(Looper.getMainLooper()).idle()
        val storeItem = home.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.remove_ad)
        assertTrue(storeItem.isVisible)
        home.onOptionsItemSelected(storeItem)
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(StoreActivity::class.java.name, opened.component!!.className)
        // Home observes app-wide LiveData: closed here so no later test's Home meets its observers.
        homeController.destroy()
        val activity = Robolectric.buildActivity(StoreActivity::class.java, opened).setup().get()
        val viewModel = activity.viewModel.value as StoreViewModel
        waitFor { viewModel.uiState.value is StoreStateError }
        assertEquals(app.getString(R.string.store_load_error), (viewModel.uiState.value as StoreStateError).message)

        // Retry asks Play again and fails again.
        StoreActionFunction(activity, 2)()
        waitFor { (viewModel.uiState.value as? StoreStateError)?.message == app.getString(R.string.product_load_failed) }

        // Restore cannot reach Play: nothing is bought, and the screen says so.
        // Terms open in the web view.
        StoreActionFunction(activity, 4)()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://vendor.example/terms.html", page.getStringExtra("webUrl"))

        ShadowToast.reset()
        StoreActionFunction(activity, 1)()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.toast_processing_failure), ShadowToast.getTextOfLatestToast())
        assertEquals(false, manager.isProductSupported("remove_ads_forever"))
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
