/*
 * Builds StoreActivity's Compose content. JVPThemeStore wires six StoreActionFunction instances,
 * told apart by index 0 to 5, as the screen's callbacks and starts the activity's state collector
 * once. StoreContent collects the view model's uiState, tracks the view and load-failure events at
 * most once each while it stays composed, and renders the state through showUiState under a dark
 * color scheme.
 */
package content

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import app.analytics.EventManager
import app.listeners.StoreActionFunction
import app.listeners.StoreStateCollector
import app.store.state.StoreStateError
import app.store.state.StoreStateSuccess
import app.video.ui.showUiState
import app.video.StoreViewModel
import com.lantarix.pivideoplayer.ui.activity.StoreActivity

/** StoreActivity's content: the store screen, its actions and its action collector. */
@Composable
fun JVPThemeStore(activity: StoreActivity) {
    // The cast requires the activity's viewModel to hold a StoreViewModel, or it throws
    // ClassCastException; each callback is bound to invoke on its own instance.
    StoreContent(
        viewModel = activity.viewModel.value as StoreViewModel,
        onBuyClick = StoreActionFunction(activity, 0)::invoke,
        onRestoreClick = StoreActionFunction(activity, 1)::invoke,
        onRetryClick = StoreActionFunction(activity, 2)::invoke,
        onBackClick = StoreActionFunction(activity, 3)::invoke,
        onTermsClick = StoreActionFunction(activity, 4)::invoke,
        onPrivacyClick = StoreActionFunction(activity, 5)::invoke
    )
    // Keyed on Unit, the collector starts on first composition and is cancelled only when this
    // content leaves composition, not on recomposition.
    LaunchedEffect(Unit) { StoreStateCollector(activity).collect() }
}

/**
 * The app's dark theme around the store screen for the view model's state; "store_page_viewed" is
 * tracked once when the product has loaded, the load failure once when it has failed.
 */
@Composable
fun StoreContent(
    viewModel: StoreViewModel,
    onBuyClick: () -> Unit,
    onRestoreClick: () -> Unit,
    onRetryClick: () -> Unit,
    onBackClick: () -> Unit,
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit
) {
    val state by viewModel.uiState.collectAsState()
    // remember keeps both flags across recompositions; a fresh composition, such as one after the
    // activity is recreated, starts them at false again.
    var viewedEventSent by remember { mutableStateOf(false) }
    var failedEventSent by remember { mutableStateOf(false) }
    // Reruns on each state change; for example, an error followed by a successful retry tracks one
    // failure and then one view, and a second error after that is not tracked.
    LaunchedEffect(state) {
        if (state is StoreStateSuccess && !viewedEventSent) {
            EventManager.trackScreenEvent("store_page_viewed")
            viewedEventSent = true
        } else if (state is StoreStateError && !failedEventSent) {
            EventManager.trackStorePageLoadFailed()
            failedEventSent = true
        }
    }
    MaterialTheme(colorScheme = darkColorScheme()) {
        showUiState(state, onBuyClick, onRestoreClick, onRetryClick, onBackClick, onTermsClick, onPrivacyClick)
    }
}
