/*
 * DialogFragment that asks the user to open the app's settings. Its buttons use
 * SettingsGuideClickListener, and the open button, the cancel button and a user cancel all go
 * through reportAction. actionSent guards reportAction, so the storage-prompt event and the
 * optional fragment result are sent at most once per dialog instance.
 */
package app.player.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import app.analytics.EventManager
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.databinding.GuideSettingsBinding

/** Dialog that guides the user to the app's settings screen. */
class SettingsGuideDialog : DialogFragment() {

    /**
     * This flag is not saved in instance state, so a recreated dialog starts over at false.
     */
    var actionSent = false

    /** @return true if the event was emitted; false if an action was already reported. */
    fun reportAction(actionType: String): Boolean {
        // Later calls return false and send nothing, which is how the click listener knows not to
        // open settings a second time.
        if (actionSent) return false
        actionSent = true
        val sourceScreen = requireArguments().getString("sourceScreen")
        EventManager.trackStoragePrompt("settings_guide", actionType, sourceScreen ?: "")
        // A result is posted only when the caller passed a resultKey. "open_click" maps to action
        // "open", and every other action type maps to "cancel".
        requireArguments().getString("resultKey")?.let { key ->
            val result = if (actionType == "open_click") "open" else "cancel"
            setFragmentResult(key, bundleOf("action" to result))
        }
        return true
    }

    /**
     * A cancel with back counts as "cancel" unless a button has already reported an action.
     */
    override fun onCancel(dialog: DialogInterface) {
        reportAction("cancel")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        val bodyView = LayoutInflater.from(builder.context).inflate(R.layout.guide_settings, null)
        val binding = GuideSettingsBinding.bind(bodyView)

        // The body text has the settings label formatted into it.
        binding.textBody.text = getString(R.string.settings_guide_body, getString(R.string.label_app_info))
        binding.buttonOpen.setOnClickListener(SettingsGuideClickListener(this, 0))
        binding.buttonCancel.setOnClickListener(SettingsGuideClickListener(this, 1))

        return builder.setView(bodyView).create()
    }
}
