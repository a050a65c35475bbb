/*
 * Receives observer updates for the player view, one branch per kind. Kind 0 takes a list of
 * VideoMetaData and stores it as trackOptions. Other kinds take the playing VideoMetaData, store
 * it and show its title. Both branches end by calling hideLoading when the action-bar listener is
 * a PlayerActivity.
 */
package app.player.gesture

import android.view.View
import androidx.lifecycle.Observer
import app.media.tracks.VideoMetaData
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity

/** Observes the player's video list (kind 0) or the currently playing video (other kinds). */
class PlaybackObserver(
    val playerView: PiVideoPlayerView,
    val kind: Int,
) : Observer<Any?> {

    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                // This is an unchecked cast, so a value of another type fails here or when the
                // list is used later.
                val list = o as ArrayList<VideoMetaData>
                playerView.trackOptions = list
                (playerView.playerActionBarListener as PlayerActivity?)?.hideLoading()
            }
            else -> {
                val metaData = o as VideoMetaData
                var changed = false
                val current = playerView.currentPlaying
                // If the videoId matches the current one, only the stored metadata and the title
                // are refreshed. Dialogs and the speed popup are closed only for a new id, or when
                // nothing was playing yet.
                if (current == null || current.videoId != metaData.videoId) {
                    changed = true
                }
                playerView.currentPlaying = metaData
                playerView.titleView.text = metaData.title
                if (changed) {
                    playerView.dismissDialogs()
                    val listener = playerView.playerActionBarListener
                    if (listener != null) {
                        (listener as PlayerActivity).popupWindow?.dismiss()
                    }
                }
                (playerView.playerActionBarListener as PlayerActivity?)?.hideLoading()
            }
        }
    }
}
