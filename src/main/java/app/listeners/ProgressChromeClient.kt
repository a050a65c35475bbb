/*
 * WebChromeClient that copies page-load progress into a progress bar and hides the bar at 100.
 * Kind 0 expects a WebViewBinding as target. Other kinds expect a WebViewDialogFragment whose
 * binding is non-null.
 */
package app.listeners

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.databinding.WebViewBinding
import app.videolist.WebViewDialogFragment

class ProgressChromeClient(val target: Any, val kind: Int) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int){
        when (kind) {
            // A target whose type doesn't match the kind throws ClassCastException.
            0 -> { val binding = target as WebViewBinding; binding.progressBar.progress = newProgress; if (newProgress == 100) binding.progressBar.visibility = View.GONE }
            else -> { val fragment = target as WebViewDialogFragment; fragment.binding!!.progressBar.progress = newProgress; if (newProgress == 100) fragment.binding!!.progressBar.visibility = View.GONE }
        }
    }
}
