package app.media4

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import com.lantarix.pivideoplayer.utils.NewVideoJobService
import compat.ApiCompat
import pi.logger.LogHelper
import android.app.job.JobParameters
import app.media3.MediaTaskRunnable
import sdk.SdkMediaUris
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Schedules a job that runs when videos in the media store change.
 */
object NewVideoDetectionUtil {

    private val TAG: String = LogHelper.toLogTag("NewVideoDetectionUtil")

    /**
     * Content changes are batched. The job waits until 5 s pass with no further change, but never
     * more than 30 s after the first change.
     */
    private val TRIGGER_UPDATE_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5L)
    private val TRIGGER_MAX_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30L)

    /**
     * A single-thread executor runs submitted tasks one at a time, in the order they were
     * submitted.
     */
    val detectionLazy = lazy(LazyThreadSafetyMode.NONE) { Executors.newSingleThreadExecutor() }

    val detectionExecutor get() = detectionLazy.value

    /** The new-video job's work: finds the videos the triggering URIs name, then finishes the job. */
    fun detectNewVideos(jobService: NewVideoJobService, params: JobParameters?) {
        MediaTaskRunnable(jobService, 9, params).run()
    }

    fun scheduleDetectionJob(context: Context) {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler

        // 800 is the id of the new-video detection job
        val jobInfoBuilder = JobInfo.Builder(800, ComponentName(context, NewVideoJobService::class.java))

        ApiCompat.check()

        val info = jobInfoBuilder.addTriggerContentUri(SdkMediaUris.triggerContentUri())
                .setTriggerContentUpdateDelay(TRIGGER_UPDATE_DELAY_MILLIS)
                .setTriggerContentMaxDelay(TRIGGER_MAX_DELAY_MILLIS).build()

        // A job scheduled with an id already in use replaces the pending one, so repeated calls
        // leave one job. A content-trigger job fires once and has to be scheduled again after it
        // runs.
        jobScheduler.schedule(info)
        LogHelper.logInfo(TAG, "scheduleVideoDetectionJob :: scheduled ")
    }

}
