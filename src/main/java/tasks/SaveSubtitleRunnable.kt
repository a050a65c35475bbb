package tasks

import app.media.tracks.VideoMetaData
import app.media4.VideoRecordsUtil
import com.lantarix.pivideoplayer.database.local.DatabaseService
import com.lantarix.pivideoplayer.helpers.AppExecutors

/**
 * Updates the video_records row of [videoMetaData]; [kind] picks what: 9 a playback (played now,
 * once more), 10 the subtitle file [value] ("" for none), 3 the selected audio track id [value].
 * Runs on a background thread.
 */
class SaveSubtitleRunnable(
    val videoMetaData: VideoMetaData,
    val kind: Int,
    val value: String,
) : Runnable {

    override fun run() {
        val dao = DatabaseService.getInstance(AppExecutors.getAppContext()).videoRecordDao()
        when (kind) {
            9 -> dao.recordPlayback(videoMetaData.title, videoMetaData.size, videoMetaData.duration)
            10 -> dao.updateSubtitlePath(value, VideoRecordsUtil.keyOf(videoMetaData))
            else -> {
                val statement = dao.updateStatement.acquire()
                try {
                    statement.bindLong(1, value.toLong())
                    statement.bindString(2, VideoRecordsUtil.keyOf(videoMetaData))
                    dao.__db.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        dao.__db.setTransactionSuccessful()
                    } finally {
                        dao.__db.endTransaction()
                    }
                } finally {
                    dao.updateStatement.release(statement)
                }
            }
        }
    }
}
