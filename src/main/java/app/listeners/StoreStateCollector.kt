package app.listeners

import app.state.StoreRestoreCallback
import app.video.StoreViewModel
import com.lantarix.pivideoplayer.ui.activity.StoreActivity

class StoreStateCollector(val activity: StoreActivity) {
    /**
     * Suspends while collecting; every action goes to StoreRestoreCallback.
     */
    suspend fun collect() {
        (activity.viewModel.value as StoreViewModel).actionFlow.collect(StoreRestoreCallback(activity))
    }
}
