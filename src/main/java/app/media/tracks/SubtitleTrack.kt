/*
 * Holds one subtitle track's id, type, display name and whether it is currently selected.
 */
package app.media.tracks

data class SubtitleTrack(
    val subtitleId: Int,
    val subtitleType: SubtitleType,
    val subtitleName: String,
    val isSelected: Boolean,
) : Track
