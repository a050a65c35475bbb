/*
 * Reacts to LiveData updates for the home activity. When loading ends and the scan state reports
 * the database ready, it may start filling the video records table. The recent-videos count drives
 * the count view on the activity.
 */
package app.listeners

import android.support.v4.media.session.PrefsHolder
import android.view.View
import androidx.lifecycle.Observer
import app.video.data.VideoFileRemover
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import kotlinx.coroutines.launch

/**
 * One observer for two sources: kind 0 receives the library's loading flag as a Boolean, and any
 * other kind receives the recent-videos count as an Int.
 */
class HomeObserver(
    private val activity: HomeActivity,
    private val kind: Int,
) : Observer<Any?> {

    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                val home = activity
                val loading = o as Boolean

                // Only the change to not loading matters, and true values are ignored.
                if (loading) return

                val scanState = VideoFileRemover.scanState

                if (scanState != null && scanState.isDbReady) {

                    val viewModel = home.homeViewModel

                    val prefs = PrefsHolder.store.prefs

                    val populated = prefs.getBoolean("video_records_table_populated", false)

                    // The preference flag keeps the fill from being launched once the table is
                    // recorded as populated. The work runs in the view model's scope, not inside
                    // this callback.
                    if (!populated) {

                        viewModel.scope.launch { viewModel.populateVideoRecordsTable() }
                    }
                }
            }
            else -> {
                val home = activity
                val count = o as Int

                // A count of 0 or less hides the view, 1 to 50 shows the number, and above 50
                // shows "50+", so 73 reads "50+" and 12 reads "12". The safe calls do nothing when
                // the view is null.
                if (count <= 0) {

                    home.recentVideosCountView?.visibility = View.GONE
                } else if (count > 50) {

                    home.recentVideosCountView?.text = "50+"

                    home.recentVideosCountView?.visibility = View.VISIBLE
                } else if (count > 0) {

                    home.recentVideosCountView?.text = count.toString()

                    home.recentVideosCountView?.visibility = View.VISIBLE
                }
            }
        }
    }
}
