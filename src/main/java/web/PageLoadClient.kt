package web

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import app.databinding.WebViewBinding
import app.videolist.WebViewDialogFragment

/**
 * Page client of the web view screens: kind 1 expects a WebViewBinding (WebViewActivity), other
 * kinds a WebViewDialogFragment. Links load in the same web view; the progress bar shows while a
 * page loads (ProgressChromeClient hides it at 100).
 */
class PageLoadClient(val target: Any, val kind: Int) : WebViewClient() {

    private fun progressBar(): ProgressBar? = when (kind) {
        1 -> (target as WebViewBinding).progressBar
        else -> (target as WebViewDialogFragment).binding?.progressBar
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        progressBar()?.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progressBar()?.visibility = View.GONE
    }
}
