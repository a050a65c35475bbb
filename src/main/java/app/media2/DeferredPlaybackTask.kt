/*
 * Carries an exception, a PlaybackDiagnostics snapshot, a failure reason and two flags until run,
 * which writes them out in a fixed order: the exception to the Android error log, a short and a
 * detailed line through PlaybackErrorLogger, then, only when both flags are set, crash-reporting
 * custom keys and the exception record, and finally an ExceptionLogger flush. The public
 * constructor sets kind to 1 and reorders its arguments into the fields, so run takes nothing and
 * the task can be posted as a plain Runnable.
 */
package app.media2

import android.util.Log
import com.lantarix.pivideoplayer.helpers.PlaybackDiagnostics
import com.lantarix.pivideoplayer.helpers.PlaybackErrorLogger
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import pi.logger.LogHelper

/**
 * Runnable that logs a playback error and reports it to crash reporting (kind 1), off the thread
 * the error came on.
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
     * The parameter order differs from the field order: logEnabled becomes primaryFlag and
     * reportEnabled becomes secondaryFlag, so swapping the two booleans at a call site still
     * compiles but changes which output each one gates.
     */
    constructor(
        exception: Exception,
        logEnabled: Boolean,
        diagnostics: PlaybackDiagnostics,
        reportEnabled: Boolean,
        failureReason: String,
    ) : this(1, exception, diagnostics, logEnabled, reportEnabled, failureReason)

    override fun run() {
        // The constructor is private, so the kind is always paired with the field types its branch
        // casts to.
        when (kind) {
            else -> {
                // A null exception is logged by Log.e with no stack trace and skips
                // recordException below.
                val exception = target as Exception?
                val diagnostics = payload as PlaybackDiagnostics
                // failureReason feeds only the pv_failure_reason key, not either log line.
                val failureReason = extra as String?
                Log.e(PlaybackErrorLogger.logTag, "PlaybackError", exception)
                // Both logMessage calls receive primaryFlag, so that flag governs them as well as
                // the crash-report branch.
                PlaybackErrorLogger.logMessage(
                    "PlaybackError code=" + diagnostics.errorCodeName +
                        " scheme=" + diagnostics.uriScheme +
                        " ext=" + diagnostics.fileExtension +
                        " state=" + diagnostics.playbackState +
                        " window=" + diagnostics.windowIndex +
                        " pos=" + diagnostics.currentPositionMs,
                    primaryFlag
                )
                // String concatenation prints any null field as "null", so missing diagnostics
                // still appear under their label; code, scheme, ext, state, window and pos repeat
                // the short line.
                val details = "code=" + diagnostics.errorCodeName +
                    " cause=" + diagnostics.causeClass +
                    " causeMsg=" + diagnostics.causeMessage +
                    " scheme=" + diagnostics.uriScheme +
                    " ext=" + diagnostics.fileExtension +
                    " pathChars=" + diagnostics.pathReservedChars +
                    " videoMime=" + diagnostics.videoMime +
                    " audioMime=" + diagnostics.audioMime +
                    " textMime=" + diagnostics.textMime +
                    " pos=" + diagnostics.currentPositionMs +
                    " dur=" + diagnostics.playerDurationMs +
                    " mediaDur=" + diagnostics.mediaDurationMs +
                    " mediaSize=" + diagnostics.mediaSize +
                    " state=" + diagnostics.playbackState +
                    " playing=" + diagnostics.isPlaying +
                    " playWhenReady=" + diagnostics.playWhenReady +
                    " window=" + diagnostics.windowIndex +
                    " device=" + diagnostics.deviceModel +
                    " sdk=" + diagnostics.sdkInt +
                    " failedMime=" + diagnostics.failedMime +
                    " failedTrack=" + diagnostics.failedTrackType +
                    " failedCodec=" + diagnostics.failedCodec +
                    " hasDecoder=" + diagnostics.hasDecoder +
                    " formatSupport=" + diagnostics.formatSupport +
                    " resolution=" + diagnostics.resolutionBucket +
                    " hdr=" + diagnostics.hdr +
                    " rawCodecs=" + diagnostics.rawCodecs +
                    " diagnosticInfo=" + diagnostics.diagnosticInfo
                PlaybackErrorLogger.logMessage("PlaybackErrorDetails: $details", primaryFlag)
                // Needs both flags: with primaryFlag false nothing reaches crash reporting even if
                // secondaryFlag is true.
                if (primaryFlag && secondaryFlag) {
                    // setCustomKey takes the value first and the key name second in these calls.
                    LogHelper.setCustomKey(diagnostics.errorCodeName, "pv_error_code")
                    LogHelper.setCustomKey(diagnostics.damageSpotsFound, "pv_damage_spots_found")
                    LogHelper.setCustomKey(failureReason, "pv_failure_reason")
                    LogHelper.setCustomKey(diagnostics.fileExtension, "pv_file_ext")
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
                    // The keys are set even when exception is null; only the record is skipped.
                    exception?.let { LogHelper.recordException(it) }
                }
                // Runs whatever the flags are, and only after every message above was passed on.
                ExceptionLogger.flush()
            }
        }
    }
}
