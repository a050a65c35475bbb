package app.media2

import actions.PlayerAction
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
import callbacks.DefaultSessionCallback
import collect.FixedList
import collections.ArrayLists
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import common.ValuePair
import compat.PipApiCompat
import components.PlaybackListener
import components.ResourceLoader
import datasource.SourceConfig
import engine.PlayerEngine
import errors.Failures
import functional.Action
import loading.SourceLoader
import mediacommon.PlayerBase
import mediacommon.VideoSize
import mediasession.CachingLoader
import pip.PipDefaults
import pip.PipSupport
import playback.PlaybackService
import playback.PlayerWrapper
import reasons.EndReason
import receivers.PipActionReceiver
import sizing.SizedLoader
import state.PipState
import tracking.PlaybackAnalytics
import util.Utils

/**
 * Builds picture-in-picture parameters and actions and tracks whether PiP is active. Fields are
 * typed Any?, and what each holds depends on the constructor used.
 */
class PipController {
    val activity: ContextWrapper
    val playerView: Any?
    var pipReason: String? = null
    var onEnterPip: Any? = null
    var isPlayingSupplier: Any? = null
    val stateBundle: Any?
    val extrasBundle: Any?
    var dataSourceFactory: Any? = null
    var player: Any? = null
    val playerListener: Any?
    val pipReceiver: Any?
    var inPip: Boolean = false
    var receiverRegistered: Boolean = false

    /**
     * With this constructor the fields hold the inputs for buildConfig() rather than PiP state.
     * player, playerListener and pipReceiver all share FixedList.EMPTY, and both flags start true.
     */
    constructor(
        activity: PlaybackService,
        playerView: PlayerWrapper,
    ) {
        val state = DefaultSessionCallback()
        this.activity = activity
        this.playerView = playerView
        com.bumptech.glide.f_2.h((playerView.player as PlayerBase).supportsSession())
        this.pipReason = ""
        this.onEnterPip = state
        this.stateBundle = Bundle()
        this.extrasBundle = Bundle()
        this.player = FixedList.EMPTY
        this.playerListener = this.player
        this.inPip = true
        this.receiverRegistered = true
        this.pipReceiver = this.playerListener
    }

    constructor(
        activity: PlayerActivity,
        playerView: PiVideoPlayerView,
        onEnterPip: PlayerAction,
        isPlayingSupplier: PlayerAction,
        stateBundle: PlayerAction,
        extrasBundle: PlayerAction,
        dataSourceFactory: PlayerAction,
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

    fun createPipAction(iconRes: Int, titleRes: Int, requestCode: Int): RemoteAction {
        val context: Context = this.activity as PlayerActivity
        val title = context.getString(titleRes)
        // The intent is limited to this app's package. The request code travels as the
        // "pip_control" extra so the receiver can tell the actions apart.
        val intent = Intent("com.lantarix.pivideoplayer.pip.ACTION_PIP_CONTROL")
            .setPackage(context.packageName)
            .putExtra("pip_control", requestCode)
        // The request code is also the PendingIntent request code, so each action keeps its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one, and
        // FLAG_IMMUTABLE stops the sender from filling in the intent.
        val pendingIntent =
            PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        PipApiCompat.prepareRemoteAction()
        return PipApiCompat.newRemoteAction(
            Icon.createWithResource(context, iconRes),
            title,
            title,
            pendingIntent
        )
    }

    fun buildConfig(): PlayerSession {
        var cacheBytes = ClientCallback.maxImageSize.get() as Int
        val context = this.activity as PlaybackService
        // Below API 27 the size is raised to at least 320dp in pixels. For example, at density 3.0
        // that is 960.
        if (Build.VERSION.SDK_INT < 27) {
            val dp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                320.0f,
                context.resources.displayMetrics
            ).toInt()
            cacheBytes = maxOf(cacheBytes, dp)
        }
        // With no factory supplied, a new caching loader is built. Otherwise the given one is
        // wrapped with the size limit. The field is replaced either way, so a second call wraps
        // the stored loader again.
        val dataSourceFactory = this.dataSourceFactory as ResourceLoader?
        if (dataSourceFactory == null) {
            val upstream = SourceConfig(context)
            upstream.maxSize = cacheBytes
            upstream.enabled = true
            val loader = SourceLoader(upstream)
            this.dataSourceFactory = CachingLoader(loader)
        } else {
            this.dataSourceFactory = SizedLoader(
                dataSourceFactory,
                cacheBytes,
                5
            )
        }
        return PlayerSession(
            context,
            this.pipReason,
            this.playerView as PlayerWrapper,
            this.isPlayingSupplier as PendingIntent?,
            this.player as FixedList?,
            this.playerListener as FixedList?,
            this.pipReceiver as FixedList?,
            this.onEnterPip as SessionCallbacks?,
            this.stateBundle as Bundle,
            this.extrasBundle as Bundle,
            this.dataSourceFactory as ResourceLoader?,
            this.inPip,
            this.receiverRegistered
        )
    }

    fun buildPipParams(): PictureInPictureParams {
        val builder = PipApiCompat.newParamsBuilder()
        val engine = player as PlayerEngine?
        var positiveRatio: Float? = null
        val videoSize: VideoSize?
        if (engine != null) {
            engine.verifyThread()
            videoSize = engine.videoSize
        } else {
            videoSize = null
        }
        val pixelRatio: Float
        if (videoSize != null) {
            val ratio = videoSize.pixelRatio
            // A zero or negative pixel ratio is treated as 1.0.
            if (ratio > 0.0f) {
                positiveRatio = ratio
            }
            pixelRatio = positiveRatio ?: 1.0f
        } else {
            pixelRatio = 1.0f
        }
        // Width is scaled to display width. For example, 720x576 with pixel ratio 1.4222 gives
        // 1024x576.
        val videoWidth = Utils.roundToInt((videoSize?.width ?: 0) * pixelRatio)
        val videoHeight = videoSize?.height ?: 0
        // Ratios outside the supported range are clamped to the limits
        val aspect: ValuePair = if (videoWidth > 0 && videoHeight > 0) {
            val ratio = videoWidth.toFloat() / videoHeight
            when {
                // 2.39 and 0.41841003 (1/2.39) are the limits the platform accepts for a PiP
                // aspect ratio. A ratio outside them makes the params builder throw.
                ratio > 2.39f -> PipSupport.MAX_RATIO
                else -> if (ratio < 0.41841003f) PipSupport.MIN_RATIO else ValuePair(
                    videoWidth,
                    videoHeight
                )
            }
        } else {
            // A size that is unknown or zero on either side uses the default ratio.
            PipSupport.DEFAULT_RATIO
        }
        val ratioBuilder = builder.setAspectRatio(
            Rational(
                (aspect.first as Number).toInt(),
                (aspect.second as Number).toInt()
            )
        )
        val r1 = (player as PlayerEngine?)?.isPlaying() == true
        // Actions are rebuilt on every call, so the middle one matches the current playing state:
        // request code 2 while playing, 1 otherwise. The params must be rebuilt for it to change.
        val arrayOfPipActions = arrayOf(
            createPipAction(
                2131231093,
                2131886530,
                4
            ),
            if (r1) {
                createPipAction(2131231095, 2131886532, 2)
            } else {
                createPipAction(2131231096, 2131886533, 1)
            },
            createPipAction(2131231094, 2131886531, 3)
        )
        val b = ratioBuilder.setActions(ArrayLists.asList(arrayOfPipActions))
        val rect = Rect()
        val contentView: View = (playerView as PiVideoPlayerView).contentView
        // If the content view is not visible, no source rect hint is set.
        if (!contentView.getGlobalVisibleRect(rect)) {
            rect.setEmpty()
        } else {
            // Make the rect relative to the root view
            val loc = IntArray(2)
            contentView.rootView.getLocationOnScreen(loc)
            rect.offset(-loc[0], -loc[1])
        }
        if (!rect.isEmpty) {
            PipApiCompat.setSourceRectHint(b, rect)
        }
        if (Build.VERSION.SDK_INT >= 31) {
            androidx.compose.ui.platform.J_2.o(b)
            val playingNow = (player as PlayerEngine?)?.isPlaying() == true
            // The second argument is true only when the supplier returns true and the player is
            // playing.
            androidx.compose.ui.platform.J_2.p(
                b,
                (isPlayingSupplier as PlayerAction).invoke() as Boolean && playingNow
            )
        }
        return b.build()
    }

    /**
     * Ends the analytics session only if one is open. It then clears PiP state, detaches the
     * player listener and unregisters the receiver at most once.
     */
    fun release() {
        val reason = EndReason.UNKNOWN
        if (PlaybackAnalytics.currentSession != null) {
            PlaybackAnalytics.onSessionEnded(reason)
        }
        this.inPip = false
        this.pipReason = null
        (player as PlayerEngine?)?.removeListener(playerListener as PlaybackListener)
        this.player = null
        if (receiverRegistered) {
            try {
                (activity as PlayerActivity).unregisterReceiver(pipReceiver as PipActionReceiver)
            } catch (t: Throwable) {
                // An unregister failure is captured, not thrown. The flag is cleared either way,
                // so the unregister is not retried.
                Failures.capture(t)
            }
            receiverRegistered = false
        }
        PipState.pipActive.update(false)
    }

    fun updatePipParams() {
        // Picture-in-picture params need API 26.
        if (Build.VERSION.SDK_INT < 26) return
        try {
            val activity = activity as PlayerActivity
            activity.setPictureInPictureParams(buildPipParams())
        } catch (t: Throwable) {
            // Failures while building or applying the params are captured, not thrown.
            Failures.capture(t)
        }
    }

    companion object {
        /**
         * Bit 1 of [flags] marks a user request, bit 2 replaces [action] with the default callback.
         */
        @JvmStatic
        fun enterPip(controller: PipController, action: PlayerAction?, flags: Int) {
            var onSuccess: Action? = action
            val isManual = (flags and 1) != 0
            if ((flags and 2) != 0) {
                onSuccess = PipDefaults.DEFAULT_ACTION
            }
            val activity = controller.activity as PlayerActivity
            // Without API 26 and the PiP system feature, this does nothing.
            if (Build.VERSION.SDK_INT >= 26 && activity.packageManager.hasSystemFeature(
                    PackageManager.FEATURE_PICTURE_IN_PICTURE
                )) {
                if (!PipSupport.hasPipPermission(activity)) {
                    // A missing permission shows a message and asks for it only on a user request.
                    // Automatic entry gives up silently.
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
                // PiP state and the view are switched before the call, so everything is already in
                // place when the window shrinks.
                PipState.pipActive.update(true)
                val playerView = controller.playerView as PiVideoPlayerView
                playerView.prepareForPip()
                playerView.setPipMode(true)
                controller.inPip = true
                var success: Boolean
                try {
                    success = activity.enterPictureInPictureMode(
                        controller.buildPipParams()
                    )
                } catch (e: Exception) {
                    Utils.logException(e)
                    success = false
                }
                if (success) {
                    onSuccess!!.invoke()
                } else {
                    // Undo everything set above so the state matches a failed entry.
                    controller.inPip = false
                    controller.pipReason = null
                    PipState.pipActive.update(false)
                    playerView.setPipMode(false)
                }
            }
        }
    }
}
