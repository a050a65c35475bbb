/*
 * Shows a title-less, full-screen dialog with a toolbar and a version label. onCreateDialog builds
 * the bare dialog and onCreateView inflates the binding. onViewCreated then wires the toolbar, and
 * onStart stretches the window each time the dialog starts. Toolbar menu taps go to
 * MenuClickListener in mode 0, which reads the public binding to anchor its popup.
 */
package app.videolist

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import app.core.AboutDialogBinding
import com.lantarix.pivideoplayer.R

class AboutDialogFragment : DialogFragment() {

    /**
     * Set only between onCreateView and onDestroyView; the non-null assertions here and in
     * MenuClickListener depend on being called inside that span.
     */
    var binding: AboutDialogBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AboutDialogBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Transparent dialog background so the custom layout shows on top of the scrim.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding!!) {
            toolbar.setNavigationIcon(R.drawable.ic_close_24px)
            toolbar.setNavigationOnClickListener { dismiss() }
            toolbar.inflateMenu(R.menu.about_popup)
            toolbar.setOnMenuItemClickListener(MenuClickListener(this@AboutDialogFragment, 0))
            // The version label is a fixed literal, not read from the installed package at run
            // time.
            versionText.text = "v2.4.1.0_release_1(24100)"
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

}
