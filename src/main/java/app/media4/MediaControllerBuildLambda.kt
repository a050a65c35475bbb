/*
 * Hands a playlist to a MediaController once its future resolves. The first item's resume position
 * and subtitle are read on the IO dispatcher, each VideoMetaData becomes a MediaItem, and the
 * controller is prepared and set to play. Any failure other than cancellation stops the playback
 * service and opens the player screen instead. The future is released in every case.
 */
package app.media4

import android.content.Context
import android.content.Intent
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.service.AppPlaybackService
import app.session.TransitionSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pi.logger.LogHelper
import mediaitem.toMediaItemBuilder
import mediaitem.toSubtitleConfiguration
import app.media.tracks.VideoMetaData
import app.video.ui.VideoPlayerHelpers
import app.playback.util.MediaHelper
import app.playback.BackgroundPlaybackState
import java.util.concurrent.CancellationException
import java.util.concurrent.Future

internal class MediaControllerBuildLambda(
    private val future: Future<MediaController>,
    private val firstItem: VideoMetaData,
    private val mediaItems: ArrayList<VideoMetaData>,
    private val startPosition: Int,
    private val context: Context,
    private val playerItems: ArrayList<VideoMetaData>,
    private val playerStartPosition: Int
) {

    suspend fun run() {
        try {
            // Blocks until the controller connects; a failed connection throws here and takes the
            // catch path.
            val controller = future.get()
            // Resume position and subtitle path of the first item
            val (pos, subtitlePath) = withContext(Dispatchers.IO) { resolveResumeInfo(context, firstItem) }
            MediaHelper.recordActivation(firstItem.duration / 1000, 0L, "remembered_preference")
            val mediaItemVec = ArrayList<MediaItem>(mediaItems.size)
            for ((index, meta) in mediaItems.withIndex()) {
                val builder: MediaItem.Builder = meta.toMediaItemBuilder()
                // subtitlePath was resolved for firstItem, so it is attached only to the item at
                // startPosition; an empty path adds nothing.
                if (index == startPosition && subtitlePath.length > 0) {
                    builder.setSubtitleConfigurations(listOf(subtitlePath.toSubtitleConfiguration()))
                }
                mediaItemVec.add(builder.build())
            }
            // Set before setMediaItems, so the value is in place when the new playlist starts.
            TransitionSource.pendingSource = "tapped"
            // Starts at startPosition, seeking to pos, which is 0 when the resume setting is off.
            controller.setMediaItems(mediaItemVec, startPosition, pos)
            controller.prepare()
            controller.playWhenReady = true
        } catch (e: Throwable) {
            // Cancellation is rethrown so that a cancelled coroutine never falls back to the
            // player screen.
            if (e is CancellationException) throw e
            LogHelper.logError(PlaybackLauncher.TAG, "MediaController buildAsync failed", e)
            ExceptionLogger.logException(e)
            BackgroundPlaybackState.active.postValue(false)
            MediaHelper.pendingActivation = null
            // Fall back to playing in the player screen
            context.stopService(Intent(context, AppPlaybackService::class.java))
            val launchIntent = VideoPlayerHelpers.createPlayerIntent(
                context, playerItems, playerStartPosition
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // NEW_TASK is required because context need not be an Activity.
            context.startActivity(launchIntent)
        } finally {
            // Runs on success, failure and cancellation alike.
            MediaController.releaseFuture(future)
        }
    }

}

/**
 * The first item's resume position (0 when the resume setting is off) and its remembered subtitle
 * ("" when none, or its file is gone). Reads the database, so it runs off the main thread.
 */
internal fun resolveResumeInfo(context: Context, item: VideoMetaData): Pair<Long, String> =
    Pair(
        VideoUtils.getResumePosition(context, item.title, item.size, item.duration),
        VideoUtils.getExistingSubtitlePath(item),
    )
