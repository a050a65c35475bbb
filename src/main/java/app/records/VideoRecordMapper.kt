package app.records

import app.media.tracks.VideoMetaData
import app.model.MediaItem

/** The player's queue entry for a library video. */
fun MediaItem.toVideoRecord(): VideoMetaData = VideoMetaData(id, duration, size, title, path)
