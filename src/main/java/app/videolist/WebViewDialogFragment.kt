/*
 * Shows a web page in a title-less, full-screen dialog, taking the page title and address from the
 * page_title and web_url arguments. onViewCreated sets up the toolbar and attaches PageLoadClient
 * and ProgressChromeClient to the WebView before loading. onDestroyView detaches and destroys the
 * WebView before the binding is dropped. Window setup is the same as in the About dialog.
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
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import app.databinding.WebViewBinding
import app.listeners.ProgressChromeClient
import web.PageLoadClient
import com.lantarix.pivideoplayer.R

class WebViewDialogFragment : DialogFragment() {

    /** Read by ProgressChromeClient and PageLoadClient; null outside the view lifecycle. */
    var binding: WebViewBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = WebViewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        val b = binding
        if (b != null) {
            // Stopping the load and swapping out both clients first keeps late page or progress
            // callbacks from reaching a binding that is about to become null. The WebView is
            // destroyed only after that.
            b.webView.apply {
                stopLoading()
                webChromeClient = null
                webViewClient = WebViewClient()
                destroy()
            }
        }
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
        // Toolbar title + close
        binding!!.apply {
            // requireArguments throws if the fragment was created without arguments; a missing
            // title alone just shows empty text.
            titleText.text = requireArguments().getString("page_title") ?: ""
            toolbar.setNavigationIcon(R.drawable.ic_close_24px)
            toolbar.setNavigationOnClickListener { dismiss() }
            // WebView setup
            webView.webViewClient = PageLoadClient(this@WebViewDialogFragment, 2)
            webView.webChromeClient = ProgressChromeClient(this@WebViewDialogFragment, 1)
            webView.settings.javaScriptEnabled = true
            // With no web_url, an empty address is loaded.
            webView.loadUrl(requireArguments().getString("web_url") ?: "")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

}
