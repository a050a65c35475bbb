/*
 * Collects store actions from a flow and turns each into a short toast on the given activity. A
 * completed remove-ads purchase also runs close, which by default finishes the activity.
 */
package app.state

import android.app.Activity
import android.widget.Toast
import app.store.state.StoreAction
import app.store.state.StoreActionIdle
import app.store.state.StoreActionPending
import app.store.state.StoreActionPurchaseFailed
import app.store.state.StoreActionRemoveAdsNotPurchased
import app.store.state.StoreActionRemoveAdsPurchased
import app.store.state.StoreActionRestoreFailed
import com.lantarix.pivideoplayer.R
import kotlinx.coroutines.flow.FlowCollector

/**
 * Tells the user the outcome of a purchase or restore; once Play reports remove ads bought the
 * store closes ([close]).
 */
class StoreRestoreCallback(
    private val activity: Activity,
    private val close: () -> Unit = { activity.finish() }
) : FlowCollector<StoreAction> {
    override suspend fun emit(value: StoreAction) {
        when (value) {
            StoreActionRemoveAdsPurchased -> {
                toast(R.string.toast_pro_features_unlocked)
                close()
            }
            StoreActionRemoveAdsNotPurchased -> toast(R.string.toast_no_purchases_found)
            StoreActionPending -> toast(R.string.toast_purchase_pending)
            // Both failure kinds share one message.
            StoreActionPurchaseFailed, StoreActionRestoreFailed ->
                toast(R.string.toast_processing_failure)
            // Idle shows nothing, and every other action gives exactly one toast.
            StoreActionIdle -> Unit
        }
    }

    private fun toast(resId: Int) {
        // The toast uses LENGTH_SHORT with the activity as its context, and resId must name a
        // string resource.
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show()
    }
}
