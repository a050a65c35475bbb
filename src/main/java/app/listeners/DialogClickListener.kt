/*
 * Click handler for several dialogs, picking its behaviour from actionType and casting target to
 * the host type that behaviour needs: clearing history from an activity or a fragment, opening the
 * system folder picker, asking for storage permission, or, for any other value, advancing the
 * feedback flow. In the feedback branch the clicked option and the fragment's showBackButton
 * argument decide whether a first-level or second-level pick is written to the shared view-model
 * state. The state is then notified and the presenter told. Finally a nested options dialog or the
 * final message dialog is shown, depending on whether the option has sub-options.
 */
package app.listeners

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.feedback.FeedBackMessageFragment
import app.feedback.FeedBackOptionsFragment
import app.feedback.model.FeedbackOptionRef
import app.feedback.model.PendingAction
import app.feedback.model.ScreenState
import app.media4.SharedResourceFactory
import app.media4.StoragePermissionHelper
import app.media4.VideoRecordsUtil
import app.ui.base.BaseDrawerActivity
import base.BaseActivity
import app.videolist.VideoListFragment
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.HistoryVideoListActivity

/**
 * A reusable click listener for AlertDialogs to handle different actions
 * based on the provided target and action type.
 */
class DialogClickListener(
    val target: Any,
    val actionType: Int
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        // Each branch casts target to the type it needs, so the caller must pair actionType with a
        // matching target.
        when (actionType) {
            ACTION_CLEAR_HISTORY_ACTIVITY -> {
                val activity = target as HistoryVideoListActivity
                Toast.makeText(activity, R.string.playlist_cleared, Toast.LENGTH_SHORT).show()
                VideoRecordsUtil.clearRecords(SharedResourceFactory.CLEAR_HISTORY)
            }
            ACTION_OPEN_DOCUMENT_TREE -> {
                val activity = target as BaseDrawerActivity
                val getPermission = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                // Request code 200 is what the activity's onActivityResult receives for this
                // picker.
                activity.startActivityForResult(getPermission, 200)
            }
            ACTION_CLEAR_HISTORY_FRAGMENT -> {
                val fragment = target as VideoListFragment
                Toast.makeText(fragment.requireContext(), R.string.playlist_cleared, Toast.LENGTH_SHORT).show()
                VideoRecordsUtil.clearRecords(SharedResourceFactory.CLEAR_HISTORY)
            }
            ACTION_STORAGE_PERMISSION -> {
                val activity = target as BaseActivity
                StoragePermissionHelper.requestStoragePermission(activity, true)
            }
            else -> {
                val fragment = target as FeedBackOptionsFragment
                // Here i is the clicked row, used as an index into the fragment's option list.
                val selectedOption = fragment.feedbackOptionList[i]
                // If the host activity is not SendFeedBackActivity, nothing in this branch runs.
                val activity = fragment.activity as? SendFeedBackActivity
                if (activity != null) {
                    val viewModel = fragment.mActivityViewModel
                    val optionRef = FeedbackOptionRef(
                        selectedOption.titleResName,
                        selectedOption.title,
                        selectedOption.hintResName,
                        selectedOption.hintText
                    )
                    // False marks the first-level list; nested lists are created below with it set
                    // to true, and arguments!! throws if the fragment has none.
                    val showBackButton = fragment.arguments!!.getBoolean("showBackButton")
                    val state = viewModel.state
                    if (!showBackButton) {
                        val subOptions = selectedOption.feedBackOptionList
                        // A null or empty sub-option list means this option ends the path.
                        val isLastLevel = subOptions == null || subOptions.isEmpty()
                        // A first-level pick is accepted only while L1 is on screen, no L1 option
                        // has been taken yet and no action is pending, so repeat taps are dropped.
                        if (state.screenState != ScreenState.L1_SHOWN || state.isL1Selected ||
                            state.pendingAction != PendingAction.NONE
                        ) {
                            return
                        }
                        state.isL1Selected = true
                        state.l1Option = optionRef
                        // E.g. an option with two sub-options moves to L2_SHOWN; one with none
                        // increments messageShownCount and goes straight to MESSAGE_SHOWN.
                        if (!isLastLevel) {
                            state.screenState = ScreenState.L2_SHOWN
                        } else {
                            state.messageShownCount++
                            state.screenState = ScreenState.MESSAGE_SHOWN
                        }
                    } else {
                        // A second-level pick needs L2 on screen and a stored L1 option, because
                        // the presenter is given both below.
                        if (state.screenState != ScreenState.L2_SHOWN || state.l1Option == null ||
                            state.pendingAction != PendingAction.NONE
                        ) {
                            return
                        }
                        state.l2Option = optionRef
                        state.messageShownCount++
                        state.screenState = ScreenState.MESSAGE_SHOWN
                    }
                    // Observers are notified once, after every field has been set.
                    fragment.mActivityViewModel.notifyStateChanged()

                    if (!showBackButton) {
                        // A null source is passed on as an empty string.
                        activity.presenter.onCategorySelected(state.source ?: "", optionRef)
                    } else {
                        val l1Option = state.l1Option
                        if (l1Option != null) {
                            activity.presenter.onSuboptionSelected(state.source ?: "", l1Option, optionRef)
                        }
                    }

                    val subOptions = selectedOption.feedBackOptionList
                    if (subOptions != null && !subOptions.isEmpty()) {
                        // More options below this one: show the next options level
                        val optionsFragment = FeedBackOptionsFragment()
                        val bundle = Bundle()
                        bundle.putParcelableArrayList("feedBackOptions", selectedOption.feedBackOptionList)
                        bundle.putString("title", selectedOption.title)
                        bundle.putString("titleResName", selectedOption.titleResName)
                        bundle.putBoolean("showBackButton", true)
                        optionsFragment.arguments = bundle
                        // An existing dialog with the same tag is removed in the same transaction,
                        // and the transaction goes on the back stack, so back returns to the
                        // previous level.
                        val transaction = fragment.activity!!.supportFragmentManager.beginTransaction()
                        val tag = FeedBackOptionsFragment.TAG
                        val previous = fragment.activity!!.supportFragmentManager.findFragmentByTag(tag)
                        if (previous != null) {
                            transaction.remove(previous)
                        }
                        transaction.addToBackStack(tag)
                        optionsFragment.show(transaction, tag)
                    } else {
                        // Last level: show the message screen
                        val messageFragment = FeedBackMessageFragment()
                        // The message screen receives title and hint both as text and as resource
                        // names.
                        val bundle = Bundle()
                        bundle.putString("title", selectedOption.title)
                        bundle.putString("titleResName", selectedOption.titleResName)
                        bundle.putString("hintText", selectedOption.hintText)
                        bundle.putString("hintResName", selectedOption.hintResName)
                        messageFragment.arguments = bundle
                        val transaction = fragment.activity!!.supportFragmentManager.beginTransaction()
                        val previous = fragment.activity!!.supportFragmentManager.findFragmentByTag("FinalFeedBackFragment")
                        if (previous != null) {
                            transaction.remove(previous)
                        }
                        transaction.addToBackStack("FinalFeedBackFragment")
                        messageFragment.show(transaction, "FinalFeedBackFragment")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Action to clear the history from HistoryVideoListActivity.
         */
        const val ACTION_CLEAR_HISTORY_ACTIVITY = 0

        /**
         * Action to open the document tree for folder selection.
         */
        const val ACTION_OPEN_DOCUMENT_TREE = 1

        /**
         * Action to clear the history from VideoListFragment.
         */
        const val ACTION_CLEAR_HISTORY_FRAGMENT = 2

        /**
         * Action to handle storage permission requests.
         */
        const val ACTION_STORAGE_PERMISSION = 3

        /**
         * Action that orchestrates feedback navigation (any other value as well):
         * - Selects a L1/L2 option
         * - Updates ViewModel state (L1/L2/Message)
         * - Opens the next screen (L2 or Message) based on the selected option
         */
        const val ACTION_FEEDBACK_GENERIC = 4
    }
}
