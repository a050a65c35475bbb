/*
 * DialogFragment that tells the user playback failed. It is built from the arguments name, bodyRes
 * and hasNext, and it reports analytics using reason, errorCode and fileExt. Its buttons get
 * PlaybackErrorClickListener instances, which share actionSent and call reportAction; onCancel
 * uses the same flag, so only the first click or cancel is reported. A fragment recreated from
 * saved state marks itself restored and dismisses, and onCreateDialog then returns a bare Dialog
 * without reading any arguments.
 */
package app.player.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.analytics.EventManager
import analytics.PipAnalytics
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.databinding.DialogPlaybackErrorBinding
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import dialogs.PlaybackErrorDialogListener
import pip.PipExitReason

/** Dialog shown when playback fails. */
class PlaybackErrorDialog : DialogFragment() {

    /**
     * Lives only in memory and is read and set by both the click listeners and onCancel.
     */
    var actionSent = false
    /**
     * Set only in onCreate when saved state exists.
     */
    var restored = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated from saved state: close instead of rebuilding the dialog.
        if (savedInstanceState != null) {
            restored = true
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A restored fragment gets an empty placeholder dialog, so nothing is built from arguments
        // for a dialog that is already being dismissed.
        if (restored) return Dialog(requireContext(), theme)

        val args = requireArguments()
        val name = args.getString("name") ?: ""
        // getInt returns 0 when bodyRes is missing, and the check below treats 0 as "no body
        // text".
        val bodyRes = args.getInt("bodyRes")
        val hasNext = args.getBoolean("hasNext")
        // Cancelable lets the user cancel with back, which goes to onCancel rather than to a click
        // listener.
        isCancelable = true

        val builder = AlertDialog.Builder(requireActivity())
        val bodyView = LayoutInflater.from(builder.context).inflate(R.layout.dialog_playback_error, null)
        val binding = DialogPlaybackErrorBinding.bind(bodyView)

        // A missing or empty name selects the no-name title; otherwise the name is formatted into
        // the title string.
        binding.titleText.text = if (name.isEmpty()) getString(R.string.playback_failed_no_name)
        else getString(R.string.playback_failed_with_name, name)

        // Without a resource id the body view keeps the visibility set in its layout.
        if (bodyRes != 0) {
            binding.bodyText.setText(bodyRes)
            binding.bodyText.visibility = View.VISIBLE
        }

        // With a next item, buttonPlayNext gets kind 0 and buttonNext gets kind 1. Otherwise
        // buttonPlayNext is relabelled as close and gets kind 2, which the listener treats like 1.
        if (hasNext) {
            binding.buttonPlayNext.setText(R.string.continue_playing)
            binding.buttonPlayNext.setOnClickListener(PlaybackErrorClickListener(this, 0))
            binding.buttonNext.setOnClickListener(PlaybackErrorClickListener(this, 1))
        } else {
            // No next video: a single close action.
            binding.buttonNext.visibility = View.GONE
            binding.buttonPlayNext.setText(R.string.close_video)
            binding.buttonPlayNext.setOnClickListener(PlaybackErrorClickListener(this, 2))
        }

        val dialog = builder.setView(bodyView).create()
        return dialog
    }

    /**
     * Parameters are kept in insertion order. If reason is present it is sent as is; otherwise
     * error_code is sent, truncated to 100 characters. For example, with reason null, errorCode
     * null, fileExt "mkv" and action "exit", the result is error_code=unknown, file_ext=mkv,
     * action_type=exit.
     */
    fun reportAction(actionType: String) {
        val args = requireArguments()
        val reason = args.getString("reason")
        val errorCode = args.getString("errorCode")
        val fileExt = args.getString("fileExt") ?: ""
        val params = LinkedHashMap<String, String>()
        if (reason != null) params["reason"] = reason
        else params["error_code"] = (errorCode ?: "unknown").take(100)
        params["file_ext"] = fileExt.take(100)
        params["action_type"] = actionType
        EventManager.trackEvent("playback_error_dialog_action", params)
    }

    /**
     * Runs only on a user cancel, not on dismiss() from the buttons. It performs the same close
     * steps as the exit button but reports "dismissed".
     */
    override fun onCancel(dialog: DialogInterface) {
        if (!actionSent) {
            actionSent = true
            reportAction("dismissed")
            val host = activity as? PlaybackErrorDialogListener
            if (host != null) {
                // As in the listener, the cast fails for any listener activity other than
                // PlayerActivity.
                val playerActivity = host as PlayerActivity
                playerActivity.errorCount = 0
                if (PipAnalytics.session != null) {
                    PipAnalytics.endSession(PipExitReason.ERROR)
                }
                playerActivity.backgroundPlaybackActive = false
                playerActivity.finish()
            }
        }
    }
}
