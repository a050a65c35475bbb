package com.lantarix.pivideoplayer.helpers

/** Data class carrying the MIME strings of the currently selected tracks */
data class SelectedTrackInfo(val videoMime: String, val audioMime: String, val textMime: String)
