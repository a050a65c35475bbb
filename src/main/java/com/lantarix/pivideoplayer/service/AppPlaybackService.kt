/*
 * Runs the app's media playback service on top of BasePlaybackService, attaching three player
 * listeners when it is created and saving playback data from media item metadata.
 * savePlaybackPosition stores a position record through PlaybackPositionRepository.
 * recordHistoryEntry hands a history record to a background executor. onDestroy runs in a fixed
 * order: detach and stop the tracker, read and report its results, stop the timer and save the
 * totals, end the session, then release the remaining listeners, the coroutine scope and the
 * executor before the base class tears down.
 */
package com.lantarix.pivideoplayer.service

import android.os.Handler
import android.os.Looper
import android.provider.BaseColumns
import androidx.media3.common.MediaItem
import app.analytics.EventManager
import entity.VideoInfo
import repository.PlaybackPositionRepository
import pi.logger.LogHelper
import app.playback.PlaybackTimer
import app.media.tracks.VideoMetaData
import app.playback.util.MediaHelper
import app.playback2.NotificationActionReporter
import app.playback2.PlaybackQuery
import app.playback2.PlaybackTracker
import app.playback2.PlayerListener
import app.playback2.TrackKeyRegistrar
import app.playback.BasePlaybackService
import app.session.SessionEndReason
import com.lantarix.pivideoplayer.helpers.AppExecutors
import tasks.SaveSubtitleRunnable
import com.lantarix.pivideoplayer.helpers.ReplayState
import com.lantarix.pivideoplayer.R
import util.PlaybackStats
import android.support.v4.media.session.PrefsHolder
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Playback service that attaches the player listeners, tracks playback and
 * stores playback history and totals.
 */
class AppPlaybackService : BasePlaybackService() {

    /**
     * After shutdownNow in onDestroy it is set to null, so no code can submit work to a shut-down
     * executor through this field.
     */
    var ioExecutor: ExecutorService? = null
    var counter = 0

    /**
     * The SupervisorJob stops one failing child coroutine from cancelling the others. Work runs on
     * the main thread, and onDestroy cancels the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val playerListener = PlayerListener(this)
    val sessionListener = PlayerListener()
    /**
     * The handler is bound to the main looper, so any work the tracker posts through it runs on
     * the main thread.
     */
    val playbackTracker = PlaybackTracker(
        Handler(Looper.getMainLooper()),
        PlaybackQuery(this, 0),
        PlaybackQuery(this, 1),
        EventManager::sendDamagedMediaPlaybackEvent,
        TrackKeyRegistrar(this),
        PlaybackQuery(this, 2)
    )

    val notificationIconRes: Int = R.drawable.ic_notification

    /**
     * Nothing is saved when the title is null. Missing extras or keys give 0, so a title "clip"
     * with no extras at position 5000 saves VideoInfo(0, "clip", 0, 0, 5000).
     */
    override fun savePlaybackPosition(mediaItem: MediaItem, position: Long) {
        val meta = mediaItem.mediaMetadata
        val title = meta.title ?: return
        val name = title.toString()

        val extras = meta.extras
        val entry = VideoInfo(
            0L, name,
            extras?.getLong("duration") ?: 0L,
            extras?.getLong("fileSize") ?: 0L,
            position
        )
        PlaybackPositionRepository.save(application, entry)
    }

    override fun onCreate() {
        super.onCreate()
        scheduler?.mediaActionCallback = NotificationActionReporter.REPORTER
        // Each listener is attached only when player is non-null; otherwise the call is skipped
        // without error.
        player?.addListener(playerListener)
        player?.addListener(sessionListener)
        player?.addListener(playbackTracker)
    }

    override fun onDestroy() {
        // The tracker is detached and stopped first, so no later player event can change the value
        // read on the next lines.
        player?.removeListener(playbackTracker)
        playbackTracker.stopTracking()
        // The value from onReady is cast to Long and passed to ReplayState as the maximum played
        // time.
        val maxPlayed = playbackTracker.onReady.invoke() as Long
        ReplayState.updateMaxTime(maxPlayed)

        playbackTracker.sendStats("none")

        // The flag is cleared and the timer cancelled only while it is running, so a timer that is
        // already stopped is left alone.
        if (PlaybackTimer.isRunning) {
            PlaybackTimer.isRunning = false
            PlaybackTimer.timer.cancel()
        }
        PrefsHolder.store.putLong("total_playing_time", PlaybackStats.totalPlayingTime)
        PrefsHolder.store.putLong("total_videos_played", PlaybackStats.totalVideosPlayed)
        EventManager.trackAppPlayingTime()
        MediaHelper.endSessionIfActive(SessionEndReason.USER_STOPPED)

        player?.removeListener(playerListener)
        player?.removeListener(sessionListener)
        // Resources are released only after all reporting and saving above is done, and before
        // super.onDestroy.
        scope.cancel()
        ioExecutor?.let { it.shutdownNow() }
        ioExecutor = null
        super.onDestroy()
    }

    companion object {

        @JvmField
        val TAG: String = LogHelper.toLogTag("AppPlaybackService")

        /**
         * Unlike savePlaybackPosition, this returns early when extras are null. Missing keys
         * default to 0, and the URI falls back to an empty string when there is no
         * localConfiguration. The work runs on a background executor, so the caller does not wait
         * for the save.
         */
        @JvmStatic
        fun recordHistoryEntry(item: MediaItem) {
            val meta = item.mediaMetadata
            val title = meta.title ?: return
            val name = title.toString()

            val extras = meta.extras ?: return
            val d = extras.getLong("duration", 0L)
            val fileSize = extras.getLong("fileSize", 0L)
            val id = extras.getInt(BaseColumns._ID, 0)

            val cfg = item.localConfiguration
            AppExecutors.backgroundExecutor.execute(
                SaveSubtitleRunnable(
                    VideoMetaData(id, d, fileSize, name, cfg?.uri?.toString() ?: ""),
                    9, ""
                )
            )
        }
    }
}
