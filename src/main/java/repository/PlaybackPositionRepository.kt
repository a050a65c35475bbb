package repository

import android.app.Application
import com.lantarix.pivideoplayer.database.local.DatabaseService
import com.lantarix.pivideoplayer.helpers.AppExecutors
import entity.VideoInfo

/** Where playback of each video stopped (video_info), for resuming it the next time. */
object PlaybackPositionRepository {

    /** Stores the position off the main thread, as Room requires. */
    @JvmStatic
    fun save(application: Application, position: VideoInfo) {
        AppExecutors.backgroundExecutor.execute {
            DatabaseService.getInstance(application).videoInfoDao().upsertVideoInfo(position)
        }
    }

    /** The position stored for the video, or 0; called off the main thread. */
    @JvmStatic
    fun getSavedPosition(application: Application, title: String, duration: Long, fileSize: Long): Long =
        DatabaseService.getInstance(application).videoInfoDao().findVideoInfo(duration, fileSize, title)?.lastPlayedLocation ?: 0L
}
