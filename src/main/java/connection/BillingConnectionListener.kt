/*
 * Moves BillingManagerImpl's connectionState in response to the billing client's callbacks, and
 * chooses between syncing, closing and retrying. The listener shares the manager's reconnect
 * counter and state with scheduleReconnect2, which it calls after each recoverable failure. Once
 * the state is CLOSED, a later disconnect changes nothing and schedules nothing.
 */
package connection

import app.billing2.BillingManagerImpl
import app.billing2.ConnectionState
import app.billing2.RemoveAdsPurchaseCoroutine
import app.billing.BillingCallbacks
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.launch
import pi.logger.logInfo
import pi.logger.logWarning

/**
 * Connection callbacks of the billing client: on OK the manager is CONNECTED and syncs the product
 * and the purchases from Play; a code saying billing is unavailable on this device closes the
 * manager (no reconnects); any other failure or a disconnect schedules a reconnect.
 */
class BillingConnectionListener(private val manager: BillingManagerImpl) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val code = billingResult.responseCode
        when {
            code == BillingResponseCode.OK -> {
                logInfo(TAG, "onBillingSetupFinished() :: Connected")
                // Resets the counter so that later reconnects count from zero again.
                manager.reconnectAttempts = 0
                manager.connectionState.value = ConnectionState.CONNECTED
                // The sync runs in the manager's coroutine scope, so this callback returns without
                // waiting for it.
                manager.coroutineScope.launch { RemoveAdsPurchaseCoroutine(manager)() }
            }
            // The order of checks matters: OK is tested first, then the fatal set, and any code in
            // neither falls through to the retry branch.
            code in BillingManagerImpl.fatalResponseCodes -> {
                logWarning(TAG, "onBillingSetupFinished() :: Billing unavailable (code=$code): ${billingResult.debugMessage}")
                BillingCallbacks.recordBillingFailure2("billing_unavailable", billingResult.debugMessage, code, false)
                manager.connectionState.value = ConnectionState.CLOSED
            }
            else -> {
                logWarning(TAG, "onBillingSetupFinished() :: Setup failed (code=$code): ${billingResult.debugMessage}")
                BillingCallbacks.recordBillingFailure2("billing_setup_failed", billingResult.debugMessage, code, false)
                manager.connectionState.value = ConnectionState.DISCONNECTED
                manager.scheduleReconnect2()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        logWarning(TAG, "onBillingServiceDisconnected() :: Disconnected")
        // Once setup has closed the manager, a disconnect must not restart reconnects or overwrite
        // CLOSED with DISCONNECTED.
        if (manager.connectionState.value == ConnectionState.CLOSED) return
        manager.connectionState.value = ConnectionState.DISCONNECTED
        manager.scheduleReconnect2()
    }

    private companion object {
        const val TAG = "PiBillingManagerImpl"
    }
}
