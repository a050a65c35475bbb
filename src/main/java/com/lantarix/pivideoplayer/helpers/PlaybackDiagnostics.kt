/*
 * Carries a flat snapshot of a failed playback: error and cause, file and URI traits, selected
 * track MIME types, device and SDK, player position and state, decoder and format support, and
 * damage count. The companion helper derives variants through the data class copy, so every other
 * field carries over unchanged.
 */
package com.lantarix.pivideoplayer.helpers

/** Diagnostics collected when playback fails. */
data class PlaybackDiagnostics(
    val errorCodeName: String,
    val fileExtension: String,
    val pathReservedChars: String,
    val uriScheme: String,
    val videoMime: String,
    val audioMime: String,
    val textMime: String,
    val causeClass: String,
    val deviceModel: String,
    val sdkInt: Int,
    val causeMessage: String,
    val currentPositionMs: Long,
    val playerDurationMs: Long,
    val mediaDurationMs: Long,
    val mediaSize: Long,
    val playbackState: Int,
    val isPlaying: Boolean,
    val playWhenReady: Boolean,
    val windowIndex: Int,
    val mediaId: String,
    val failedMime: String,
    val failedTrackType: String,
    val failedCodec: String,
    val hasDecoder: String,
    val formatSupport: String,
    val resolutionBucket: String,
    val hdr: String,
    val rawCodecs: String,
    val diagnosticInfo: String,
    val playbackMode: String,
    val syncAgeBucket: String,
    val damageSpotsFound: Int
) {
    /**
     * Static entry point for Java callers, which cannot use Kotlin's named-argument copy, to
     * replace only the error code name and cause class.
     */
    companion object {
        /** Returns a copy of [base] with the given error code name and cause class. */
        @JvmStatic
        fun copyWithErrorAndCause(base: PlaybackDiagnostics, errorCodeName: String, causeClass: String): PlaybackDiagnostics =
            base.copy(errorCodeName = errorCodeName, causeClass = causeClass)
    }
}
