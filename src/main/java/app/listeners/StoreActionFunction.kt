package app.listeners

import app.analytics.EventManager
import app.store.state.StoreStateSuccess
import app.util.IntentUtils
import app.video.StoreViewModel
import com.lantarix.pivideoplayer.ui.activity.StoreActivity
import java.util.LinkedHashMap

/**
 * Kinds 0 to 5 perform store screen actions and return Unit; kinds 6 and up return the activity's
 * view-model factory, store or creation extras.
 */
class StoreActionFunction(val activity: StoreActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any?{
        return when (kind) {
            // A purchase starts only in the success state; any other state drops the click.
            0 -> { val __m = activity; val __state = (__m.viewModel.value as StoreViewModel).uiState.value; if (__state is StoreStateSuccess) { val productId = __state.productId; EventManager.trackStoreContinueClick(productId); (__m.viewModel.value as StoreViewModel).purchaseProduct(__m, productId) }; Unit }
            // Network availability is recorded at click time, before the restore starts.
            1 -> { val __m = activity; EventManager.trackLinkedEvent("store_restore_click", LinkedHashMap<String, String?>().apply { this["is_internet_available"] = EventManager.getNetworkStatus() }); (__m.viewModel.value as StoreViewModel).restorePurchases(); Unit }
            2 -> { val __m = activity; (__m.viewModel.value as StoreViewModel).checkRemoveAds(); Unit }
            3 -> { val __m = activity; __m.finish(); Unit }
            4 -> { val __m = activity; __m.startActivity(IntentUtils.webViewIntent(__m, __m.getString(2131886688), "https://vendor.example/terms.html")); Unit }
            5 -> { val __m = activity; __m.startActivity(IntentUtils.webViewIntent(__m, __m.getString(2131886589), "https://vendor.example/privacy.html")); Unit }
            6 -> { val __m = activity; __m.defaultViewModelProviderFactory }
            7 -> { val __m = activity; __m.viewModelStore }
            else -> { val __m = activity; __m.defaultViewModelCreationExtras }
        }
    }
}
