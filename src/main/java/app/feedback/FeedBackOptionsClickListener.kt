/*
 * Handles the options dialog's negative button. When showBackButton is set, it cancels the shared
 * state and notifies observers. Otherwise it records a cancel-button close and finishes the
 * SendFeedBackActivity host.
 */
package app.feedback

import android.content.DialogInterface
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity

class FeedBackOptionsClickListener(
        val showBackButton: Boolean,
        val fragment: FeedBackOptionsFragment
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (showBackButton) {
            val activityViewModel = fragment.mActivityViewModel
            activityViewModel.state.cancel()
            fragment.mActivityViewModel.notifyStateChanged()
            return
        }
        // Cancel closes the activity.
        val activity = fragment.activity as? SendFeedBackActivity
        activity?.let {
            it.trackClose("cancel_button")
            it.finish()
        }
    }
}
