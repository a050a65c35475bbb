/*
 * Gathers diagnostics about a media playback failure and reports them to analytics events, the log
 * and crash reporting. The entry point collects facts from the exception, the player, the media
 * item and an optional unsupported track, then condenses them into a PlaybackDiagnostics snapshot
 * using short categories such as extension, resolution bucket and HDR flag. The snapshot then goes
 * to a private reporting step. That step skips repeats of the same failure for five seconds, using
 * state held in the singleton across calls. It then sends events and queues a crash-report task on
 * a background executor.
 */
package com.lantarix.pivideoplayer.helpers

import app.analytics.EventManager

import android.media.MediaCodecList
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.support.v4.media.session.tinyDB
import android.util.Log

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer.DecoderInitializationException

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.util.Locale

import pi.logger.LogHelper
import app.media.tracks.VideoMetaData
import playback.FailureReason
import app.media4.UnsupportedVideoTrack
import app.intervals.mergeRanges
import app.media2.DeferredPlaybackTask

internal object PlaybackErrorLogger {

    /**
     * Tag used both for the Logcat line in logMessage and for errors logged while building
     * diagnostics.
     */
    val logTag = LogHelper.makeTag("PlaybackErrorLogger")
    /**
     * Matches a video or audio MIME type anywhere in an exception message, such as "video/hevc"
     * inside a longer sentence; the first match on the cause chain becomes the regex fallback for
     * the failed MIME.
     */
    private val mimeTypePattern = Regex("(video|audio)/[\\w.-]+")

    /**
     * Key and monotonic time of the last reported failure, kept between calls so an identical
     * failure reported again within five seconds is dropped.
     */
    private var lastErrorKey: String = ""
    private var lastLogElapsedMs: Long = 0L

    // PlaybackException error codes in this range are decoding errors.
    private val decodingErrorCodes = 4000..4999

    /**
     * Non-"text/" MIME types that still count as subtitle tracks when failedTrackType is
     * classified.
     */
    private val textMimeTypes = setOf("application/x-subrip", "application/ttml+xml", "application/x-quicktime-tx3g", "application/x-mp4-vtt", "application/cea-608", "application/cea-708", "application/pgs", "application/dvbsubs", "application/x-media3-cues")

    /**
     * Always writes to Logcat; when shouldReport is set it also adds a breadcrumb to Crashlytics,
     * and any exception from Crashlytics is printed rather than rethrown.
     */
    fun logMessage(message: String, shouldReport: Boolean) {
        Log.i(logTag, message)
        if (shouldReport) {
            try {
                FirebaseCrashlytics.getInstance().log(message)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Builds diagnostics for a playback failure and reports them; failures while doing so are only logged. */
    fun logPlaybackError(error: PlaybackException?, player: ExoPlayer?, mediaItem: VideoMetaData?, initialVideoPosition: Int, isInBackground: Boolean, exoPlayerClientFailure: FailureReason, codecNotSupportedTrackObj: UnsupportedVideoTrack?, startReason: String) {
        try {
            // The damaged spots found in the item so far.
            val numberOfRetryRequests = mergeRanges(ReplayState.items).size
            // numberOfRetryRequests counts the merged ranges, so overlapping entries in
            // ReplayState.items are counted once.
            val diag = buildDiagnostics(error, player, mediaItem, initialVideoPosition, isInBackground, exoPlayerClientFailure, codecNotSupportedTrackObj, numberOfRetryRequests)
            logPlaybackError(diag, error, exoPlayerClientFailure, "player", startReason)
        } catch (t: Throwable) {
            LogHelper.logError(t, logTag, "Failed while logging playback error diagnostics")
        }
    }

    private fun buildDiagnostics(error: PlaybackException?, player: ExoPlayer?, mediaItem: VideoMetaData?, initialVideoPosition: Int, isInBackground: Boolean, exoPlayerClientFailure: FailureReason, codecNotSupportedTrackObj: UnsupportedVideoTrack?, numberOfRetryRequests: Int): PlaybackDiagnostics {
        val errorCodeInt = error?.errorCode ?: -1
        // The name comes from the exception's code when there is one; with no exception, an
        // UNSUPPORTED_CODEC failure reports "NO_DECODER" and anything else "unknown".
        val errorCode = if (error != null) PlaybackException.getErrorCodeName(errorCodeInt) else if (exoPlayerClientFailure == FailureReason.UNSUPPORTED_CODEC) "NO_DECODER" else "unknown"
        val causeClassName = error?.cause?.javaClass?.simpleName ?: "unknown"
        val causeMessage = sanitizeForLog(error?.cause?.message)

        val path = mediaItem?.path
        val currentUri = player?.currentMediaItem?.localConfiguration?.uri
        // Absolute paths and strings without a scheme are treated as local files.
        val uri: Uri? = if (path != null) {
            if (path.isBlank()) {
                Uri.EMPTY
            } else if (path.startsWith("/")) {
                Uri.fromFile(File(path))
            } else {
                val parsed = Uri.parse(path)
                val scheme = parsed.scheme
                if (scheme == null || scheme.isBlank()) Uri.fromFile(File(path)) else parsed
            }
        } else {
            currentUri
        }
        val uriSource = path ?: currentUri?.toString()
        // Without a known location the window index identifies the item.
        val mediaId = if (uriSource != null && !uriSource.isBlank()) Integer.toHexString(uriSource.hashCode()) else "w$initialVideoPosition"
        val uriScheme = (uri?.scheme ?: "unknown").lowercase(Locale.US)
        // The extension is taken from the Uri's last segment when it exists, so query strings on a
        // content Uri do not reach it.
        val fileExtension = getFileExtensionCategory(uri?.lastPathSegment ?: path)
        // Only for absolute paths, lists which of '#', ':' and '?' occur, in that order;
        // "/x/a?b#c.mp4" gives "#?", since these characters can change how the path is parsed as a
        // Uri.
        val pathSpecialChars = if (!path.isNullOrEmpty() && path.startsWith("/")) {
            buildString {
                for (ch in "#:?") {
                    if (path.contains(ch)) append(ch)
                }
            }
        } else {
            ""
        }

        val tracks = player?.currentTracks
        // Scans every selected track in the current track groups; if several selected tracks share
        // a type, the last one seen wins, and a type with no selection stays "unknown".
        val selectedMimes = if (tracks != null) {
            var audioMime = "unknown"
            var videoMime = "unknown"
            var textMime = "unknown"
            for (group in tracks.groups) {
                for (index in 0 until group.length) {
                    if (group.isTrackSelected(index)) {
                        val mime = sanitizeForLog(group.getTrackFormat(index).sampleMimeType)
                        when (group.type) {
                            C.TRACK_TYPE_AUDIO -> audioMime = mime
                            C.TRACK_TYPE_VIDEO -> videoMime = mime
                            C.TRACK_TYPE_TEXT -> textMime = mime
                        }
                    }
                }
            }
            SelectedTrackInfo(videoMime, audioMime, textMime)
        } else {
            SelectedTrackInfo("unknown", "unknown", "unknown")
        }

        // Evidence comes from the exception chain, or, when an unsupported track was passed in,
        // from that track's format alone.
        val failure = if (codecNotSupportedTrackObj == null) {
            val exoError = error as? ExoPlaybackException
            val isRendererError = exoError != null && exoError.type == ExoPlaybackException.TYPE_RENDERER
            val rendererFormat = if (isRendererError) exoError?.rendererFormat else null
            // Walk the cause chain, including decoder fallbacks, collecting codec details.
            val visited = LinkedHashSet<Throwable>()
            val pending = ArrayDeque<Throwable>()
            if (error != null) pending.addLast(error)
            var decoderMime: String? = null
            var decoderName: String? = null
            var diagnosticInfo: String? = null
            var isDecoderError = false
            // Breadth-first walk over causes and fallback decoder exceptions; the visited set
            // stops cycles in the chain, and for each field only the first non-null value found is
            // kept.
            while (pending.isNotEmpty()) {
                val throwable = pending.removeFirst()
                if (visited.add(throwable)) {
                    if (throwable is DecoderInitializationException) {
                        if (decoderMime == null) decoderMime = throwable.mimeType
                        if (decoderName == null) decoderName = throwable.codecInfo?.name
                        if (diagnosticInfo == null) diagnosticInfo = throwable.diagnosticInfo
                        // The fallback decoder's failure is queued as well, so a decoder name can
                        // be found even when the primary exception lacks one.
                        throwable.fallbackDecoderInitializationException?.let { pending.addLast(it) }
                        isDecoderError = true
                    } else if (throwable is MediaCodecDecoderException) {
                        if (decoderName == null) decoderName = throwable.codecInfo?.name
                        if (diagnosticInfo == null) diagnosticInfo = throwable.diagnosticInfo
                        isDecoderError = true
                    }
                    throwable.cause?.let { pending.addLast(it) }
                }
            }
            // First MIME type mentioned in an exception message along the cause chain.
            var messageSource: Throwable? = error
            var messageMime: String? = null
            // Follows only the plain cause chain, stopping at the first message containing a MIME
            // match.
            while (messageSource != null) {
                val match = mimeTypePattern.find(messageSource.message ?: "")
                if (match != null) {
                    messageMime = match.value
                    break
                }
                messageSource = messageSource.cause
            }
            // Missing renderer fields become -1 for width, height and color transfer, and null for
            // text fields, which the category steps below turn into "unknown".
            CodecErrorEvidence(errorCodeInt, isRendererError, rendererFormat?.sampleMimeType, exoError?.rendererFormatSupport ?: 0, rendererFormat?.width ?: -1, rendererFormat?.height ?: -1, rendererFormat?.codecs, rendererFormat?.colorInfo?.colorTransfer ?: -1, decoderMime, decoderName, diagnosticInfo, isDecoderError, messageMime)
        } else {
            val format = codecNotSupportedTrackObj.format
            // With error code -1 and no decoder exception, isDecoderFailure is false here, so
            // decoder name, diagnostic info and decoder availability stay "unknown".
            CodecErrorEvidence(-1, true, format.sampleMimeType, codecNotSupportedTrackObj.support, format.width, format.height, format.codecs, format.colorInfo?.colorTransfer ?: -1, null, null, null, false, null)
        }

        // Format-based fields are reported only for renderer errors that carry a format MIME;
        // otherwise each becomes "unknown".
        val hasRendererFormat = failure.isRendererError && failure.rendererFormatMime != null
        // For example error code 4001 falls in 4000..4999 and counts as a decoder failure even if
        // no decoder exception was found on the chain.
        val isDecoderFailure = failure.errorCode in decodingErrorCodes || failure.hasDecoderException
        // Priority order: renderer format MIME, then decoder-init MIME, then the regex match; each
        // is trimmed and lowercased, blanks are skipped, and if none remain the result is
        // "unknown".
        val failedMime = arrayOf(
            if (hasRendererFormat) failure.rendererFormatMime else null,
            if (isDecoderFailure) failure.decoderInitMime else null,
            if (isDecoderFailure) failure.regexMime else null
        ).firstNotNullOfOrNull { it?.trim()?.lowercase(Locale.US)?.takeIf { mime -> !mime.isBlank() } } ?: "unknown"
        // Classification is by MIME prefix, with the known subtitle types mapping to "text"; for
        // example "application/x-subrip" gives "text".
        val failedTrackType = when {
            failedMime.startsWith("video/") -> "video"
            failedMime.startsWith("audio/") -> "audio"
            failedMime.startsWith("text/") || failedMime in textMimeTypes -> "text"
            else -> "unknown"
        }
        val decoderName = if (isDecoderFailure) sanitizeForLog(failure.decoderCodecName) else "unknown"
        // Maps the C.FORMAT_* support level to a readable name; any other value, including the 0
        // default, is reported as "unknown".
        val formatSupport = if (hasRendererFormat) {
            when (failure.rendererFormatSupport) {
                C.FORMAT_UNSUPPORTED_TYPE -> "UNSUPPORTED_TYPE"
                C.FORMAT_UNSUPPORTED_SUBTYPE -> "UNSUPPORTED_SUBTYPE"
                C.FORMAT_UNSUPPORTED_DRM -> "UNSUPPORTED_DRM"
                C.FORMAT_EXCEEDS_CAPABILITIES -> "EXCEEDS_CAPABILITIES"
                C.FORMAT_HANDLED -> "HANDLED"
                else -> "unknown"
            }
        } else {
            "unknown"
        }
        // Uses the longer side so portrait video is bucketed like landscape; 1080x1920 gives
        // maxSide 1920, so "FHD", and 3840x2160 gives "4K".
        val resolutionBucket = if (hasRendererFormat && failure.rendererWidth > 0 && failure.rendererHeight > 0) {
            val maxSide = maxOf(failure.rendererWidth, failure.rendererHeight)
            when {
                maxSide >= 7680 -> "8K"
                maxSide >= 3840 -> "4K"
                maxSide >= 1920 -> "FHD"
                maxSide >= 1280 -> "HD"
                else -> "SD"
            }
        } else {
            "unknown"
        }
        val hdr = if (hasRendererFormat) {
            val transfer = failure.colorTransfer
            // PQ (ST2084) and HLG transfers count as HDR; a negative transfer, including the -1
            // default, is "unknown", and any other value is "sdr".
            if (transfer == C.COLOR_TRANSFER_ST2084 || transfer == C.COLOR_TRANSFER_HLG) "hdr" else if (transfer < 0) "unknown" else "sdr"
        } else {
            "unknown"
        }
        val codecs = if (hasRendererFormat) sanitizeForLog(failure.rendererCodecs) else "unknown"
        val diagnosticInfo = if (isDecoderFailure) sanitizeForLog(failure.diagnosticInfo) else "unknown"

        var decoderAvailable = "unknown"
        // Queries the device codec list only when the failure is decoder-related and its MIME is
        // known; "yes" means some non-encoder lists the MIME, and a failing query leaves
        // "unknown".
        if (isDecoderFailure && failedMime != "unknown") {
            val hasDecoder: Boolean? = try {
                MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
                    !info.isEncoder && info.supportedTypes.any { it.equals(failedMime, ignoreCase = true) }
                }
            } catch (e: Exception) {
                LogHelper.logError(e, logTag, "Failed to query MediaCodecList for $failedMime")
                null
            }
            when (hasDecoder) {
                true -> decoderAvailable = "yes"
                false -> decoderAvailable = "no"
                null -> {}
            }
        }

        // A stored 0 means no sync is recorded and gives "never"; a timestamp in the future makes
        // the age negative and also gives "never". For example, 95 minutes ago gives "1h-2h".
        val lastSyncMs = tinyDB.preferences.getLong("last_media_store_sync_ms", 0L)
        val syncAgeMs = if (lastSyncMs == 0L) -1L else System.currentTimeMillis() - lastSyncMs
        val mediaStoreSyncAge = if (syncAgeMs < 0L) {
            "never"
        } else {
            val minutes = syncAgeMs / 60_000L
            when {
                minutes < 30L -> "<30m"
                minutes < 60L -> "30m-1h"
                minutes < 120L -> "1h-2h"
                minutes < 240L -> "2h-4h"
                minutes < 480L -> "4h-8h"
                else -> ">8h"
            }
        }

        val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
        val sdkInt = Build.VERSION.SDK_INT
        // Without a player, each player field falls back to -1 or false so the snapshot can still
        // be built.
        val currentPosition = player?.currentPosition ?: -1L
        val duration = player?.duration ?: -1L
        val playerState = if (player != null) player.playbackState else -1
        val isPlaying = player?.isPlaying ?: false
        val playerFlag = if (player != null) player.playWhenReady else false
        val playbackMode = if (isInBackground) "background" else "foreground"

        // Arguments are positional, so their order must match the PlaybackDiagnostics constructor.
        return PlaybackDiagnostics(errorCode, fileExtension, pathSpecialChars, uriScheme, selectedMimes.videoMime, selectedMimes.audioMime, selectedMimes.textMime, causeClassName, deviceModel, sdkInt, causeMessage, currentPosition, duration, mediaItem?.duration ?: -1L, mediaItem?.size ?: -1L, playerState, isPlaying, playerFlag, initialVideoPosition, mediaId, failedMime, failedTrackType, decoderName, decoderAvailable, formatSupport, resolutionBucket, hdr, codecs, diagnosticInfo, playbackMode, mediaStoreSyncAge, numberOfRetryRequests)
    }

    /** Sends analytics events for a diagnostics snapshot (skipping repeats of the same key within 5 s) and hands crash reporting to the background executor. */
    private fun logPlaybackError(diag: PlaybackDiagnostics, error: PlaybackException?, exoPlayerClientFailure: FailureReason, stage: String, startReason: String) {
        // For example "ERROR_CODE_DECODING_FAILED:mkv:foreground:1a2b3c" is one key; a different
        // key is reported at once and starts a new five-second window. elapsedRealtime is used so
        // wall-clock changes do not affect the window.
        val errorKey = "${diag.errorCodeName}:${diag.fileExtension}:${diag.playbackMode}:${diag.mediaId}"
        val nowElapsed = SystemClock.elapsedRealtime()
        if (errorKey == lastErrorKey && nowElapsed - lastLogElapsedMs < 5_000L) return
        lastErrorKey = errorKey
        lastLogElapsedMs = nowElapsed

        // Free-form values are cut to 100 characters; the scheme and category fields are sent as
        // they are.
        EventManager.logEvent("playback_error", mapOf("error_code" to diag.errorCodeName.take(100), "file_ext" to diag.fileExtension.take(100), "uri_scheme" to diag.uriScheme, "video_mime" to diag.videoMime.take(100), "audio_mime" to diag.audioMime.take(100), "device_model" to diag.deviceModel.take(100), "sdk_int" to diag.sdkInt.toString(), "cause_class" to diag.causeClass.take(100), "failed_mime" to diag.failedMime.take(100), "failed_track_type" to diag.failedTrackType, "format_support" to diag.formatSupport, "resolution_bucket" to diag.resolutionBucket, "hdr" to diag.hdr, "playback_mode" to diag.playbackMode))

        // NONE, like any reason not listed, maps to null, so no unplayable_media event is sent for
        // it.
        val unplayableReason = when (exoPlayerClientFailure) {
            FailureReason.MISSING -> "missing"; FailureReason.EMPTY -> "empty"; FailureReason.UNRECOGNIZED -> "unrecognized"; FailureReason.INCOMPLETE -> "incomplete"; FailureReason.MALFORMED -> "malformed"; FailureReason.PERMISSION -> "permission"; FailureReason.UNSUPPORTED_CODEC -> "unsupported_codec"; else -> null
        }
        unplayableReason?.let { EventManager.logEvent("unplayable_media", mapOf("reason" to it, "file_ext" to diag.fileExtension, "playback_mode" to diag.playbackMode, "uri_scheme" to diag.uriScheme, "start_reason" to startReason, "stage" to stage)) }

        // The caller above passes "player", so this is true for every reason except
        // UNSUPPORTED_CODEC.
        val forcePlayerMode = stage == "player" && exoPlayerClientFailure != FailureReason.UNSUPPORTED_CODEC
        // Crash reporting needs the "privacy_pref" setting, which defaults to true when unset, and
        // is never allowed for unsupported-codec failures.
        val allowCrashReporting = tinyDB.preferences.getBoolean("privacy_pref", true) && exoPlayerClientFailure != FailureReason.UNSUPPORTED_CODEC
        // Same mapping as unplayableReason, but unlisted reasons become "generic" instead of
        // suppressing the value.
        val runtimeStage = when (exoPlayerClientFailure) { FailureReason.MISSING -> "missing"; FailureReason.EMPTY -> "empty"; FailureReason.UNRECOGNIZED -> "unrecognized"; FailureReason.INCOMPLETE -> "incomplete"; FailureReason.MALFORMED -> "malformed"; FailureReason.PERMISSION -> "permission"; FailureReason.UNSUPPORTED_CODEC -> "unsupported_codec"; else -> "generic" }

        // This when has no else branch, so a new FailureReason value needs a branch here before
        // the code compiles; the player exception is kept as the cause.
        val runtimeError: Exception = when (exoPlayerClientFailure) {
            FailureReason.MISSING -> StaleMediaReferenceException("Playback error: ${diag.errorCodeName}", error)
            FailureReason.EMPTY, FailureReason.INCOMPLETE, FailureReason.UNRECOGNIZED, FailureReason.MALFORMED -> DamagedMediaFileException("Playback error: ${diag.errorCodeName}", error)
            FailureReason.UNSUPPORTED_CODEC, FailureReason.PERMISSION, FailureReason.NONE -> PlaybackErrorDiagnosticsException("Playback error: ${diag.errorCodeName}", error)
        }

        // The report is built here but sent on the background executor, so this method returns
        // without waiting for crash reporting.
        AppExecutors.backgroundExecutor.execute(DeferredPlaybackTask(runtimeError, allowCrashReporting, diag, forcePlayerMode, runtimeStage))
    }

    /**
     * Null or blank becomes "unknown"; newlines become spaces so each value stays on one log line,
     * and the result is at most 300 characters.
     */
    private fun sanitizeForLog(value: String?): String { if (value.isNullOrBlank()) return "unknown"; return value.replace("\n", " ").take(300) }

    /**
     * Extensions reported by name; any other extension is grouped as "other".
     */
    private val knownMediaExtensions = setOf("mp4", "mkv", "avi", "webm", "mov", "3gp", "3gpp", "3g2", "wmv", "ts", "m2ts", "mts", "flv", "mpg", "mpeg", "m4v", "m3u8", "mpd", "rmvb", "rm", "vob", "ogv", "divx", "f4v", "asf", "m2v", "mxf", "y4m", "tod", "mod", "mp3", "aac", "m4a", "flac", "wav", "ogg", "opus", "wma", "amr", "mka", "srt", "vtt", "ssa", "ass", "ttml", "sub", "idx", "smi")

    /**
     * Takes the text after the last '.', trimmed and lowercased: "clip.MKV" gives "mkv", "a.xyz"
     * gives "other", and a name with no dot gives "unknown".
     */
    fun getFileExtensionCategory(path: String?): String { if (path.isNullOrEmpty()) return "unknown"; val rawExt = path.substringAfterLast('.', "").trim().lowercase(Locale.US); if (rawExt.isEmpty()) return "unknown"; if (rawExt in knownMediaExtensions) return rawExt; return "other" }

    /**
     * Separate exception types so crash reports for damaged files, stale references and other
     * failures carry different class names.
     */
    class DamagedMediaFileException(message: String, cause: Throwable?) : Exception(message, cause)
    class PlaybackErrorDiagnosticsException(message: String, cause: Throwable?) : Exception(message, cause)
    class StaleMediaReferenceException(message: String, cause: Throwable?) : Exception(message, cause)

    /**
     * Reads "_id" and "fileSize" from the item's metadata extras; missing extras or an id of 0 or
     * less give -1, and a missing size with a valid id gives 0.
     */
    fun getFileSize(mediastoreId: MediaItem?): Long {
        val cursor = mediastoreId?.mediaMetadata?.extras
        if (cursor == null || cursor.getInt("_id", 0) <= 0) return -1L
        return cursor.getLong("fileSize", 0L)
    }
}
