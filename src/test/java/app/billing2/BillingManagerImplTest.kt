package app.billing2

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.billing.result.MessageError
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.raltator.playbilling.core.db.BillingDatabase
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
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BillingManagerImplTest {
    private lateinit var manager: BillingManagerImpl

    @Before
    fun setUp() {
        manager = BillingManagerImpl()
        manager.initialize(ApplicationProvider.getApplicationContext())
        // Room opens and Play is asked in the background; no Play service answers under Robolectric.
        waitFor { manager.database != null && manager.connectionState.value == ConnectionState.CLOSED }
    }

    @After
    fun tearDown() {
        BillingDatabase.INSTANCE?.close()
        BillingDatabase.INSTANCE = null
    }

    @Test
    fun startsUnpaidWithBillingUnavailable() {
        assertEquals(ConnectionState.CLOSED, manager.connectionState.value)
        assertFalse(manager.isProductSupported("remove_ads_forever"))
        assertTrue(ShadowLog.getLogsForTag("PiBillingManagerImpl").any { "Billing unavailable" in it.msg })
    }

    @Test
    fun onlyPurchasedFromPlayCountsAsPaid() {
        manager.onPurchasesUpdated(ok(), mutableListOf(purchase(state = 4)))
        waitFor { manager.purchaseStates["remove_ads_forever"] != null }
        assertFalse(manager.isProductSupported("remove_ads_forever"))

        manager.onPurchasesUpdated(ok(), mutableListOf(purchase(state = 0)))
        waitFor { manager.isProductSupported("remove_ads_forever") }
        val record = runBlocking { manager.database!!.purchaseDao().queryPurchaseRecord("remove_ads_forever") }
        assertEquals("PURCHASED", record!!.purchaseState.name)
    }

    @Test
    fun purchaseNoLongerListedByPlayIsCleared() {
        manager.onPurchasesUpdated(ok(), mutableListOf(purchase(state = 0)))
        waitFor { manager.isProductSupported("remove_ads_forever") }

        runBlocking { manager.syncPurchaseSnapshot(emptyList(), "remove_ads_forever") }
        assertFalse(manager.isProductSupported("remove_ads_forever"))
        val record = runBlocking { manager.database!!.purchaseDao().queryPurchaseRecord("remove_ads_forever") }
        assertEquals("NONE", record!!.purchaseState.name)
    }

    @Test
    fun restoreWithoutPlayReportsNothingBought() {
        val result = runBlocking { manager.restorePurchases2("remove_ads_forever") }
        assertTrue(result is MessageError)
        assertFalse(manager.isProductSupported("remove_ads_forever"))
    }

    private fun ok() = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

    /** A purchase as Play's JSON carries it; purchaseState 0 is purchased, 4 pending. */
    private fun purchase(state: Int) = Purchase(
        """{"orderId":"GPA.1","productId":"remove_ads_forever","purchaseTime":1,"purchaseState":$state,""" +
            """"purchaseToken":"token-$state","acknowledged":false}""",
        "sig"
    )

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
