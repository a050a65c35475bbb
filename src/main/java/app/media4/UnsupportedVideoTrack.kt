/*
 * Pairs a video track's Format with its Media3 format-support level.
 */
package app.media4

import androidx.media3.common.C.FormatSupport
import androidx.media3.common.Format

data class UnsupportedVideoTrack(
    val format: Format, @FormatSupport val support: Int
)
