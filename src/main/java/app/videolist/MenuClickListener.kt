/*
 * Handles the About dialog's menus in two modes chosen by type. Mode 0 serves the toolbar: its
 * overflow item opens a popup built from the auth_popup menu, and that popup's clicks come back to
 * a new instance in mode 1. Any other mode serves that popup, opening the privacy policy or the
 * terms page in a WebViewDialogFragment. Each mode returns true only for the items it handles and
 * false for anything else.
 */
package app.videolist

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import com.lantarix.pivideoplayer.R

class MenuClickListener(
    private val owner: AboutDialogFragment,
    private val type: Int,
): Toolbar.OnMenuItemClickListener, PopupMenu.OnMenuItemClickListener{

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (type) {
            0 -> {
                owner.run {
                    when (item.itemId) {
                        R.id.action_overflow -> {
                            // Falls back to the toolbar itself when the overflow item has no view
                            // of its own, so the popup always has an anchor.
                            val anchor = binding!!.toolbar.findViewById<View>(R.id.action_overflow)
                                ?: binding!!.toolbar
                            val context = requireContext()
                            val popup = PopupMenu(context, anchor)
                            val inflater = popup.menuInflater
                            inflater.inflate(R.menu.auth_popup, popup.menu)
                            popup.setOnMenuItemClickListener(MenuClickListener(owner, 1))
                            popup.show()
                            true
                        }

                        else -> false
                    }
                }
            }

            else -> {
                owner.run {
                    when (item.itemId) {
                        R.id.action_privacy -> {
                            // Uses the About dialog's parent manager, so the web dialog is added
                            // beside it in that manager rather than as its child.
                            openInWebView(
                                parentFragmentManager,
                                getString(R.string.privacy_policy),
                                "https://vendor.example/privacy-policy.html"
                            )
                            true
                        }

                        R.id.action_tnc -> {
                            openInWebView(
                                parentFragmentManager,
                                getString(R.string.terms_conditions),
                                "https://vendor.example/terms-and-conditions.html"
                            )
                            true
                        }

                        else -> false
                    }
                }
            }
        }
    }

    // Shows the page in a WebViewDialogFragment unless one is already showing.
    private fun openInWebView(fragmentManager: FragmentManager, title: String, webUrl: String) {
        // show() commits a transaction, which throws once state has been saved, so nothing opens
        // in that case.
        if (!fragmentManager.isStateSaved) {
            // Runs pending transactions first so that a dialog shown by an earlier quick tap is
            // found by its tag and not opened twice.
            fragmentManager.executePendingTransactions()
            if (fragmentManager.findFragmentByTag("WebViewDialogFragment") == null) {
                WebViewDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString("page_title", title)
                        putString("web_url", webUrl)
                    }
                }.show(fragmentManager, "WebViewDialogFragment")
            }
        }
    }
}
