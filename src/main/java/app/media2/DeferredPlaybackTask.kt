package app.media2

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

/**
 * Runnable for two deferred tasks: restoring a session player's media items and play state
 * (kind 0), and logging a playback error (kind 1).
 */
class DeferredPlaybackTask private constructor(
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

    /**
     * Kind 1 stores its values in a different order. Diagnostics goes into payload, logEnabled
     * into primaryFlag, reportEnabled into secondaryFlag, and failureReason into extra.
     */
    constructor(
        exception: Exception,
        logEnabled: Boolean,
        diagnostics: PlaybackDiagnostics,
        reportEnabled: Boolean,
        failureReason: String,
    ) : this(1, exception, diagnostics, logEnabled, reportEnabled, failureReason)

    override fun run() {
        // Any kind other than 0 runs the error-logging branch. The constructor is private, so each
        // kind is always paired with the field types its branch casts to.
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

            else -> {
                val exception = target as Exception?
                val diagnostics = payload as PlaybackDiagnostics
                val failureReason = extra as String?
                Log.e(PlaybackErrorLogger.tag, "PlaybackError", exception)
                PlaybackErrorLogger.log(
                    "PlaybackError code=" + diagnostics.errorCode +
                        " scheme=" + diagnostics.scheme +
                        " ext=" + diagnostics.extension +
                        " state=" + diagnostics.playbackState +
                        " window=" + diagnostics.windowIndex +
                        " pos=" + diagnostics.position,
                    primaryFlag
                )
                val details = "code=" + diagnostics.errorCode +
                    " cause=" + diagnostics.causeClass +
                    " causeMsg=" + diagnostics.causeMessage +
                    " scheme=" + diagnostics.scheme +
                    " ext=" + diagnostics.extension +
                    " pathChars=" + diagnostics.pathReservedChars +
                    " videoMime=" + diagnostics.videoMime +
                    " audioMime=" + diagnostics.audioMime +
                    " textMime=" + diagnostics.textMime +
                    " pos=" + diagnostics.position +
                    " dur=" + diagnostics.duration +
                    " mediaDur=" + diagnostics.mediaDuration +
                    " mediaSize=" + diagnostics.mediaSize +
                    " state=" + diagnostics.playbackState +
                    " playing=" + diagnostics.playing +
                    " playWhenReady=" + diagnostics.playWhenReady +
                    " window=" + diagnostics.windowIndex +
                    " device=" + diagnostics.device +
                    " sdk=" + diagnostics.sdk +
                    " failedMime=" + diagnostics.failedMime +
                    " failedTrack=" + diagnostics.failedTrackType +
                    " failedCodec=" + diagnostics.failedCodec +
                    " hasDecoder=" + diagnostics.hasDecoder +
                    " formatSupport=" + diagnostics.formatSupport +
                    " resolution=" + diagnostics.resolutionBucket +
                    " hdr=" + diagnostics.hdr +
                    " rawCodecs=" + diagnostics.rawCodecs +
                    " diagnosticInfo=" + diagnostics.diagnosticInfo
                PlaybackErrorLogger.log("PlaybackErrorDetails: $details", primaryFlag)
                // Custom keys are set and the exception is recorded only when both flags are true.
                // failureReason and exception may be null here.
                if (primaryFlag && secondaryFlag) {
                    LogHelper.setCustomKey(diagnostics.errorCode, "pv_error_code")
                    LogHelper.setCustomKey(diagnostics.damageSpotsFound, "pv_damage_spots_found")
                    LogHelper.setCustomKey(failureReason, "pv_failure_reason")
                    LogHelper.setCustomKey(diagnostics.extension, "pv_file_ext")
                    LogHelper.setCustomKey(diagnostics.pathReservedChars, "pv_path_reserved_chars")
                    LogHelper.setCustomKey(diagnostics.videoMime, "pv_video_mime")
                    LogHelper.setCustomKey(diagnostics.audioMime, "pv_audio_mime")
                    LogHelper.setCustomKey(diagnostics.causeClass, "pv_cause_class")
                    LogHelper.setCustomKey(diagnostics.playbackMode, "pv_playback_mode")
                    LogHelper.setCustomKey(diagnostics.syncAgeBucket, "pv_sync_age_bucket")
                    LogHelper.setCustomKey(diagnostics.failedMime, "pv_failed_mime")
                    LogHelper.setCustomKey(diagnostics.failedTrackType, "pv_failed_track_type")
                    LogHelper.setCustomKey(diagnostics.failedCodec, "pv_failed_codec")
                    LogHelper.setCustomKey(diagnostics.hasDecoder, "pv_has_decoder")
                    LogHelper.setCustomKey(diagnostics.formatSupport, "pv_format_support")
                    LogHelper.setCustomKey(diagnostics.resolutionBucket, "pv_resolution_bucket")
                    LogHelper.setCustomKey(diagnostics.hdr, "pv_hdr")
                    LogHelper.setCustomKey(diagnostics.rawCodecs, "pv_raw_codecs")
                    LogHelper.setCustomKey(diagnostics.diagnosticInfo, "pv_diagnostic_info")
                    LogHelper.recordException(exception)
                }
                // Queued after logging in every case, whatever the flags.
                PlaybackExecutors.executor.execute(F4.a_2(12))
            }
        }
    }
}
