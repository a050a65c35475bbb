package app.video

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.EventManager
import app.billing.result.MessageError
import app.billing.result.ProductType
import app.billing.result.RestoreOutcome
import app.billing2.BillingManager
import app.billing2.BillingManagerImpl
import app.common.AbstractTextHost
import app.store.state.*
import com.lantarix.pivideoplayer.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import pi.logger.LogHelper
import java.lang.ref.WeakReference

/**
 * ViewModel for the Store screen.
 * Handles product queries, purchase flows, and store state management.
 */
class StoreViewModel(application: Application) : AndroidViewModel(application) {

    // Shared BillingManager instance that VideoApplication initializes (single source of truth)
    val billingManager: BillingManager =
        BillingManagerImpl.instance!!
    /**
     * The application context is kept so it can outlive any Activity; checkRemoveAds uses it to
     * load the error string.
     */
    val context: Context = application.applicationContext

    /**
     * Starts as Loading. The isPurchasing and isRestoring flags are set only while the state is
     * StoreStateSuccess, so calls made earlier change no flag.
     */
    private val _uiState: MutableStateFlow<StoreState> = MutableStateFlow(StoreStateLoading)
    val uiState: MutableStateFlow<StoreState> = _uiState

    /**
     * There is no replay and no buffer. An action emitted with no collector is lost, and emit
     * waits until every current collector has taken it.
     */
    private val _actionFlow: MutableSharedFlow<StoreAction> = MutableSharedFlow()
    val actionFlow: MutableSharedFlow<StoreAction> = _actionFlow

    private val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * All three run on IO inside viewModelScope, so they stop when the ViewModel is cleared.
     */
    init {
        val scope = viewModelScope
        scope.launch(dispatcher) { ProductInfoCoroutine(this@StoreViewModel).run() }
        scope.launch(dispatcher) { PurchaseCheckCoroutine(this@StoreViewModel).run() }
        scope.launch(dispatcher) { PurchaseObserverCoroutine(this@StoreViewModel).run() }
    }

    /**
     * Trigger a purchase flow for the specified product.
     * @param activity The current Activity context
     * @param productId The product identifier string
     */
    fun purchaseProduct(activity: Activity, productId: String) {
        // Prevent double-tap: ignore if a purchase is already in progress
        val currentState = _uiState.value
        // This guard only works once a StoreStateSuccess exists. In Loading or Error, repeated
        // taps each launch a flow.
        if (currentState is StoreStateSuccess && currentState.isPurchasing) {
            return
        }
        val latestState = _uiState.value
        if (latestState is StoreStateSuccess) {
            _uiState.value = latestState.copy(isPurchasing = true)
        }

        // Use WeakReference to avoid leaking the Activity if the coroutine suspends
        val activityRef: WeakReference<Activity> = WeakReference(activity)

        viewModelScope.launch(dispatcher) {
            // Re-resolve the Activity after suspension to avoid using a stale/destroyed reference
            val currentActivity: Activity? = activityRef.get()
            // A finishing or destroyed Activity must not be used to launch the purchase; both
            // cases fall through to the abort path below.
            if (currentActivity != null && !currentActivity.isFinishing) {
                val isDestroyed: Boolean = currentActivity.isDestroyed
                if (!isDestroyed) {
                    val result =
                        (billingManager as BillingManagerImpl).triggerPurchaseFlow2(
                            currentActivity,
                            productId,
                            ProductType.INAPP
                        )
                    // Re-read _uiState.value after the suspension to avoid overwriting
                    // concurrent state changes
                    val stateAfterLaunch = _uiState.value
                    val successState: StoreStateSuccess? = stateAfterLaunch as? StoreStateSuccess
                    if (successState != null) {
                        // The flag is cleared before the response code is checked, so the button
                        // is re-enabled on both success and failure.
                        _uiState.value = successState.copy(isPurchasing = false)
                    }
                    // Response code 0: the purchase flow was launched
                    if (result.responseCode == 0) {
                        // Only the launch of the flow is confirmed here, so no action is emitted
                        // on this path.
                        return@launch
                    }
                    LogHelper.logError(
                        TAG,
                        "purchaseProduct() :: Failed to launch purchase flow: ${result.debugMessage}"
                    )
                    val errorMsg: String = AbstractTextHost.describeBillingResult(
                        result.responseCode,
                        0
                    )
                    // Analytics are recorded before emitting, because emit may wait for
                    // collectors.
                    EventManager.trackStorePurchaseFailure(productId, errorMsg)
                    val purchaseFailed: StoreActionPurchaseFailed = StoreActionPurchaseFailed
                    _actionFlow.emit(purchaseFailed)
                    return@launch
                }
            }
            LogHelper.logWarning(
                TAG,
                "purchaseProduct() :: Activity no longer valid, aborting purchase"
            )
            // Clearing the flag here lets the user retry once a valid Activity is back.
            val abortedState = _uiState.value
            val successState: StoreStateSuccess? = abortedState as? StoreStateSuccess
            if (successState != null) {
                _uiState.value = successState.copy(isPurchasing = false)
                return@launch
            }
        }
    }

    /**
     * Restore previous purchases.
     * Queries the billing manager for existing purchases and updates state accordingly.
     * If the Remove Ads purchase is already known, the query is skipped.
     * Sets isRestoring=true during the operation so the UI can show a loading indicator.
     */
    fun restorePurchases() {
        val billingManagerImpl: BillingManagerImpl = billingManager as BillingManagerImpl
        // When the product is already supported, only Idle is emitted. isRestoring is never set
        // and no query runs.
        if (billingManagerImpl.isProductSupported("remove_ads_forever")) {
            viewModelScope.launch {
                val idle: StoreActionIdle = StoreActionIdle
                _actionFlow.emit(idle)
            }
            return
        }
        val currentState: StoreState = _uiState.value
        val successState: StoreStateSuccess? = currentState as? StoreStateSuccess
        if (successState != null) {
            _uiState.value = successState.copy(isRestoring = true)
        }
        viewModelScope.launch(dispatcher) {
            val resultWrapper: Any? =
                (billingManager as BillingManagerImpl).restorePurchases2("remove_ads_forever")
            // Any result other than RestoreOutcome counts as not owned, so a failed restore also
            // clears isRemoveAdsPurchased.
            val removeAdsOwned: Boolean =
                resultWrapper is RestoreOutcome && resultWrapper.hasPurchase
            // Re-read _uiState.value after the suspension to avoid overwriting
            // concurrent state changes
            val stateAfterRestore: StoreState = _uiState.value
            val restoredState: StoreStateSuccess? = stateAfterRestore as? StoreStateSuccess
            if (restoredState != null) {
                _uiState.value = restoredState.copy(
                    isRemoveAdsPurchased = removeAdsOwned,
                    isRestoring = false
                )
            }
            if (resultWrapper !is RestoreOutcome) {
                // A result that is neither RestoreOutcome nor MessageError updates the state but
                // emits no action.
                val messageError: MessageError = resultWrapper as? MessageError ?: return@launch
                LogHelper.logError(
                    TAG,
                    "Restore failed: ${messageError.message}"
                )
                val restoreFailed: StoreActionRestoreFailed =
                    StoreActionRestoreFailed
                _actionFlow.emit(restoreFailed)
                return@launch
            }
            val restoreSuccess: RestoreOutcome = resultWrapper
            // A successful restore always emits exactly one of the two outcome actions.
            if (restoreSuccess.hasPurchase) {
                val removeAdsPurchased: StoreActionRemoveAdsPurchased =
                    StoreActionRemoveAdsPurchased
                _actionFlow.emit(removeAdsPurchased)
            } else {
                val notPurchased: StoreActionRemoveAdsNotPurchased =
                    StoreActionRemoveAdsNotPurchased
                _actionFlow.emit(notPurchased)
            }
        }
    }

    /**
     * Re-queries the Remove Ads product details.
     * Shows an error state if the query fails.
     */
    fun checkRemoveAds() {
        // This replaces the whole state, so any isPurchasing or isRestoring flag is dropped. Only
        // failure sets a new state below.
        _uiState.value = StoreStateLoading
        viewModelScope.launch(dispatcher) {
            val result = (billingManager as BillingManagerImpl).queryAndCacheProductDetails2(
                "remove_ads_forever",
                ProductType.INAPP,
                false
            )
            if (!result.success) {
                val msg: String = context.getString(R.string.product_load_failed)
                _uiState.value = StoreStateError(msg)
                return@launch
            }
        }
    }

    companion object {
        private val TAG: String = LogHelper.toLogTag("StoreViewModel")
    }
}
