/*
 * Handles a fragment result on the home screen. A changed tab list recreates the activity and
 * stops there. Otherwise, a changed history setting re-reads the saved preference, which defaults
 * to true. It then either observes stateLiveData or removes all of its observers and hides the
 * history container.
 */
package app.listeners

import android.os.Bundle
import android.support.v4.media.session.PrefsHolder
import android.view.View
import androidx.fragment.app.FragmentResultListener
import app.actions.ActionWrapper
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ui.activity.HomeActivity

class HomeResultListener(val activity: HomeActivity) : FragmentResultListener {

    override fun onFragmentResult(key: String, result: Bundle) {
        val isTabListsChanged = result.getBoolean("is_tab_lists_changed", false)
        val isSensitiveHistory = result.getBoolean("is_video_history_setting_modified", false)
        // The tab-list flag wins; the history flag is not checked once the activity is recreated.
        if (isTabListsChanged) {
            activity.recreate()
            return
        }

        if (isSensitiveHistory) {
            val enabled = PrefsHolder.tinyDB.preferences.getBoolean(activity.getString(R.string.prefs_save_video_history_key), true)
            val liveData = activity.stateLiveData
            if (enabled) {
                liveData.observe(activity, LiveDataFunctionObserver(ActionWrapper(activity, 21), 1))
            } else {
                liveData.removeObservers(activity)
                activity.binding.historyContainer.visibility = View.GONE
            }
            return
        }

    }
}
