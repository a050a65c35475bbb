/*
 * Builds picture-in-picture parameters from the current player's video size, the player view's
 * on-screen position and three broadcast actions, and moves the player screen in and out of PiP.
 * enterPip checks feature support and permission, marks the PiP state (pipReason, inPip,
 * PipState.inPip, the view's PiP mode), then asks the activity to enter PiP, undoing all four
 * marks if that fails. updatePipParams pushes freshly built parameters, so they reflect whatever
 * player is attached at call time. release ends any analytics session, detaches the listener and
 * receiver, and clears the PiP flags.
 */
package app.media2

import analytics.PipAnalytics
import app.analytics.AnalyticsHelper as EventLogger
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import components.PlaybackListener
import pi.logger.LogHelper
import pip.PipExitReason
import pip.PipSupport
import receivers.PipActionReceiver
import state.PipState
import kotlin.math.roundToInt

/**
 * Builds picture-in-picture parameters and actions and tracks whether PiP is active. The five
 * actions the player screen hands in are, in order: the player source, whether to keep playing
 * (auto-enter), play/pause, next, and the hand-over to background playback.
 */
class PipController {
    val activity: PlayerActivity
    val playerView: PiVideoPlayerView
    var pipReason: String? = null
    var onEnterPip: () -> Any? = { null }
    var isPlayingSupplier: () -> Any?
    val stateBundle: () -> Any?
    val extrasBundle: () -> Any?
    var dataSourceFactory: () -> Any?
    var player: Player? = null
    val playerListener: PlaybackListener
    val pipReceiver: PipActionReceiver
    /**
     * Set true before the system call in enterPip and reset on failure and in release; canEnterPip
     * refuses while it is true.
     */
    var inPip: Boolean = false
    /**
     * release unregisters pipReceiver only while this is true, then clears it even if
     * unregistering threw.
     */
    var receiverRegistered: Boolean = false

    constructor(
        activity: PlayerActivity,
        playerView: PiVideoPlayerView,
        onEnterPip: () -> Any?,
        isPlayingSupplier: () -> Any?,
        stateBundle: () -> Any?,
        extrasBundle: () -> Any?,
        dataSourceFactory: () -> Any?,
    ) {
        this.activity = activity
        this.playerView = playerView
        this.onEnterPip = onEnterPip
        this.isPlayingSupplier = isPlayingSupplier
        this.stateBundle = stateBundle
        this.extrasBundle = extrasBundle
        this.dataSourceFactory = dataSourceFactory
        this.playerListener = PlaybackListener(this, 3)
        this.pipReceiver = PipActionReceiver(this, 8)
    }

    /**
     * requestCode serves as both the PendingIntent request code and the pip_control extra, so each
     * code gets its own PendingIntent and FLAG_UPDATE_CURRENT refreshes an existing one with the
     * same code. setPackage keeps the broadcast inside this app.
     */
    fun createPipAction(iconRes: Int, titleRes: Int, requestCode: Int): RemoteAction {
        val context: Context = this.activity
        val title = context.getString(titleRes)
        val intent = Intent("com.lantarix.pivideoplayer.pip.ACTION_PIP_CONTROL")
            .setPackage(context.packageName)
            .putExtra("pip_control", requestCode)
        val pendingIntent =
            PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        return RemoteAction(
            Icon.createWithResource(context, iconRes),
            title,
            title,
            pendingIntent
        )
    }

    /**
     * Without a player or with zero dimensions the default ratio is used. The play/pause action is
     * chosen from player?.isPlaying at call time, so the parameters must be rebuilt after playback
     * state changes.
     */
    fun buildPipParams(): PictureInPictureParams {
        val builder = PictureInPictureParams.Builder()
        val engine = player
        var positiveRatio: Float? = null
        val videoSize: VideoSize?
        if (engine != null) {
            videoSize = engine.videoSize
        } else {
            videoSize = null
        }
        val pixelRatio: Float
        if (videoSize != null) {
            // A non-positive pixel aspect ratio falls back to 1, so the width is never scaled to
            // zero or a negative value.
            val ratio = videoSize.pixelWidthHeightRatio
            if (ratio > 0.0f) {
                positiveRatio = ratio
            }
            pixelRatio = positiveRatio ?: 1.0f
        } else {
            pixelRatio = 1.0f
        }
        // Width is scaled to display pixels: 1440x1080 with pixel ratio 1.3333 gives 1920, so
        // 1920:1080 is kept (ratio 1.78). 3840x1080 gives 3.56, above 2.39, so MAX_RATIO is used;
        // 0.4184 is 1/2.39, the lower bound.
        val videoWidth = ((videoSize?.width ?: 0) * pixelRatio).roundToInt()
        val videoHeight = videoSize?.height ?: 0
        // Ratios outside the supported range are clamped to the limits
        val aspect: Pair<Int, Int> = if (videoWidth > 0 && videoHeight > 0) {
            val ratio = videoWidth.toFloat() / videoHeight
            when {
                ratio > 2.39f -> PipSupport.MAX_RATIO
                else -> if (ratio < 0.41841003f) PipSupport.MIN_RATIO else Pair(
                    videoWidth,
                    videoHeight
                )
            }
        } else {
            PipSupport.DEFAULT_RATIO
        }
        val ratioBuilder = builder.setAspectRatio(
            Rational(
                aspect.first,
                aspect.second
            )
        )
        val isPlaying = player?.isPlaying == true
        // Request codes are 4, then 2 while playing or 1 while paused, then 3; the receiver tells
        // the actions apart by these codes.
        val arrayOfPipActions = arrayOf(
            createPipAction(
                2131231093,
                2131886530,
                4
            ),
            if (isPlaying) {
                createPipAction(2131231095, 2131886532, 2)
            } else {
                createPipAction(2131231096, 2131886533, 1)
            },
            createPipAction(2131231094, 2131886531, 3)
        )
        val b = ratioBuilder.setActions(arrayOfPipActions.asList())
        val rect = Rect()
        val contentView: View = playerView.playerView
        // getGlobalVisibleRect returns false when the view is not visible, and an empty rect is
        // then left out as a source hint.
        if (!contentView.getGlobalVisibleRect(rect)) {
            rect.setEmpty()
        } else {
            // Make the rect relative to the root view
            val loc = IntArray(2)
            contentView.rootView.getLocationInWindow(loc)
            rect.offset(-loc[0], -loc[1])
        }
        if (!rect.isEmpty) {
            b.setSourceRectHint(rect)
        }
        // On API 31 and above, auto-enter is enabled only when the supplier allows it and the
        // player is actually playing at build time.
        if (Build.VERSION.SDK_INT >= 31) {
            b.setSeamlessResizeEnabled(false)
            val playingNow = player?.isPlaying == true
            b.setAutoEnterEnabled(
                isPlayingSupplier.invoke() as Boolean && playingNow
            )
        }
        return b.build()
    }

    /**
     * Ends the analytics session only when one is open. The listener is removed before the player
     * reference is dropped, and an unregister failure is logged rather than thrown, so the
     * remaining cleanup still runs.
     */
    fun release() {
        val reason = PipExitReason.UNKNOWN
        if (PipAnalytics.session != null) {
            PipAnalytics.endSession(reason)
        }
        this.inPip = false
        this.pipReason = null
        player?.removeListener(playerListener)
        this.player = null
        if (receiverRegistered) {
            try {
                activity.unregisterReceiver(pipReceiver)
            } catch (t: Throwable) {
                LogHelper.recordException(t)
            }
            receiverRegistered = false
        }
        PipState.inPip.value = false
    }

    /**
     * A no-op below API 26, where PiP parameters do not exist; build or system errors are logged,
     * not propagated.
     */
    fun updatePipParams() {
        if (Build.VERSION.SDK_INT < 26) return
        try {
            activity.setPictureInPictureParams(buildPipParams())
        } catch (t: Throwable) {
            LogHelper.recordException(t)
        }
    }

    /**
     * Whether leaving the app may take the player into PiP (API 26 to 30, where it is not entered
     * automatically): as on API 31, only when the keep-playing preference allows it.
     */
    fun canEnterPip(): Boolean = !inPip && isPlayingSupplier.invoke() as Boolean

    /**
     * Enters PiP. [action] is given for a user request (the PiP button) and runs once PiP is
     * entered; null is the automatic entry when the user leaves the app.
     */
    fun enterPip(action: (() -> Any?)?) {
            val controller = this
            val onSuccess = action
            val isManual = action != null
            val activity = controller.activity
            // Without API 26 or the PiP system feature, the call does nothing, including for
            // manual requests.
            if (Build.VERSION.SDK_INT >= 26 && activity.packageManager.hasSystemFeature(
                    PackageManager.FEATURE_PICTURE_IN_PICTURE
                )) {
                // Without permission, a manual request logs an event, shows a toast and opens the
                // permission request, while automatic entry returns silently.
                if (!PipSupport.hasPipPermission(activity)) {
                    if (isManual) {
                        EventLogger.logEvent("pip_permission_denied")
                        Toast.makeText(
                            activity,
                            2131886537,
                            Toast.LENGTH_LONG
                        ).show()
                        PipSupport.requestPipPermission(activity)
                        return
                    }
                    return
                }
                controller.pipReason = if (isManual) "pip_icon" else "auto_enter"
                // State is marked and dialogs dismissed before the system call, so the view is
                // already in PiP layout when the window shrinks.
                PipState.inPip.value = true
                val playerView = controller.playerView
                playerView.dismissDialogs()
                playerView.setPipMode(true)
                controller.inPip = true
                var success: Boolean
                try {
                    success = activity.enterPictureInPictureMode(
                        controller.buildPipParams()
                    )
                } catch (e: Exception) {
                    LogHelper.recordException(e)
                    success = false
                }
                // onSuccess runs only after a successful entry. A false result or an exception
                // rolls back every flag set above.
                if (success) {
                    onSuccess?.invoke()
                } else {
                    controller.inPip = false
                    controller.pipReason = null
                    PipState.inPip.value = false
                    playerView.setPipMode(false)
                }
            }
    }
}
