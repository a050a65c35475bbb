/*
 * Runs one of two home-screen actions that take two untyped arguments. Kind 0 runs a callback
 * after a delay on the activity's handler, and any other kind handles a tap on a watch-history
 * thumbnail. The arguments are cast without checks, so a caller that passes the wrong types gets a
 * ClassCastException.
 */
package app.listeners

import android.content.Intent
import app.analytics.EventManager
import pi.logger.LogHelper
import app.records.toVideoRecord
import app.media4.PlaybackLauncher
import app.model.MediaItem
import app.videolist.HistoryVideosDialogFragment
import com.lantarix.pivideoplayer.ui.activity.HistoryVideoListActivity
import com.lantarix.pivideoplayer.ui.activity.HomeActivity

class HomeActivityActionWithArgs(
    private val activity: HomeActivity,
    private val kind: Int,
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val home = activity
        when (kind) {
            0 -> {

                // p1 is the delay in milliseconds and p2 is the zero-argument function to run. The
                // block runs later on the handler, not during this call.
                val delayMs = (p1 as Number).toLong()

                val block = p2 as () -> Any?

                home.handler.postDelayed({ block() }, delayMs)
                return Unit
            }
            else -> {

                val item = p1 as MediaItem

                val clickedIndex = (p2 as Number).toInt()

                // Positions 0 to 4 are thumbnails that play directly, and any higher index opens
                // the full history instead.
                if (clickedIndex < 5) {

                    val submittedItems = home.mWatchHistoryThumbnailAdapter.currentList

                    val videoId = item.id

                    // The item is looked up again by id in the adapter's current list instead of
                    // trusting clickedIndex. If the list changed after the tap, the right video
                    // still plays, and a video that has gone only logs a warning.
                    val selectedIndex = submittedItems.indexOfFirst { it.id == videoId }

                    if (selectedIndex < 0) {

                        val msg = "playRecentlyWatchedVideo() :: video $videoId is no longer listed. Not going to do anything"

                        LogHelper.logWarning(HomeActivity.TAG, msg)

                        return Unit
                    }

                    // The whole displayed list is handed to playback, which starts at the tapped
                    // item.
                    val records = submittedItems.map { it.toVideoRecord() }
                    PlaybackLauncher.startPlayback(home, ArrayList(records), selectedIndex)

                    val displayedCount = submittedItems.size
                    // The displayed count is capped at 6, so 9 items report 6 and 4 items report
                    // 4.
                    EventManager.trackVideoClick(
                        "home_history_thumbnail",
                        selectedIndex,
                        if (displayedCount > 6) 6 else displayedCount,
                        false,
                    )
                } else {

                    if (HomeActivity.isPartialMediaAccessAvailable()) {

                        val supportFragmentManager = home.supportFragmentManager
                        if (!supportFragmentManager.isStateSaved) {
                            // Running pending transactions first lets findFragmentByTag see a
                            // dialog shown by an earlier tap, so quick repeated taps do not open
                            // two dialogs.
                            supportFragmentManager.executePendingTransactions()
                            if (supportFragmentManager.findFragmentByTag("HistoryVideosDialogFragment") == null) {
                                HistoryVideosDialogFragment().show(supportFragmentManager, "HistoryVideosDialogFragment")
                            }
                        }
                    } else {

                        home.startActivity(Intent(home, HistoryVideoListActivity::class.java))
                    }
                }
                return Unit
            }
        }
    }
}
