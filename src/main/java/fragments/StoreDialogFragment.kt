/*
 * Hosts the store's Compose screen inside a full-screen dialog. The fragment-scoped StoreViewModel
 * supplies the state and the purchase, restore and ad-status calls. StoreContent's callbacks are
 * wired to those calls, to analytics events, to dismiss and to opening the terms and privacy
 * pages. Actions the view model emits are collected while the content is shown and handled by
 * StoreRestoreCallback, whose closing callback dismisses the dialog.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.analytics.EventManager
import app.state.StoreRestoreCallback
import app.store.state.StoreStateSuccess
import app.util.IntentUtils
import app.video.StoreViewModel
import com.lantarix.pivideoplayer.R
import content.StoreContent

/**
 * The store shown in place over Home (full screen), with the same screen and actions as
 * StoreActivity; closing dismisses the dialog.
 */
class StoreDialogFragment : DialogFragment() {
    /**
     * viewModels() scopes the view model to this fragment, so it survives a configuration change
     * and is cleared only when the fragment is finally destroyed.
     */
    private val viewModel: StoreViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called here. A
        // frameless style with a no-action-bar theme gives the dialog its full-screen look.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                StoreContent(
                    viewModel = viewModel,
                    onBuyClick = {
                        val state = viewModel.uiState.value
                        if (state is StoreStateSuccess) {
                            // State is read at tap time. A tap while the screen is in any state
                            // other than StoreStateSuccess is ignored, so no purchase starts
                            // without a product id.
                            EventManager.trackStoreContinueClick(state.productId)
                            viewModel.purchaseProduct(requireActivity(), state.productId)
                        }
                    },
                    onRestoreClick = {
                        EventManager.trackLinkedEvent(
                            "store_restore_click",
                            linkedMapOf<String, String?>("is_internet_available" to EventManager.getNetworkStatus())
                        )
                        viewModel.restorePurchases()
                    },
                    onRetryClick = { viewModel.checkRemoveAds() },
                    onBackClick = { dismiss() },
                    onTermsClick = { openPage(R.string.terms_conditions, "https://vendor.example/terms.html") },
                    onPrivacyClick = { openPage(R.string.privacy_policy, "https://vendor.example/privacy.html") }
                )
                // LaunchedEffect(Unit) starts once when the content enters composition and is
                // cancelled when it leaves, so there is only ever one collector of actionFlow.
                LaunchedEffect(Unit) { viewModel.actionFlow.collect(StoreRestoreCallback(requireActivity()) { dismiss() }) }
            }
        }

    private fun openPage(titleRes: Int, url: String) {
        // The page title is resolved from the string resource before the web-view intent is built.
        startActivity(IntentUtils.webViewIntent(requireContext(), getString(titleRes), url))
    }
}
