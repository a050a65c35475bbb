package app.listeners

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import app.bitmap.BitmapLoader
import app.cache.CachedBitmapLoader
import app.callbacks.ControllerListener
import app.datasource.DataSourceFactory
import app.errors.ErrorReporter
import app.media2.ActionConnectTask
import app.media2.PlaybackController
import app.media2.SessionFuture
import app.media2.SessionToken
import app.media4.ToastUtils
import app.pip.PipEndEvent
import app.player.ThreadUtils
import app.tracking.PipSessionTracker
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.service.AppPlaybackService
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import pi.logger.LogHelper

/**
 * Lambda actions of the player. The [actionId] selects the body.
 */
class PlayerActionLambda(
    private val activity: PlayerActivity,
    private val actionId: Int
) : Function0<Any?> {

    /**
     * The return value depends on the id: 1 gives the controller, 2 a Boolean, and the handover
     * branch Unit.
     */
    override fun invoke(): Any? {
        return when (actionId) {
            DISABLE_BACKGROUND -> activity.disableBackgroundPlayback()

            RETURN_CONTROLLER -> activity.playerController

            // "<package>_preferences" is the file name Android uses for default shared
            // preferences. An unset key reads as true.
            KEEP_PLAYING -> activity.getSharedPreferences("${activity.packageName}_preferences", Context.MODE_PRIVATE)
                .getBoolean(activity.getString(R.string.keep_playing_pause), true)

            TOGGLE_PLAY_PAUSE -> activity.togglePlayPause()

            PLAY_NEXT -> activity.playNext()

            // Hands playback over to the playback service when leaving picture-in-picture
            else -> {
                // If this throws, the activity returns early and stays open, and neither the
                // controller connection nor the finish below happens.
                try {
                    val applicationContext = activity.applicationContext
                    val intent = Intent(activity.applicationContext, AppPlaybackService::class.java)
                    intent.action = "com.lantarix.library.service.action.BOOTSTRAP_PLAYBACK"
                    com.bumptech.glide.e_2.C(applicationContext, intent)
                } catch (t: Throwable) {
                    // Starting the foreground service can be refused; report it and stay in the activity
                    LogHelper.logError(PlayerActivity.logTag, "PiP→bg startForegroundService refused", t)
                    ErrorReporter.report(t)
                    ToastUtils.showToast(R.string.play_back_error_5, activity)
                    return Unit
                }
                // Connect a controller to the playback service
                val applicationContext = activity.applicationContext
                val componentName = ComponentName(applicationContext, AppPlaybackService::class.java)
                val sessionToken = SessionToken(applicationContext, componentName)
                val connectionHints = Bundle.EMPTY
                val listener = ControllerListener(23)
                val looper = ThreadUtils.getCurrentOrMainLooper()
                val controllerFuture = SessionFuture(looper)
                // A cached bitmap loader is built only for legacy session tokens. Otherwise null
                // is passed.
                val bitmapLoader: CachedBitmapLoader? = if (sessionToken.impl.isLegacy()) {
                    val dataSourceFactory = DataSourceFactory(applicationContext)
                    val loader = BitmapLoader(dataSourceFactory)
                    CachedBitmapLoader(loader)
                } else {
                    null
                }
                val controller = PlaybackController(
                    applicationContext, sessionToken, connectionHints, listener, looper, controllerFuture, bitmapLoader
                )
                // The connect task runs on `looper`, either immediately when already on that
                // thread or posted to it.
                ThreadUtils.postOrRun(Handler(looper), ActionConnectTask(controllerFuture, controller, 0))
                controllerFuture.addListener(
                    net.pubnative.lite.sdk.network.c_2(controllerFuture, 8),
                    com.bumptech.glide.e_2.r(applicationContext)
                )
                // The PiP session is ended and `keepPlayingOnPause` is set before `saveAndFinish`,
                // so the flag is already in place while the activity pauses and finishes.
                PipSessionTracker.endPipSession(PipEndEvent.SWITCHED_TO_BG)
                activity.keepPlayingOnPause = true
                activity.saveAndFinish("pip_window")
                Unit
            }
        }
    }

    /**
     * Only ids 0 to 4 are named. Every other id takes the picture-in-picture handover branch.
     */
    companion object {
        private const val DISABLE_BACKGROUND = 0
        private const val RETURN_CONTROLLER = 1
        private const val KEEP_PLAYING = 2
        private const val TOGGLE_PLAY_PAUSE = 3
        private const val PLAY_NEXT = 4
    }
}
