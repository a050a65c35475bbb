/*
 * Zero-argument function for the store screen whose kind picks one action: purchase, restore,
 * check the ad state, close, or open the terms or privacy page. Those kinds return Unit. Kinds 6
 * and up return the activity's view model factory, store or creation extras.
 */
package app.listeners

import app.analytics.EventManager
import app.store.state.StoreStateSuccess
import app.util.IntentUtils
import app.video.StoreViewModel
import com.lantarix.pivideoplayer.ui.activity.StoreActivity
import java.util.LinkedHashMap

class StoreActionFunction(val activity: StoreActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any?{
        return when (kind) {
            // A purchase happens only in the success state, using its productId for both the
            // analytics event and purchaseProduct. Other states do nothing.
            0 -> { val store = activity; val state = (store.viewModel.value as StoreViewModel).uiState.value; if (state is StoreStateSuccess) { val productId = state.productId; EventManager.trackStoreContinueClick(productId); (store.viewModel.value as StoreViewModel).purchaseProduct(store, productId) }; Unit }
            // The restore click event records network availability before restorePurchases is
            // called.
            1 -> { val store = activity; EventManager.trackLinkedEvent("store_restore_click", LinkedHashMap<String, String?>().apply { this["is_internet_available"] = EventManager.getNetworkStatus() }); (store.viewModel.value as StoreViewModel).restorePurchases(); Unit }
            2 -> { val store = activity; (store.viewModel.value as StoreViewModel).checkRemoveAds(); Unit }
            3 -> { val store = activity; store.finish(); Unit }
            // Kinds 4 and 5 open a web view intent titled with a string resource.
            4 -> { val store = activity; store.startActivity(IntentUtils.webViewIntent(store, store.getString(2131886688), "https://vendor.example/terms.html")); Unit }
            5 -> { val store = activity; store.startActivity(IntentUtils.webViewIntent(store, store.getString(2131886589), "https://vendor.example/privacy.html")); Unit }
            6 -> { val store = activity; store.defaultViewModelProviderFactory }
            7 -> { val store = activity; store.viewModelStore }
            else -> { val store = activity; store.defaultViewModelCreationExtras }
        }
    }
}
