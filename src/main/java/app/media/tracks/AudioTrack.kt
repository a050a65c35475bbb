/*
 * Holds one selectable audio track's id, type, display name and selection flag.
 */
package app.media.tracks

data class AudioTrack(
    val audioId: Int,
    val audioType: AudioType,
    val audioName: String,
    val isSelected: Boolean
) : Track
