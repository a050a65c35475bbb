package app.feedback2

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandleController
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.savedstate.SavedStateRegistry
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity

/**
 * Builds a SendFeedBackViewModel for whatever class is requested, wiring a SavedStateHandle to it
 * on both create paths.
 */
internal class SendFeedBackViewModelFactory(
    private val application: Application,
    activity: SendFeedBackActivity
) : ViewModelProvider.OnRequeryFactory(), ViewModelProvider.Factory {

    companion object {
        // Tag under which the saved-state controller is kept on the view model.
        private const val TAG_SAVED_STATE_HANDLE_CONTROLLER = "androidx.lifecycle.savedstate.vm.tag"
    }

    private val savedStateRegistry: SavedStateRegistry? = activity.savedStateRegistry
    private val lifecycle: Lifecycle? = activity.lifecycle

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        // This key names the view model's saved-state entry, so view models stored under different
        // keys keep separate state.
        val key = extras[ViewModelProvider.VIEW_MODEL_KEY]
            ?: throw IllegalStateException("VIEW_MODEL_KEY must always be provided by ViewModelProvider")

        // With a registry, the handle is registered in the activity's saved state. Without one, it
        // is built from the creation extras instead.
        return if (savedStateRegistry != null) {
            val controller = SavedStateHandleController.create(
                savedStateRegistry, lifecycle!!, key, null
            )
            val vm = SendFeedBackViewModel(application, controller.handle)
            // The controller is kept as a tag on the view model so it lives as long as the view
            // model. attachHandleIfNeeded in onRequery relies on finding it.
            vm.setTagIfAbsent(TAG_SAVED_STATE_HANDLE_CONTROLLER, controller)
            vm as T
        } else {
            SendFeedBackViewModel(application, extras.createSavedStateHandle()) as T
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>
    ): T {
        // In this path the class's canonical name serves as the saved-state key.
        val canonicalName = modelClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")

        if (lifecycle == null) {
            throw UnsupportedOperationException(
                "AbstractSavedStateViewModelFactory constructed with empty constructor" +
                        " supports only calls to " +
                        "create(modelClass: Class<T>, extras: CreationExtras)."
            )
        }

        val controller = SavedStateHandleController.create(
            savedStateRegistry!!, lifecycle, canonicalName, null
        )
        val vm = SendFeedBackViewModel(application, controller.handle)
        vm.setTagIfAbsent(TAG_SAVED_STATE_HANDLE_CONTROLLER, controller)
        return vm as T
    }

    /**
     * Runs when an existing view model is returned from the store, reattaching its handle to the
     * current registry and lifecycle.
     */
    override fun onRequery(viewModel: ViewModel) {
        attachSavedState(viewModel)
    }

    private fun attachSavedState(viewModel: ViewModel) {
        savedStateRegistry?.let {
            SavedStateHandleController.attachHandleIfNeeded(viewModel, it, lifecycle!!)
        }
    }
}
