package app.playback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.KeyEvent
import app.builder.ComponentFactory
import app.channels.NotificationChannels
import app.config.AppConfig
import app.core.ForegroundCompat
import app.model.MediaItem
import app.core.PlaybackConfig
import app.document.DocumentRef
import app.document.InputHolder
import app.error.ErrorReporter2
import app.library.LibraryListBuilder
import app.loading.LoadState
import app.media.MediaSessionCallback
import app.media2.LogTags
import app.media2.MediaBaseService
import app.media2.PipController
import app.notification.AudioAttributesFactory
import app.notification.NotificationBuilder
import app.player.PlayerListener
import app.player.events.PlaybackPlayer
import app.player.events.PlayerBuilder
import app.recovery.RecoveringFactory
import app.source.DefaultFactory
import app.view.AppConstants
import app.view.StatusHolder
import app.work.ForegroundStopper
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.service.AppPlaybackService
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import pi.logger.LogHelper

/**
 * Playback service that owns the local player and its media session, and promotes itself
 * to the foreground with a placeholder notification when it is started.
 */
abstract class BasePlaybackService : MediaBaseService() {

    /** Current local player (set in onCreate). */
    var player: PlaybackPlayer? = null

    /**
     * Cleared to null in onDestroy before the session is released.
     */
    var mediaSession: LogTags? = null
    var scheduler: MediaSessionCallback? = null
    var sessionManager: LoadState? = null

    /** Whether a local binding is currently held (cleared on unbind). */
    var localBound = false

    val playbackConfig = PlaybackConfig(2, 0, 1, 1, 0, false, true)

    val sessionId: String = "PiVideoPlayerSession"

    /**
     * Only the BIND_LOCAL action gets a LocalBinder; every other bind goes to the base service.
     */
    final override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == "com.lantarix.library.service.action.BIND_LOCAL") LocalBinder(this)
        else super.onBind(intent)

    override fun onCreate() {
        super.onCreate()
        LogHelper.logInfo(TAG, "onCreate")
        // Kept local so the catch block can release a half-built player; the player field is set
        // only once every step succeeds.
        var player: PlaybackPlayer? = null
        try {
            val manager = LoadState(this)
            val builder = PlayerBuilder(this)
                .setLoadControlProvider(ComponentFactory(manager, 1))
            // Damaged items go through the recovering factory unless the flag disables it.
            val recoveryDisabled = AppConfig.getFlag(FLAG_DAMAGED_MEDIA_RECOVERY_DISABLED)
            // Built on the main looper even when recovery is disabled and the reporter goes
            // unused.
            val reporter = ErrorReporter2(Handler(Looper.getMainLooper()), 4, this)
            builder.setMediaSourceProvider(
                ComponentFactory(
                    LibraryListBuilder(
                        this,
                        if (!recoveryDisabled) {
                            RecoveringFactory(reporter)
                        } else {
                            DefaultFactory()
                        }
                    ),
                    2
                )
            )
                .setPauseAtEndOfMediaItems(true)
                .setWakeMode(1)
            val created = builder.build().apply { applyConfig(playbackConfig, true) }
            created.addListener(PlayerListener(this, 2))
            player = created
            val callback = MediaSessionCallback(AdNetwork(this))
            scheduler = callback
            mediaSession = PipController(this, PlaybackController(player)).apply {
                onEnterPip = callback
                setPipReason(this@BasePlaybackService.sessionId)
                // Throws ClassCastException for other subclasses; the catch below handles it as a
                // failed start.
                val service = this@BasePlaybackService as AppPlaybackService
                // This PendingIntent shadows the outer player inside this block.
                val player = PendingIntent.getActivity(
                    service,
                    0,
                    Intent(service, PlayerActivity::class.java).apply {
                        // SINGLE_TOP reuses a PlayerActivity already on top, which then receives
                        // the intent through onNewIntent.
                        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                        putExtra("reconnectToService", true)
                        putExtra("launch_entry", "notification")
                    },
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    com.bumptech.glide.f_2.h(player.isActivity)
                }
                // Here player is the PendingIntent declared above, not the PlaybackPlayer.
                isPlayingSupplier = player
                dataSourceFactory = InputHolder(
                    DocumentRef(service.applicationContext, 19).also { service.documentRef = it }
                )
            }.buildConfig()
            // Fields are assigned last, so a failure leaves them null.
            sessionManager = manager
            this.player = player
        } catch (e: RuntimeException) {
            LogHelper.logError(TAG, "onCreate :: failed to initialize playback service", e)
            player?.release()
            ExceptionLogger.recordException(e)
            stopSelf()
        }
    }

    override fun onDestroy() {
        LogHelper.logInfo(TAG, "onDestroy")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ForegroundStopper.stopAndRemove(this)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        // Items played to 95% or more are saved as 0 so they restart from the beginning. With
        // duration 100000 ms, position 96000 saves 0 and position 50000 saves 50000. A missing or
        // zero duration gives 0%, so the raw position is saved.
        player?.let { p ->
            if (p.mediaItemCount > 0) {
                val mediaItem = p.getMediaItemAt(p.currentMediaItemIndex)
                val duration = mediaItem.metadata.extras?.getLong("duration") ?: 0L
                val position = p.currentPosition
                val percentagePlayed = if (duration > 0) (position.toDouble() / duration) * 100 else 0.0
                val shouldReset = percentagePlayed >= 95.0
                savePlaybackPosition(mediaItem, if (shouldReset) 0L else position)
            }
        }
        // Drops pending callbacks before the callback reference is cleared.
        scheduler?.handler?.removeCallbacksAndMessages(null)
        scheduler = null
        // The session is read into a local before the fields are cleared, then released through
        // that copy.
        val session = mediaSession
        mediaSession = null
        player = null
        sessionManager = null
        session?.run {
            sessionHandle().release()
            try {
                // Exceptions from removal or shutdown are swallowed so the status flags and
                // super.onDestroy still run.
                synchronized(LogTags.lock) { LogTags.sessions.remove(this.session.id) }
                this.session.shutdown()
            } catch (_: Exception) {}
        }
        StatusHolder.running.value = false
        AppConstants.isReady = false
        super.onDestroy()
    }

    /** Stores the resume position of [mediaItem]. */
    abstract fun savePlaybackPosition(mediaItem: MediaItem, position: Long)

    /**
     * Saves the resume position with the same 95% rule, then stops and empties the player before
     * leaving the foreground.
     */
    fun stopPlayback() {
        StatusHolder.running.value = false
        val p = player
        if (p != null) {
            if (p.mediaItemCount > 0) {
                val mediaItem = p.getMediaItemAt(p.currentMediaItemIndex)
                val duration = mediaItem.metadata.extras?.getLong("duration") ?: 0L
                val position = p.currentPosition
                val percentagePlayed = if (duration > 0) (position.toDouble() / duration) * 100 else 0.0
                val shouldReset = percentagePlayed >= 95.0
                savePlaybackPosition(mediaItem, if (shouldReset) 0L else position)
            }
            p.stop()
            p.clearMediaItems()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ForegroundStopper.stopAndRemove(this)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        stopSelf()
    }

    final override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The key code is read only for the log line.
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
        // Checked before the null test; intent?.action is null-safe.
        if (intent?.action == "com.lantarix.library.service.action.STOP_PLAYBACK") {
            stopPlayback()
            return START_NOT_STICKY
        }
        // With no intent there is nothing to do; stopSelf(startId) stops only if no later start is
        // pending.
        if (intent == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        when (intent.action) {
            null -> {
                // A bound client keeps the service alive, so no foreground step is needed.
                if (binder().localBound) {
                    super.onStartCommand(intent, flags, startId)
                    return START_NOT_STICKY
                }
                // Enter the foreground first on O+, then stop the stray start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !enterForeground()) {
                    return START_NOT_STICKY
                }
                stopEmptyService("actionless self-start, not foreground (startId=$startId)")
                return START_NOT_STICKY
            }
            else -> {
                // Below Android O there is neither a foreground step nor an empty-player check.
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
                super.onStartCommand(intent, flags, startId)
                return START_NOT_STICKY
            }
        }
    }

    final override fun onUnbind(intent: Intent?): Boolean {
        // Only a BIND_LOCAL unbind clears the flag.
        if (intent?.action == "com.lantarix.library.service.action.BIND_LOCAL") localBound = false
        return super.onUnbind(intent)
    }

    /** Builds the silent placeholder notification used to enter the foreground. */
    fun buildNotification(): Notification {
        // Throws ClassCastException for other subclasses; enterForeground catches it.
        val configuredIcon = (this as AppPlaybackService).notificationIconRes
        val builder = NotificationBuilder(this, "default_channel_id")
            .setSmallIcon(configuredIcon)
            .setContentTitle(getString(R.string.container_app_name))
            .setPriority(-1)
            .apply {
                // Sound, audio stream and vibration are cleared on the notification itself, which
                // takes effect where no channel settings apply.
                val n = notification
                n.sound = null
                n.audioStreamType = -1
                n.audioAttributes = AudioAttributesFactory.newBuilder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
                n.vibrate = null
            }
            .setShowWhen(false)
        return builder.build()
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
                // Channel settings are fixed once created, so edits here reach only installs that
                // lack the channel.
                if (nm != null && nm.getNotificationChannel("default_channel_id") == null) {
                    NotificationChannels.ensureChannelGroup()
                    val channel = NotificationChannel(
                        "default_channel_id",
                        getString(R.string.notification_channel_legacy_name),
                        NotificationManager.IMPORTANCE_LOW
                    )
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
            // The notification id passed to startForeground must be nonzero.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundCompat.startForeground(this, notification)
            } else {
                @Suppress("DEPRECATION")
                startForeground(1001, notification)
            }
            // Sessions are registered only after the foreground start succeeds.
            for (listener in activeSessions()) {
                registerSession(listener, false)
            }
            return true
        } catch (e: RuntimeException) {
            LogHelper.logError(TAG, "enterForegroundWithPlaceholder failed", e)
            stopSelf()
            return false
        }
    }

    /** Leaves the foreground and stops a started service that has nothing to play. */
    fun stopEmptyService(reason: String) {
        LogHelper.logInfo(TAG, "onEmptyServiceStart reason=$reason")
        StatusHolder.running.value = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ForegroundStopper.stopAndRemove(this)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        stopSelf()
    }

    companion object {
        @JvmField
        val TAG: String = LogHelper.toLogTag("PiPlaybackService")

        private const val FLAG_DAMAGED_MEDIA_RECOVERY_DISABLED = "damaged_media_recovery_disabled"
    }
}
