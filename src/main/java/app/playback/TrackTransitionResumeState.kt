/*
 * Pairs a playback position in milliseconds with a subtitle path.
 */
package app.playback

data class TrackTransitionResumeState(
    val positionMs: Long,
    val subtitlePath: String
)
