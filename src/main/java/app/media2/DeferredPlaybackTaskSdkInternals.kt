package app.media2

// Decompiled media3-session internals (restoring a session player's state) that R8 merged into
// DeferredPlaybackTask as kind 0; moved here verbatim. Stays excluded.
import android.util.Log
import android.util.SparseBooleanArray
import V2.N0_2
import V2.T0_2
import V2.u1
import V2.v0_2
import V2.w0_2
import com.lantarix.pivideoplayer.helpers.PlaybackDiagnostics
import com.lantarix.pivideoplayer.helpers.PlaybackErrorLogger
import com.lantarix.pivideoplayer.helpers.PlaybackExecutors
import pi.logger.LogHelper

class DeferredPlaybackTaskSdkInternals private constructor(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val primaryFlag: Boolean,
    @JvmField val secondaryFlag: Boolean,
    @JvmField val extra: Any?,
) : Runnable {

    /**
     * Kind 0: wasPlaying goes into primaryFlag, wasPlayReady into secondaryFlag, and timeline into
     * extra.
     */
    constructor(
        mediaController: N0_2,
        playbackParameters: w0_2,
        wasPlaying: Boolean,
        wasPlayReady: Boolean,
        timeline: v0_2,
    ) : this(0, mediaController, playbackParameters, wasPlaying, wasPlayReady, timeline)

    override fun run() {
        when (kind) {
            0 -> {
                val mediaController = (target as N0_2).d as T0_2
                val player = mediaController.g.t
                u1.l(player, payload as w0_2?)

                // Restore the playback state
                val playBackState: Int = player.d()
                // State 1 and state 4 are handled only when primaryFlag is set. Each step runs
                // only if R0 accepts its command: 2 before prepare, 4 before B.
                if (primaryFlag) {
                    if (playBackState == 1) {
                        // Preparing player if it was in idle state
                        if (player.R0(2)) {
                            player.prepare()
                        }
                    } else if (playBackState == 4 && player.R0(4)) {
                        // Seek to the default position if playback had ended
                        player.B()
                    }
                }

                // Resuming needs both secondaryFlag and R0(1).
                if (secondaryFlag && player.R0(1)) {
                    // Resuming player
                    player.l0()
                }

                // Commands 31 and 2 are always added. Command 1 is added only when secondaryFlag
                // is set, matching the resume condition above.
                val flags = SparseBooleanArray()
                for (command in intArrayOf(31, 2)) {
                    com.bumptech.glide.f_2.t(true)
                    flags.append(command, true)
                }
                if (secondaryFlag) {
                    com.bumptech.glide.f_2.t(true)
                    flags.append(1, true)
                }
                com.bumptech.glide.f_2.t(true)
                mediaController.g.q(extra as v0_2?, G1.a0_2(G1.t_2(flags)))
            }

            else -> {}
        }
    }
}
