/*
 * Builds the events object for one background-playback start and installs it on the shared
 * PlaybackTask. Any previously active events are flagged cancelled and their onCancel is run. A
 * 500 ms safety runnable is then scheduled through delayProvider, and a StartRunnable is queued on
 * the task's executor. The handle from delayProvider becomes the new events' onCancel, so the next
 * setup invokes it when it replaces them.
 */
package app.media4

import android.content.Context
import events.PlaybackEventHolder
import media.MediaSourceFactory
import app.media.tracks.VideoMetaData
import ads.AdsStartupTask
import runnables.StartRunnable
import app.media3.MediaTaskRunnable

internal class MediaControllerSetupLambda(
    private val trackingKey: String,
    private val appContext: Context,
    private val firstItem: VideoMetaData,
    private val startPosition: Int,
    private val mediaItems: ArrayList<VideoMetaData>
) : () -> Boolean {

    override fun invoke(): Boolean {
        val playbackTask: PlaybackTask = PlaybackLauncher.lazyTask.value
        val context = appContext
        val startupTask = AdsStartupTask(context, 2)
        val position = startPosition
        val sourceFactory = MediaSourceFactory(context, firstItem, position)
        val retryLambda = MediaControllerRetryLambda(context, mediaItems, position)
        val key = trackingKey
        val new = PlaybackEventHolder(key, startupTask, sourceFactory, retryLambda)

        // Cancel the previously active events before replacing them
        val prev = playbackTask.activeEvents
        // Only one events object is active at a time, and the replaced one is flagged before its
        // onCancel runs.
        if (prev != null) {
            prev.cancelled = true
            prev.onCancel.invoke()
        }

        playbackTask.activeEvents = new
        val startTime = (playbackTask.timeProvider.invoke() as Number).toLong()
        val safetyDelayMs = 500L
        val safetyRunnable = MediaTaskRunnable(playbackTask, 10, new)
        val handle = playbackTask.delayProvider.invoke(safetyDelayMs, safetyRunnable)
        new.onCancel = handle
        val runnable = StartRunnable(playbackTask, key, new, startTime, 1)
        playbackTask.executor.execute(runnable)
        return true
    }
}
