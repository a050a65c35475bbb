package app.media2

// Decompiled media3-session internals (MediaSession.Builder) that R8 merged into PipController;
// moved here verbatim, the service builds its session with the real MediaSession.Builder. Stays
// excluded.
import actions.PlayerAction
import analytics.EventLogger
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

class PipControllerSdkInternals {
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

}
