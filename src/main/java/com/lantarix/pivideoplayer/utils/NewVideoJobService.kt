package com.lantarix.pivideoplayer.utils

import android.app.job.JobParameters
import android.app.job.JobService
import android.provider.MediaStore
import android.support.v4.media.session.b_2
import concurrency.AdDispatchers
import concurrency.CoroutineScopes
import pi.logger.LogHelper
import app.media4.NewVideoDetectionUtil
import app.media4.StoragePermissionHelper

class NewVideoJobService : JobService() {
    companion object {
        const val JOB_ID = 0

        @JvmStatic
        fun saveLastDownloadedPath(path: String) {
            // This keeps the text before the last "/", so "/a/b/c.mp4" becomes "/a/b". A path with
            // no "/" gives -1, and substring throws.
            val folderPath = path.substring(0, path.lastIndexOf("/"))
            b_2.tinyDB.putString("lastDownloadedSongPath", folderPath)
        }
    }

    val tag = LogHelper.makeLogTag("NewVideoJobService")
    val videoExternalPath: List<String> = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.pathSegments
    val scope = CoroutineScopes.create(AdDispatchers.background + CoroutineScopes.newJob())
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
            // Returning false tells JobScheduler the job is already finished.
            return false
        }

        NewVideoDetectionUtil.detectionExecutor.execute {
            NewVideoDetectionUtil.detectNewVideos(this, params)
        }

        // Returning true tells JobScheduler that work goes on after this returns, here on the
        // detection executor.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        LogHelper.logInfo(tag,"onStopJob :: ")
        // Returning true asks JobScheduler to reschedule a job that was stopped early.
        return true
    }
}
