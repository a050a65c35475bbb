/*
 * Answers a player query chosen by the message code when invoked: 0 yields whether playback is
 * running, 1 the current position, and any other code treats the rest of the item as damaged,
 * warning, showing a toast and skipping to its end. Results are typed Any, so callers cast them
 * according to the code.
 */
package app.playback2

import android.widget.Toast
import com.lantarix.pivideoplayer.service.AppPlaybackService
import kotlin.jvm.internal.Lambda
import pi.logger.LogHelper

class PlaybackQuery(
    @JvmField val service: AppPlaybackService,
    @JvmField val message: Int
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        val service = this.service
        when (this.message) {
            0 -> {
                val player = service.player
                return player != null && player.isPlaying
            }
            1 -> {
                val player = service.player
                // With no player this yields 0L rather than null.
                return if (player != null) player.currentPosition else 0L
            }
            else -> {
                LogHelper.warn(AppPlaybackService.TAG, "rest of the item is damaged, ending it")
                Toast.makeText(service.applicationContext, 2131886615, Toast.LENGTH_LONG).show()
                val player = service.player
                if (player != null && player.duration != -9223372036854775807L) {
                    player.seekTo(player.currentMediaItemIndex, player.duration)
                }
                return Unit
            }
        }
    }
}
