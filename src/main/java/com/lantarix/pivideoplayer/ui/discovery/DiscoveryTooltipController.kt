package com.lantarix.pivideoplayer.ui.discovery

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.tooltip.TooltipDisplayJob
import com.lantarix.library.ui.PiVideoPlayerView
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import com.skydoves.balloon.Balloon
import discovery.TooltipQueue
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Owns the discovery tooltip anchored to a view inside the PlayerActivity's player controls.
 *
 * Lifecycle-aware: cancels and dismisses on stop, releases on destroy.
 */
class DiscoveryTooltipController(
    val activity: PlayerActivity,
    val playerView: PiVideoPlayerView,
    val anchorView: View,
    val anchorViewId: Int,
    val isTooltipEnabled: Boolean,
    val hideDelayMs: Int,
    val skipCondition: () -> Any,
    val extraCondition: () -> Any,
    val isControlsVisibleCondition: () -> Any,
    val isPlayingCondition: () -> Any,
    val isEnabledCondition: () -> Any,
    val dismissCallback: TooltipQueue,
) : DefaultLifecycleObserver {

    private var tooltipJob: Job? = null
    var balloon: Balloon? = null
    /**
     * -1 means nothing saved. restoreControllerTimeout acts only on values >= 0 and then resets to
     * -1, so repeated restores are harmless.
     */
    var savedControllerTimeoutMs = -1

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
        if (isControlsVisibleCondition() as Boolean && !(skipCondition() as Boolean) && isPlayingCondition() as Boolean) {
            playerView.hideController()
        }
        tooltipJob = activity.lifecycleScope.launch {
            // The conditions are rechecked after the 17000 ms wait because the state may have
            // changed. The job also ends when lifecycleScope is cancelled.
            delay(17000)
            if (!canShowTooltip()) return@launch

            // The screen's queue decides whether this tooltip may take the slot now.
            TooltipDisplayJob(this@DiscoveryTooltipController).run()
        }
    }

    fun onBalloonDismissed() {
        restoreControllerTimeout()
        balloon = null
        dismissCallback.releaseTooltip(this)
    }

    /** Once the balloon is up the feature counts as introduced: it is marked seen and reported. */
    fun onShown() {
        extraCondition()
        isEnabledCondition()
    }

    /** Takes the tooltip down; a show already scheduled still comes. */
    fun hide() {
        dismissBalloon()
        restoreControllerTimeout()
    }

    /** Schedules the tooltip again, unless its feature has been seen already. */
    fun refresh() {
        if (!(skipCondition() as Boolean)) {
            scheduleTooltip()
        }
    }

    fun dismiss() {
        dismissBalloon()
    }

    /** The user found the feature by themselves: the tooltip is not needed any more. */
    fun markFeatureUsed() {
        extraCondition()
        cancelScheduledShow()
    }

    /** All conditions that must hold for the discovery tooltip to be eligible. */
    fun canShowTooltip(): Boolean {
        // The anchor is looked up by id inside anchorView. If it is absent, the tooltip is never
        // shown.
        val view = anchorView.findViewById<View?>(anchorViewId) ?: return false
        if (skipCondition() as Boolean) {
            return false
        }
        if (!(isControlsVisibleCondition() as Boolean)) {
            return false
        }
        val controllerView = playerView.controlView
        if (controllerView == null || !controllerView.isVisible) {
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
