package mediaitem

import android.net.Uri
import android.os.Bundle
import android.provider.BaseColumns
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import app.media.tracks.VideoMetaData
import java.io.File

/** The uri of a stored path: an absolute path is a file, anything else is parsed as a uri. */
fun String.toPlaybackUri(): Uri = if (startsWith("/")) Uri.fromFile(File(this)) else Uri.parse(this)

/**
 * The player item of a video: its uri, its title, and "_id", "duration" and "fileSize" in the
 * extras, which the player screen and the playback service read back.
 */
fun VideoMetaData.toMediaItemBuilder(): MediaItem.Builder {
    val extras = Bundle()
    extras.putInt(BaseColumns._ID, videoId)
    extras.putLong("duration", duration)
    extras.putLong("fileSize", size)
    return MediaItem.Builder()
        .setUri(path.toPlaybackUri())
        .setMediaMetadata(MediaMetadata.Builder().setTitle(title).setExtras(extras).build())
}

/**
 * A subtitle file beside the video (.srt or .vtt), with the id "pi_external_subtitle" by which the
 * player screen tells it from the video's own subtitle tracks.
 */
fun String.toSubtitleConfiguration(): MediaItem.SubtitleConfiguration {
    val mimeType = if (endsWith(".vtt", true)) MimeTypes.TEXT_VTT else MimeTypes.APPLICATION_SUBRIP
    return MediaItem.SubtitleConfiguration.Builder(toPlaybackUri())
        .setId("pi_external_subtitle")
        .setMimeType(mimeType)
        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
        .build()
}
