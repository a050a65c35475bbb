/*
 * Handles three kinds of input from SendFeedBackActivity, chosen by the mode fixed at
 * construction. Mode 0 takes a SendFeedBackObj and shows or restores the options dialog according
 * to the view model's screen state. Mode 1 takes a OneShotEvent carrying an Intent and launches
 * it, and any other mode takes a OneShotEvent carrying an error message and reports it. Both event
 * modes set handled before reading the content, so a second delivery of the same event does
 * nothing. State is changed directly on activity.mViewModel.state and followed by
 * notifyStateChanged; a successful launch finishes the activity, and failures go to handleFailure.
 */
package feedback.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.raltator.sendfeedbacklibrary.R
import com.raltator.sendfeedbacklibrary.data.local.SendFeedBackObj
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity
import app.feedback.FeedBackOptionsFragment
import app.feedback.model.PendingAction
import app.feedback.model.ScreenState
import app.feedback.result.FailedResult
import app.feedback.result.HandoffResult
import app.feedback2.OneShotEvent

/**
 * p0 is cast without a check in each mode, so a value of the wrong type for the mode throws
 * ClassCastException.
 */
internal class FeedBackHandler(private val activity: SendFeedBackActivity, private val mode: Int) : (Any) -> Unit {
    override fun invoke(p0: Any) { when (mode) {
        0 -> { val feedBackObj = p0 as SendFeedBackObj
            val currentState = activity.mViewModel.state
            // Screen states other than INIT, L1_SHOWN and L2_SHOWN match no branch, so the call
            // does nothing.
            when {
                currentState.screenState == ScreenState.INIT -> {
                    // With a pending action the state stays INIT and the options are still shown,
                    // so a later call enters this branch again.
                    if (currentState.screenState == ScreenState.INIT &&
                        currentState.pendingAction == PendingAction.NONE
                    ) {
                        currentState.screenState = ScreenState.L1_SHOWN
                        // introShown limits onFlowOpened to the pass that sets the flag; later
                        // INIT passes skip the report while it stays true.
                        if (!currentState.introShown) {
                            currentState.introShown = true
                            activity.mViewModel.notifyStateChanged()
                            // A null source is reported as an empty string.
                            activity.presenter.onFlowOpened(currentState.source.orEmpty())
                        }
                    }
                    activity.showFeedBackOptions(feedBackObj)
                }
                currentState.screenState == ScreenState.L1_SHOWN ||
                    currentState.screenState == ScreenState.L2_SHOWN -> {
                        // While a dialog with this tag is still attached nothing happens, so
                        // repeated calls do not stack dialogs.
                        if (activity.supportFragmentManager.findFragmentByTag(FeedBackOptionsFragment.TAG) == null) {
                            val uiState = activity.mViewModel.state
                            if (uiState.screenState == ScreenState.L2_SHOWN) {
                                // The saved first-level selection is matched by both title and
                                // titleResName. If l1Option is null, both sides compare against
                                // null, so only an option whose title and titleResName are both
                                // null would match.
                                val selectedOptionId = uiState.l1Option
                                val option = feedBackObj.feedBackOptionList.firstOrNull {
                                    it.title == selectedOptionId?.title &&
                                        it.titleResName == selectedOptionId?.resName
                                }
                                val nestedOptions = option?.feedBackOptionList
                                // The dialog is reopened only when the match has a non-empty
                                // nested list; otherwise the selection is cleared and the
                                // top-level options are shown.
                                if (option != null && !nestedOptions.isNullOrEmpty()) {
                                    // Reopen the nested options dialog of the selected option.
                                    val feedBackOptionsFragment = FeedBackOptionsFragment().apply {
                                        arguments = Bundle().apply {
                                            putParcelableArrayList(
                                                "feedBackOptions",
                                                option.feedBackOptionList
                                            )
                                            putString("title", option.title)
                                            putString("titleResName", option.titleResName)
                                            // The back button is shown because this dialog is the
                                            // second level, below the selected option.
                                            putBoolean("showBackButton", true)
                                        }
                                    }
                                    val transaction = activity.supportFragmentManager.beginTransaction()
                                    // The back-stack entry is added under the same tag, so back
                                    // navigation pops this dialog.
                                    transaction.addToBackStack(FeedBackOptionsFragment.TAG)
                                    feedBackOptionsFragment.show(transaction, FeedBackOptionsFragment.TAG)
                                    // Returning here skips the top-level showFeedBackOptions call
                                    // below.
                                    return
                                } else {
                                    // The stale second-level selection is dropped before falling
                                    // through to the top-level options.
                                    uiState.clearOptionSelection()
                                    activity.mViewModel.notifyStateChanged()
                                }
                            }
                            // Reached for L1_SHOWN, or for L2_SHOWN when the nested dialog could
                            // not be restored.
                            activity.showFeedBackOptions(feedBackObj)
                        }
                    }
            }
        }
        // handled is set before the cast, so a repeated event yields null and nothing is launched;
        // a null content also launches nothing.
        1 -> { var dataToLaunch = p0 as OneShotEvent
            val intentToLaunch = if (dataToLaunch.handled) {
                null
            } else {
                dataToLaunch.handled = true
                dataToLaunch.content as Intent?
            }
            if (intentToLaunch != null) {
                val uiState = activity.mViewModel.state
                // The launch goes ahead only when no action is pending and a submit snapshot
                // exists; otherwise the event is consumed without effect.
                if (uiState.pendingAction == PendingAction.NONE) {
                    val submitSnapshot = uiState.submitSnapshot
                    if (submitSnapshot != null) {
                        val sendToIntent = Intent(Intent.ACTION_SENDTO).apply {
                            data = Uri.parse("mailto:")
                        }
                        // If resolving the mailto: probe throws, the exception is logged and the
                        // device is treated as having no mail handler.
                        val hasExplicitEmailHandler = try {
                            sendToIntent.resolveActivity(activity.packageManager) != null
                        } catch (e: Exception) {
                            ErrorLogger.invoke(e)
                            false
                        }
                        // Try a mail app first; otherwise fall back to a generic chooser.
                        val launchResult = when {
                            // With a mail handler the intent is started unchanged and the path is
                            // "mail_selector"; if that start throws, it is retried through a
                            // chooser and the path becomes "generic_chooser".
                            hasExplicitEmailHandler -> {
                                try {
                                    activity.startActivity(intentToLaunch)
                                    HandoffResult("mail_selector")
                                } catch (e: Exception) {
                                    ErrorLogger.invoke(e)
                                    try {
                                        // The selector is cleared and the type set to
                                        // application/zip so the chooser can list apps other than
                                        // mail clients; on Android, setType also clears any data
                                        // URI.
                                        intentToLaunch.selector = null
                                        intentToLaunch.type = "application/zip"
                                        activity.startActivity(
                                            Intent.createChooser(
                                                intentToLaunch,
                                                activity.getString(R.string.share_feedback)
                                            )
                                        )
                                        HandoffResult("generic_chooser")
                                    } catch (e: ActivityNotFoundException) {
                                        ErrorLogger.invoke(e)
                                        FailedResult("no_handler")
                                    } catch (e: SecurityException) {
                                        ErrorLogger.invoke(e)
                                        FailedResult("security")
                                    } catch (e: Exception) {
                                        ErrorLogger.invoke(e)
                                        FailedResult("unknown")
                                    }
                                }
                            }
                            else -> {
                                // Without a mail handler the intent goes straight to the chooser,
                                // with the same selector, type and failure mapping as the fallback
                                // above.
                                try {
                                    intentToLaunch.selector = null
                                    intentToLaunch.type = "application/zip"
                                    activity.startActivity(
                                        Intent.createChooser(
                                            intentToLaunch,
                                            activity.getString(R.string.share_feedback)
                                        )
                                    )
                                    HandoffResult("generic_chooser")
                                } catch (e: ActivityNotFoundException) {
                                    ErrorLogger.invoke(e)
                                    FailedResult("no_handler")
                                } catch (e: SecurityException) {
                                    ErrorLogger.invoke(e)
                                    FailedResult("security")
                                } catch (e: Exception) {
                                    ErrorLogger.invoke(e)
                                    FailedResult("unknown")
                                }
                            }
                        }
                        when (launchResult) {
                            is HandoffResult -> {
                                val handoffPath = launchResult.handoffPath
                                val uiState = activity.mViewModel.state
                                // pendingAction is checked again, so only a handoff with nothing
                                // pending records HANDOFF, reports, shows the toast and sets the
                                // result; the activity finishes either way.
                                val shouldFinalize = uiState.pendingAction == PendingAction.NONE
                                if (shouldFinalize) {
                                    uiState.pendingAction = PendingAction.HANDOFF
                                }
                                if (shouldFinalize) {
                                    activity.mViewModel.notifyStateChanged()
                                    // The presenter receives the snapshot together with the path
                                    // actually taken, such as "mail_selector" or
                                    // "generic_chooser".
                                    activity.presenter.onSendFeedback(
                                        submitSnapshot,
                                        handoffPath
                                    )
                                    Toast.makeText(
                                        activity,
                                        activity.getString(R.string.file_attached_to_your_application),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // The result carries the category title as firstOption and the
                                    // suboption title as secondOption, or "NA" when no suboption
                                    // was chosen.
                                    val postfeedBackIntent = Intent().apply {
                                        putExtra("firstOption", submitSnapshot.category.title)
                                        putExtra("secondOption",
                                            submitSnapshot.suboption?.title ?: "NA")
                                    }
                                    activity.setResult(Activity.RESULT_OK, postfeedBackIntent)
                                }
                                // finish runs for every handoff, even when another action was
                                // already pending and no result was set.
                                activity.finish()
                            }
                            is FailedResult -> {
                                val failureReason = launchResult.failureReason
                                // On failure the activity stays open, and handleFailure receives
                                // the stage "launch" with the mapped reason.
                                activity.handleFailure("launch", failureReason)
                            }
                        }
                    }
                }
            }
        }
        else -> { var dataToBundle = p0 as OneShotEvent
            // The error message is taken at most once in the same way as the launch intent, and a
            // null content is ignored.
            val errorMessage = if (dataToBundle.handled) null else
                run {
                    dataToBundle.handled = true
                    dataToBundle.content as String?
                }
            if (errorMessage != null) {
                // Preparation errors are reported under the stage "prepare", which separates them
                // from launch failures.
                activity.handleFailure("prepare", errorMessage)
            }
        }
    } }
}
