package app.util

import android.content.Context
import android.content.Intent
import com.lantarix.pivideoplayer.ui.activity.WebViewActivity

object IntentUtils {

    /** Opens [webUrl] in WebViewActivity under [pageTitle] (extras read in WebViewActivity.onCreate). */
    @JvmStatic
    fun webViewIntent(context: Context, pageTitle: String, webUrl: String): Intent =
        Intent(context, WebViewActivity::class.java)
            .putExtra("pageTitle", pageTitle)
            .putExtra("webUrl", webUrl)
}
