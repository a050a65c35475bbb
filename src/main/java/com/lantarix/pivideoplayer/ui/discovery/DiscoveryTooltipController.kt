package com.lantarix.pivideoplayer.ui.discovery

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.support.SharedUtilities
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import com.skydoves.balloon.Balloon
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Owns the discovery tooltip anchored to a view inside the PlayerActivity's player controls.
 *
 * Lifecycle-aware: cancels and dismisses on stop, releases on destroy.
 */
internal class DiscoveryTooltipController(
    private val activity: PlayerActivity,
    private val playerView: PiVideoPlayerView,
    private val anchorView: View,
    private val anchorViewId: Int,
    private val isTooltipEnabled: Boolean,
    private val hideDelayMs: Int,
    private val skipCondition: () -> Boolean,
    private val extraCondition: () -> Boolean,
    private val isControlsVisibleCondition: () -> Boolean,
    private val isPlayingCondition: () -> Boolean,
    private val isEnabledCondition: () -> Boolean,
    private val dismissCallback: SharedUtilities,
) : DefaultLifecycleObserver {

    private var tooltipJob: Job? = null
    private var balloon: Balloon? = null
    /**
     * -1 means nothing saved. restoreControllerTimeout acts only on values >= 0 and then resets to
     * -1, so repeated restores are harmless.
     */
    private var savedControllerTimeoutMs = -1

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {
        // Pause discovery when user navigates away
        cancelScheduledShow()
        // Dismisses but keeps the reference; onDestroy dismisses again and drops it.
        dismissBalloon()
        restoreControllerTimeout()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        cancelScheduledShow()
        balloon?.dismiss()
        balloon = null
    }

    // ────────────────────────── tooltip flow ──────────────────────────

    fun cancelScheduledShow() {
        tooltipJob?.cancel()
        tooltipJob = null
    }

    fun restoreControllerTimeout() {
        if (savedControllerTimeoutMs >= 0) {
            playerView.setControllerShowTimeoutMs(savedControllerTimeoutMs)
            savedControllerTimeoutMs = -1
        }
    }

    fun dismissBalloon() {
        balloon?.dismiss()
    }

    fun scheduleTooltip() {
        // Allows at most one pending show; calls made while it waits do nothing.
        if (tooltipJob?.isActive == true) return
        if (isControlsVisibleCondition() && !skipCondition() && isPlayingCondition()) {
            playerView.hideController()
        }
        tooltipJob = activity.lifecycleScope.launch {
            // The conditions are rechecked after the 17000 ms wait because the state may have
            // changed. The job also ends when lifecycleScope is cancelled.
            delay(17000)
            if (!canShowTooltip()) return@launch

            // 99,999,999 ms is about 27.8 hours, which keeps the controls up while the balloon
            // shows.
            playerView.setControllerShowTimeoutMs(99_999_999)

            val settings = TooltipSettings(
                position = TooltipUtils.Popup(
                    activity, (TooltipUtils.PopupType.DISCOVERY_TOOLTIP)
                ),
                enableBalloonDismissListener = false,
                balloonDismissListener = this@DiscoveryTooltipController::onBalloonDismissed
            )
            balloon = TooltipUtils.showProBalloon(
                anchorView = anchorViewId,
                activity = activity,
                lifecycleOwner = activity,
                settings = settings
            )
        }
    }

    private fun onBalloonDismissed() {
        restoreControllerTimeout()
    }

    /** All conditions that must hold for the discovery tooltip to be eligible. */
    fun canShowTooltip(): Boolean {
        // The anchor is looked up by id inside anchorView. If it is absent, the tooltip is never
        // shown.
        val view = anchorView.findViewById<View?>(anchorViewId) ?: return false
        if (skipCondition()) {
            return false
        }
        if (!isControlsVisibleCondition()) {
            return false
        }
        val controllerView = playerView.controller
        if (controllerView == null || !controllerView.j()) {
            return false
        }
        if (!view.isAttachedToWindow) {
            return false
        }
        if (view.visibility != View.VISIBLE) {
            return false
        }
        // Requires at least RESUMED, so a paused or stopped activity never shows the tooltip.
        if (activity.lifecycle.currentState < Lifecycle.State.RESUMED) {
            return false
        }
        return true
    }
}
