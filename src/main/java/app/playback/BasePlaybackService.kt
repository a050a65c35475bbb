/*
 * Runs a media playback service that builds an ExoPlayer and its MediaSession in onCreate, gives
 * that one session to every controller, and offers a separate local binder for the bind-local
 * action. Start commands decide how long the service lives: the stop action saves the resume
 * position and tears playback down, while a null intent or an actionless start while unbound stops
 * the service. Other actions on Android O and later first enter the foreground with a silent
 * placeholder notification, then stop the service if no item is loaded, unless the action is
 * bootstrap. stopPlayback and onDestroy share one saving rule: the current item's position is
 * stored, or reset to zero once at least 95 percent has played.
 */
package app.playback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.KeyEvent
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSourceBitmapLoader
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import app.wrapper.RateUsConfig as AppConfig
import app.error.ErrorReporter2
import app.recovery.RecoveringFactory
import app.media.MediaSessionCallback
import callbacks.PlayerEventsListener
import com.google.common.util.concurrent.MoreExecutors
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.service.AppPlaybackService
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import pi.logger.LogHelper
import service.LocalBinder
import state.PlayerGlobals
import java.util.concurrent.Executors

/**
 * Playback service that owns the local player and its media session, and promotes itself
 * to the foreground with a placeholder notification when it is started.
 */
abstract class BasePlaybackService : MediaSessionService() {

    /** Current local player (set in onCreate). */
    var player: ExoPlayer? = null

    /**
     * Null until onCreate has built everything, and null again after onDestroy, so onGetSession
     * then hands controllers no session.
     */
    var mediaSession: MediaSession? = null
    var scheduler: MediaSessionCallback? = null
    var trackSelector: DefaultTrackSelector? = null

    /** Whether a local binding is currently held (cleared on unbind). */
    var localBound = false

    /**
     * Music content with media usage, capturable by all apps and with automatic spatialization;
     * the player gets these attributes in onCreate.
     */
    val playbackConfig = androidx.media3.common.AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).setFlags(0).setUsage(C.USAGE_MEDIA)
        .setAllowedCapturePolicy(C.ALLOW_CAPTURE_BY_ALL).setSpatializationBehavior(C.SPATIALIZATION_BEHAVIOR_AUTO).build()

    /**
     * Fixed id given to the session builder.
     */
    val sessionId: String = "PiVideoPlayerSession"

    /**
     * The bind-local action gets the LocalBinder wrapping this service; every other bind goes to
     * MediaSessionService so controllers can connect.
     */
    final override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == "com.lantarix.library.service.action.BIND_LOCAL") LocalBinder(this)
        else super.onBind(intent)

    /** Every controller (the notification, PlaybackLauncher's MediaController) gets the one session. */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onCreate() {
        super.onCreate()
        LogHelper.logInfo(TAG, "onCreate")
        // This local shadows the field so the catch block can release a player that was built
        // before a later step threw; the field is assigned only at the end.
        var player: ExoPlayer? = null
        try {
            val manager = DefaultTrackSelector(this)
            val builder = ExoPlayer.Builder(this)
                .setTrackSelector(manager)
            // Damaged items go through the recovering factory unless the flag disables it.
            val recoveryDisabled = AppConfig.getFlag(FLAG_DAMAGED_MEDIA_RECOVERY_DISABLED)
            val reporter = ErrorReporter2(Handler(Looper.getMainLooper()), 4, this)
            builder.setMediaSourceFactory(
                    DefaultMediaSourceFactory(
                        this,
                        if (!recoveryDisabled) {
                            RecoveringFactory(reporter)
                        } else {
                            DefaultExtractorsFactory()
                        }
                    )
            )
                .setPauseAtEndOfMediaItems(true)
                .setWakeMode(1)
            // The true argument lets ExoPlayer handle audio focus for these attributes.
            val created = builder.build().apply { setAudioAttributes(playbackConfig, true) }
            created.addListener(PlayerEventsListener(this, 2))
            player = created
            val callback = MediaSessionCallback(this)
            scheduler = callback
            mediaSession = MediaSession.Builder(this, player).apply {
                setCallback(callback)
                setId(this@BasePlaybackService.sessionId)
                // Requires the concrete service to be AppPlaybackService; otherwise the cast
                // throws a ClassCastException, a RuntimeException, and the catch below stops the
                // service.
                val service = this@BasePlaybackService as AppPlaybackService
                val player = PendingIntent.getActivity(
                    service,
                    0,
                    Intent(service, PlayerActivity::class.java).apply {
                        // SINGLE_TOP reuses a PlayerActivity already on top, and the extras mark
                        // the launch as coming from the notification.
                        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                        putExtra("reconnectToService", true)
                        putExtra("launch_entry", "notification")
                    },
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                // Here player is the PendingIntent declared above, not the ExoPlayer.
                setSessionActivity(player)
                // Artwork is loaded on one background thread, whose executor is also stored on the
                // service as ioExecutor.
                setBitmapLoader(DataSourceBitmapLoader(
                    MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor().also { service.ioExecutor = it }),
                    DefaultDataSource.Factory(service.applicationContext)
                ))
            // Added to the service, which shows its media notification and keeps itself in the
            // foreground while the player plays.
            }.build().also { addSession(it) }
            trackSelector = manager
            // The fields are set only after the session is added, so a failure leaves player,
            // trackSelector and mediaSession unset.
            this.player = player
        } catch (e: RuntimeException) {
            LogHelper.logErrorWithException(e, TAG, "onCreate :: failed to initialize playback service")
            // Releases the player only if it was assigned before the failure; the error is then
            // recorded and the service stops itself.
            player?.release()
            LogHelper.recordException(e)
            stopSelf()
        }
    }

    override fun onDestroy() {
        LogHelper.logInfo(TAG, "onDestroy")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        player?.let { p ->
            if (p.mediaItemCount > 0) {
                val mediaItem = p.getMediaItemAt(p.currentMediaItemIndex)
                // With duration 100000 and position 96000 the share is 96 percent, so 0 is saved;
                // at position 50000 it is 50 percent and 50000 is saved. A missing extra gives 0,
                // so the raw position is saved.
                val duration = mediaItem.mediaMetadata.extras?.getLong("duration") ?: 0L
                val position = p.currentPosition
                val percentagePlayed = if (duration > 0) (position.toDouble() / duration) * 100 else 0.0
                val shouldReset = percentagePlayed >= 95.0
                savePlaybackPosition(mediaItem, if (shouldReset) 0L else position)
            }
        }
        // Drops pending work on the callback's handler so nothing runs against the player after it
        // is released.
        scheduler?.handler?.removeCallbacksAndMessages(null)
        scheduler = null
        // The fields are cleared before release, so code that reads them during or after teardown
        // sees null rather than a released player.
        val session = mediaSession
        mediaSession = null
        player = null
        trackSelector = null
        session?.run {
            // The session's player goes with it.
            this.player.release()
            try {
                // Exceptions from release are swallowed so the status flags and super.onDestroy
                // still run.
                release()
            } catch (_: Exception) {}
        }
        // Resets the shared flags so the rest of the app no longer treats background playback as
        // active or the player as prepared.
        BackgroundPlaybackState.active.value = false
        PlayerGlobals.isPrepared = false
        super.onDestroy()
    }

    /** Stores the resume position of [mediaItem]. */
    abstract fun savePlaybackPosition(mediaItem: MediaItem, position: Long)

    /**
     * Saves the position with the same 95 percent rule as onDestroy, then stops and clears the
     * player; once its item count is 0, later non-bootstrap start commands stop the service.
     */
    fun stopPlayback() {
        val p = player
        if (p != null) {
            if (p.mediaItemCount > 0) {
                val mediaItem = p.getMediaItemAt(p.currentMediaItemIndex)
                val duration = mediaItem.mediaMetadata.extras?.getLong("duration") ?: 0L
                val position = p.currentPosition
                val percentagePlayed = if (duration > 0) (position.toDouble() / duration) * 100 else 0.0
                val shouldReset = percentagePlayed >= 95.0
                savePlaybackPosition(mediaItem, if (shouldReset) 0L else position)
            }
            p.stop()
            p.clearMediaItems()
        }
        // Nothing plays on in the background any more, so the lists' banner goes.
        BackgroundPlaybackState.active.value = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        stopSelf()
    }

    final override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The key code is read only for the log line below.
        val keyCode = if (intent?.action == Intent.ACTION_MEDIA_BUTTON)
            intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)?.keyCode
        else null
        LogHelper.logInfo(
            TAG,
            "onStartCommand intent.action=" + intent?.action
                + " intentNull=" + (intent == null)
                + " startId=" + startId + " flags=" + flags +
                if (keyCode != null) " keyCode=$keyCode" else ""
        )
        // Checked before the null test so a stop request always tears playback down, whatever
        // state the service is in.
        if (intent?.action == "com.lantarix.library.service.action.STOP_PLAYBACK") {
            stopPlayback()
            return START_NOT_STICKY
        }
        if (intent == null) {
            // Stops only for this start id, so a newer start that has already arrived keeps the
            // service running.
            stopSelf(startId)
            return START_NOT_STICKY
        }
        when (intent.action) {
            null -> {
                // While a local binding is held, the start goes to MediaSessionService without
                // promoting to foreground.
                if (localBound) {
                    super.onStartCommand(intent, flags, startId)
                    return START_NOT_STICKY
                }
                // Enter the foreground first on O+, then stop the stray start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !enterForeground()) {
                    return START_NOT_STICKY
                }
                // On versions before O this is reached without entering the foreground.
                stopEmptyService("actionless self-start, not foreground (startId=$startId)")
                return START_NOT_STICKY
            }
            else -> {
                // Before O the service does not enter the foreground here, and no check for an
                // empty player is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!enterForeground()) return START_NOT_STICKY
                    // Nothing to play unless this is the bootstrap action.
                    if (intent.action != "com.lantarix.library.service.action.BOOTSTRAP_PLAYBACK") {
                        val p = player
                        if (p == null || p.mediaItemCount == 0) {
                            stopEmptyService("onStartCommand action=${intent.action}"); return START_NOT_STICKY
                        }
                    }
                }
                // MediaSessionService handles the intent, including media button events.
                super.onStartCommand(intent, flags, startId)
                return START_NOT_STICKY
            }
        }
    }

    final override fun onUnbind(intent: Intent?): Boolean {
        // Only an unbind for the local action clears the flag; other clients unbinding leave it as
        // it is.
        if (intent?.action == "com.lantarix.library.service.action.BIND_LOCAL") localBound = false
        return super.onUnbind(intent)
    }

    /** Builds the silent placeholder notification used to enter the foreground. */
    fun buildNotification(): Notification {
        // The small icon comes from AppPlaybackService, so this cast has the same requirement as
        // the one in onCreate.
        val configuredIcon = (this as AppPlaybackService).notificationIconRes
        // The channel id must match the channel that enterForeground creates.
        val builder = NotificationCompat.Builder(this, "default_channel_id")
            .setSmallIcon(configuredIcon)
            .setContentTitle(getString(R.string.container_app_name))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setShowWhen(false)
        return builder.build().apply {
                val n = this
                // Sound and vibration are also cleared on the notification itself, covering
                // versions where no channel settings apply.
                n.sound = null
                n.audioStreamType = -1
                n.audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
                n.vibrate = null
            }
    }

    /**
     * Enters the foreground with a placeholder notification, creating the channel first if needed.
     *
     * @return true iff the service is now in the foreground.
     */
    fun enterForeground(): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val nm = getSystemService(NotificationManager::class.java)
                // The channel is created only once; an existing channel keeps the settings the
                // user may have changed.
                if (nm != null && nm.getNotificationChannel("default_channel_id") == null) {
                    val channel = NotificationChannel(
                        "default_channel_id",
                        getString(R.string.notification_channel_legacy_name),
                        NotificationManager.IMPORTANCE_LOW
                    )
                    // On O and O_MR1 the channel is also made silent, with lights off and private
                    // lock-screen visibility.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                        channel.setSound(null, null)
                        channel.enableLights(false)
                        channel.lightColor = Color.BLUE
                        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    }
                    nm.createNotificationChannel(channel)
                }
            }
            val notification = buildNotification()
            // From Q onward the foreground start declares the media playback type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(this, 1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            } else {
                @Suppress("DEPRECATION")
                startForeground(1001, notification)
            }
            // After the placeholder is posted, each added session gets its media notification
            // refreshed, passing false for a required foreground start.
            for (listener in sessions) {
                onUpdateNotification(listener, false)
            }
            return true
        } catch (e: RuntimeException) {
            LogHelper.logErrorWithException(e, TAG, "enterForegroundWithPlaceholder failed")
            stopSelf()
            return false
        }
    }

    /** Leaves the foreground and stops a started service that has nothing to play. */
    fun stopEmptyService(reason: String) {
        // Unlike stopPlayback, this leaves the player and its items untouched and saves no
        // position.
        LogHelper.logInfo(TAG, "onEmptyServiceStart reason=$reason")
        BackgroundPlaybackState.active.value = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        stopSelf()
    }

    companion object {
        @JvmField
        val TAG: String = LogHelper.toLogTag("PiPlaybackService")

        /**
         * onCreate reads this flag; when it is unset or false, items are parsed through
         * RecoveringFactory.
         */
        private const val FLAG_DAMAGED_MEDIA_RECOVERY_DISABLED = "damaged_media_recovery_disabled"
    }
}
