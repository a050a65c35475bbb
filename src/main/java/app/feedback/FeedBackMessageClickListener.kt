/*
 * Handles the two buttons of the feedback message dialog, chosen by buttonIndex: 0 cancels the
 * whole flow and any other value submits. Cancel removes both feedback screens from the back
 * stack, records the close and finishes the host activity. Submit builds a snapshot from the
 * shared view model state and marks the state as submitting. It then tells the presenter, clears
 * the back stack and hands the snapshot to the view model.
 */
package app.feedback

import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import app.feedback.model.FeedbackSubmitSnapshot
import app.feedback.model.PendingAction
import app.feedback.model.ScreenState
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity

class FeedBackMessageClickListener(
        val fragment: FeedBackMessageFragment,
        val buttonIndex: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (buttonIndex) {
            0 -> {
                // Cancel dismisses all feedback screens and returns to the host.
                val fragmentManager = fragment.activity!!.supportFragmentManager
                // Inclusive pops remove the named entry and every entry above it.
                fragmentManager.popBackStack(FeedBackOptionsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                fragmentManager.popBackStack("FinalFeedBackFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                // Back to the host.
                val activity = fragment.activity as? SendFeedBackActivity
                // The close is tracked and the activity finished only when the host is a
                // SendFeedBackActivity; otherwise cancel just pops the screens.
                activity?.let {
                    it.trackClose("cancel_button")
                    it.finish()
                }
            }

            else -> {
                // OK submits the trimmed message for the selected option.
                val activity = fragment.activity as? SendFeedBackActivity
                activity?.let {
                    val activityViewModel = fragment.mActivityViewModel
                    val message = fragment.etMessage.text.toString()
                    val state = activityViewModel.state
                    val optionId = state.source
                    val optionRef = state.l1Option
                    // Submission goes ahead only from the shown-message state, with no pending
                    // action and both option fields set. Switching screenState to SUBMITTING means
                    // a repeated OK click fails this check and does nothing.
                    val snapshotToSubmit = if (state.screenState == ScreenState.MESSAGE_SHOWN &&
                            state.pendingAction == PendingAction.NONE &&
                            optionId != null && optionRef != null) {
                        // The message is trimmed before the flag is derived: "  hi " becomes "hi"
                        // with the flag true, while "   " becomes empty with the flag false.
                        val trimmedMessage = message.trim()
                        FeedbackSubmitSnapshot(
                                optionId,
                                optionRef,
                                state.l2Option,
                                trimmedMessage,
                                trimmedMessage.length > 0
                        ).also { snapshot ->
                            state.submitSnapshot = snapshot
                            state.screenState = ScreenState.SUBMITTING
                        }
                    } else {
                        null
                    }
                    // The order is fixed: observers are notified, then the presenter is told, then
                    // the screens are popped, and only then does the view model submit the
                    // snapshot.
                    snapshotToSubmit?.let { snapshot ->
                        fragment.mActivityViewModel.notifyStateChanged()
                        val sink = it.presenter
                        sink.onSubmitClicked(snapshot)
                        val fragmentManager = fragment.activity!!.supportFragmentManager
                        fragmentManager.popBackStack(FeedBackOptionsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        fragmentManager.popBackStack("FinalFeedBackFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        fragment.mActivityViewModel.submitFeedback(snapshot)
                    }
                }
            }
        }
    }
}
