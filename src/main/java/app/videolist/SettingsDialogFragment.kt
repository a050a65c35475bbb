/*
 * A full-screen dialog that hosts `SettingsFragment` in a child container and reports two change
 * flags to its parent when it closes. `tabListsChanged` and `videoHistoryModified` are not set
 * here; whatever values they hold when the dialog is dismissed are packed into the
 * "settings_dialog_result" fragment result.
 */
package app.videolist

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.lantarix.pivideoplayer.R

class SettingsDialogFragment : DialogFragment() {

    /**
     * These values are read only in `onDismiss`, where they are sent to the parent fragment
     * manager.
     */
    var tabListsChanged = false
    var videoHistoryModified = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.dialog_container, container, false)
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<Toolbar>(R.id.toolbar)!!.apply {
            setNavigationIcon(R.drawable.ic_dialog_close_24)
            setNavigationOnClickListener { dismiss() }
        }

        // The child fragment is added only on first creation; after a restore, the child fragment
        // manager brings back the existing `SettingsFragment`, so adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.settingsFragmentContainer, SettingsFragment())
                .commit()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs on every dismissal, including the toolbar close button, so a listener for
        // "settings_dialog_result" gets both flags each time.
        parentFragmentManager.setFragmentResult(
            "settings_dialog_result",
            bundleOf("is_tab_lists_changed" to tabListsChanged,
                "is_video_history_setting_modified" to videoHistoryModified)
        )
        super.onDismiss(dialog)
    }

}
