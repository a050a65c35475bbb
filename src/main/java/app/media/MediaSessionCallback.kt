/*
 * Media notification commands become action names ("play", "pause", "next", "previous", "stop")
 * for a callback that runs on the main thread. Every command request is answered with success,
 * whatever controller sent it.
 */
package app.media

import android.os.Handler
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionResult
import app.playback.BasePlaybackService

/**
 * The playback service's session callback: every controller may use the session, and the media
 * actions sent from the notification are reported to [mediaActionCallback] on [handler].
 */
class MediaSessionCallback(val service: BasePlaybackService) : MediaSession.Callback {

    var mediaActionCallback: ((String) -> Unit)? = null
    val handler = Handler(Looper.getMainLooper())

    @Deprecated("Deprecated in media3")
    override fun onPlayerCommandRequest(
        session: MediaSession,
        controller: MediaSession.ControllerInfo,
        playerCommand: Int,
    ): Int {
        if (session.isMediaNotificationController(controller)) {
            val action = when (playerCommand) {
                // This depends on the player's current playWhenReady: a player set to play reports
                // "pause", and a paused one reports "play".
                Player.COMMAND_PLAY_PAUSE -> if (session.player.playWhenReady) "pause" else "play"
                Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM -> "next"
                Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM -> "previous"
                Player.COMMAND_STOP -> "stop"
                else -> null
            }
            // The field is read once. A posted lambda keeps the callback it captured, even if the
            // field is cleared afterwards.
            val callback = mediaActionCallback
            if (action != null && callback != null) {
                handler.post { callback(action) }
            }
        }
        // Unmapped commands and those from other controllers are allowed too.
        return SessionResult.RESULT_SUCCESS
    }
}
