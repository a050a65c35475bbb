package app.queue

import app.media.tracks.VideoMetaData
import app.model.MediaItem
import app.records.toVideoRecord

/** The playback queue's entries for library videos. */
object QueueHelper {
    fun toQueueItems(video: MediaItem): ArrayList<VideoMetaData> = arrayListOf(video.toVideoRecord())
}
