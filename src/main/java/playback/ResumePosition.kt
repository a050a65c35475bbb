package playback

import android.app.Application
import com.lantarix.pivideoplayer.database.local.DatabaseService

/**
 * Where playback of the video (matched by title, size and duration) last stopped, from the
 * video_info table; 0 when the video has no row.
 */
fun getPosition(application: Application, title: String, size: Long, duration: Long): Long =
    DatabaseService.getInstance(application).videoInfoDao().findVideoInfo(duration, size, title)?.lastPlayedLocation ?: 0L
