/*
 * Callable whose result depends on kind. Kind 0 sets a user property named by title to url, passes
 * the pair to LogHelper.setCustomKey2 and returns Unit. Any other kind returns a new
 * WebViewDialogFragment carrying title and url, which the caller must show. EventManager only
 * passes kind 0.
 */
package app.analytics

import android.os.Bundle
import pi.logger.LogHelper
import app.videolist.WebViewDialogFragment

class PageOpenAction(private val title: String, private val url: String, private val kind: Int): () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                AnalyticsHelper.setUserProperty(title, url)
                LogHelper.setCustomKey2(url, title)
                Unit
            }
            // Any other kind builds the web page dialog for this title and URL
            else -> {
                val fragment = WebViewDialogFragment()
                val bundle = Bundle()
                bundle.putString("page_title", title)
                bundle.putString("web_url", url)
                fragment.arguments = bundle
                fragment
            }
        }
    }
}
