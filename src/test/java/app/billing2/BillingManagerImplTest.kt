/*
 * Tests the process's BillingManagerImpl singleton against Play Billing results fed in directly.
 * setUp polls until the manager is CONNECTED and its coroutine scope has no running child jobs.
 * tearDown waits for that quiet state again, closes the Room BillingDatabase and clears both
 * singletons. Each test then checks the connection state, the paid state from isProductSupported
 * and the stored purchase record.
 */
package app.billing2

import android.os.Looper
import app.billing.result.MessageError
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.raltator.playbilling.core.db.BillingDatabase
import connection.BillingConnectionListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingManagerImplTest {
    // The application started the billing manager (VideoApplication.onCreate); the tests use that one.
    private val manager = BillingManagerImpl.instance!!

    /** True once none of the manager's background work (Room, Play's answers) is running. */
    private fun settled() = manager.coroutineScope.coroutineContext[Job]!!.children.none()

    @Before
    fun setUp() {
        // Room opens, then the Play Billing stand-in connects and the product and purchases are synced.
        waitFor { manager.connectionState.value == ConnectionState.CONNECTED && settled() }
    }

    @After
    fun tearDown() {
        waitFor { settled() }
        // The database is closed and both singletons are nulled, so the next test does not reuse
        // this database or manager.
        BillingDatabase.INSTANCE?.close()
        BillingDatabase.INSTANCE = null
        BillingManagerImpl.instance = null
    }

    @Test
    fun billingUnavailableClosesTheManagerAndRestoreFails() {
        BillingConnectionListener(manager).onBillingSetupFinished(
            BillingResult.newBuilder().setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE).build()
        )
        assertEquals(ConnectionState.CLOSED, manager.connectionState.value)
        // Once the manager is closed, restoring purchases returns a MessageError instead of
        // querying Play.
        assertTrue(runBlocking { manager.restorePurchases2("remove_ads_forever") } is MessageError)
        assertFalse(manager.isProductSupported("remove_ads_forever"))
    }

    @Test
    fun onlyPurchasedFromPlayCountsAsPaid() {
        manager.onPurchasesUpdated(ok(), mutableListOf(purchase(Purchase.PurchaseState.PENDING)))
        // The test waits until the pending purchase has been recorded before asserting, so the
        // false result is not just work that has not run yet.
        waitFor { manager.purchaseStates["remove_ads_forever"] != null }
        assertFalse(manager.isProductSupported("remove_ads_forever"))

        manager.onPurchasesUpdated(ok(), mutableListOf(purchase(Purchase.PurchaseState.PURCHASED)))
        waitFor { manager.isProductSupported("remove_ads_forever") }
        // The paid state is also persisted: the Room record reads PURCHASED.
        val record = runBlocking { manager.database!!.purchaseDao().queryPurchaseRecord("remove_ads_forever") }
        assertEquals("PURCHASED", record!!.purchaseState.name)
    }

    @Test
    fun purchaseNoLongerListedByPlayIsCleared() {
        manager.onPurchasesUpdated(ok(), mutableListOf(purchase(Purchase.PurchaseState.PURCHASED)))
        waitFor { manager.isProductSupported("remove_ads_forever") }

        // An empty snapshot for the product means Play no longer lists it.
        runBlocking { manager.syncPurchaseSnapshot(emptyList(), "remove_ads_forever") }
        assertFalse(manager.isProductSupported("remove_ads_forever"))
        val record = runBlocking { manager.database!!.purchaseDao().queryPurchaseRecord("remove_ads_forever") }
        // The record is kept, not deleted, and its state becomes NONE.
        assertEquals("NONE", record!!.purchaseState.name)
    }

    private fun ok() = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

    /** A purchase of remove_ads_forever as Play reports it once acknowledged (so no acknowledgement outlives the test). */
    private fun purchase(state: Int) = Purchase("remove_ads_forever", "GPA.1", "token-$state", 1, state, true)

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper each round so that work posted to
     * the main thread runs; check() throws "timed out" once the time is up.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
