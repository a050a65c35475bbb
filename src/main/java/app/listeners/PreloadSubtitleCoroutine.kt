package app.listeners

import android.os.Handler
import android.os.Looper
import app.player.gesture.PlayerViewRunnable
import state.PlayerGlobals
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import pi.logger.LogHelper

/**
 * Loads [subtitlePath] into the player view if [videoPath] is still the current video and no
 * error dialog is showing.
 *
 * The subtitle is updated directly when already on the main thread, otherwise the update is
 * posted to the main thread.
 */
fun PlayerActivity.preloadSubtitle(videoPath: String, subtitlePath: String) {

    // The subtitle can arrive after the user has moved to another video. A path for a video that
    // is no longer current is dropped, as is any path while the error dialog is up.
    if (currentMediaUri() == videoPath && !isErrorDialogShowing()) {

        LogHelper.logVerbose(PiVideoPlayerView.TAG, "preLoadSubtitle() :: subtitlePath - $subtitlePath")

        val playerView = binding.playerView
        // The path is stored on the view in both branches below, before the update runs.
        playerView.subtitlePath = subtitlePath

        // Views may be updated only on the main thread. Off it, the update is posted instead, and
        // `externalSubtitleSelected` is not set here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            binding.playerView.updatePlayback(true)
            PlayerGlobals.externalSubtitleSelected = true
        } else Handler(Looper.getMainLooper()).post(PlayerViewRunnable(playerView, 0))
    }
}
