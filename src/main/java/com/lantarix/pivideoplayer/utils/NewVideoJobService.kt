/*
 * Background job that looks for newly added videos, but only when some video access is granted.
 * onStartJob hands the scan to NewVideoDetectionUtil's executor, passing this service and the job
 * parameters. insertNewVideoRecords stores only videos not yet in video_records and returns the
 * ones it stored. onNewVideoFound saves the folder of a found video in preferences.
 */
package com.lantarix.pivideoplayer.utils

import android.app.job.JobParameters
import android.app.job.JobService
import android.provider.MediaStore
import android.support.v4.media.session.PrefsHolder
import app.model.VideoTrackInfo
import app.records.dao.VideoRecordDao
import entity.VideoRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import pi.logger.LogHelper
import app.media4.NewVideoDetectionUtil
import app.media4.StoragePermissionHelper

class NewVideoJobService : JobService() {
    companion object {
        // The id NewVideoDetectionUtil schedules the job under.
        const val JOB_ID = 800

        @JvmStatic
        fun onNewVideoFound(path: String) {
            // Keeps the folder part of the path: /storage/emulated/0/Movies/clip.mp4 saves
            // /storage/emulated/0/Movies.
            val folderPath = path.substring(0, path.lastIndexOf("/"))
            PrefsHolder.tinyDB.putString("lastDownloadedSongPath", folderPath)
        }
    }

    val tag = LogHelper.makeLogTag("NewVideoJobService")
    val videoPathSegments: List<String> = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.pathSegments
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    val projection = arrayOf(
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.DURATION
    )

    override fun onStartJob(params: JobParameters): Boolean {
        LogHelper.logInfo(tag,"onStartJob :: ")
        val appContext = applicationContext

        // Skip the job when video access has not been granted.
        if (!StoragePermissionHelper.hasAnyVideoAccess(appContext)) {
            // Returning false tells the system no work is pending, so the job ends here.
            return false
        }

        NewVideoDetectionUtil.detectionExecutor.execute {
            NewVideoDetectionUtil.detectNewVideos(this, params)
        }

        // True means the work goes on in the executor thread, and the job stays open until it is
        // reported finished or stopped.
        return true
    }

    /**
     * Records the videos that have no video_records row yet (same size, duration and title) and
     * returns them with their new row ids; the others were seen before.
     */
    suspend fun insertNewVideoRecords(videoRecordDao: VideoRecordDao, videos: List<VideoTrackInfo>): List<VideoTrackInfo> =
        withContext(Dispatchers.IO) {
            // Runs one query per video. A row matches when its size, duration and title joined by
            // '#' equal the video's, e.g. 1048576#60000#clip.mp4; only videos with no match are
            // kept.
            val unseen = videos.filter { video ->
                videoRecordDao.__db.query(
                    "select 1 from video_records where file_size || '#' || duration || '#' || title = ?",
                    arrayOf<Any?>(video.fileSize.toString() + "#" + video.duration + "#" + video.name)
                ).use { !it.moveToFirst() }
            }
            if (unseen.isEmpty()) return@withContext emptyList()
            val ids = videoRecordDao.insertAll(unseen.map {
                VideoRecord(it.timesPlayed, it.name, null, 0, 0L, it.fileSize, it.duration, it.lastPlayed)
            })
            // Ids come back in the order of the inserted list, so zip pairs each video with its
            // own row. Ids of 0 or less are dropped, and kept videos get their id set in place.
            unseen.zip(ids).filter { it.second > 0 }.map { (video, id) -> video.apply { this.id = id } }
        }

    override fun onStopJob(params: JobParameters?): Boolean {
        LogHelper.logInfo(tag,"onStopJob :: ")
        // True asks the system to reschedule the job.
        return true
    }
}
