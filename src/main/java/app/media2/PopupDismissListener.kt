/*
 * Maps a help-menu item to a string resource for the page title and a fixed page address, then
 * starts the intent built from them. Any other item is left unhandled.
 */
package app.media2

import android.app.Activity
import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import app.util.IntentUtils
import com.lantarix.pivideoplayer.R

/**
 * Item clicks of AboutActivity's help popup (menu_about_help, kind 13): privacy policy and terms
 * open in WebViewActivity.
 */
class PopupDismissListener(private val activity: Activity, private val kind: Int) :
    PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // The else branch returns false from onMenuItemClick itself, so an unknown item id starts
        // nothing.
        val (title, url) = when (item.itemId) {
            R.id.action_privacy -> R.string.privacy_policy to "https://vendor.example/privacy-policy.html"
            R.id.action_tnc -> R.string.terms_conditions to "https://vendor.example/terms-and-conditions.html"
            else -> return false
        }
        activity.startActivity(IntentUtils.webViewIntent(activity, activity.getString(title), url))
        // Returning true marks the click as consumed.
        return true
    }
}
