package app.feedback2

import android.app.Application
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity

/**
 * Builds a SendFeedBackViewModel for whatever class is requested, wiring a SavedStateHandle to it
 * on both create paths.
 */
class SendFeedBackViewModelFactory(
    private val application: Application,
    activity: SendFeedBackActivity
) : AbstractSavedStateViewModelFactory(activity, null) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // The key names the view model's saved-state entry, so view models stored under different
        // keys keep separate state.
        return SendFeedBackViewModel(application, handle) as T
    }
}
