package com.lantarix.pivideoplayer.update

import app.analytics.EventManager
import android.os.Build
import android.os.Handler
import android.support.v4.media.session.b_2
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.L_2
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.snackbar.SnackbarContentLayout
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import app.listeners.HomeActivityAction
import pi.logger.LogHelper
import premium.AdFreeState
import premium.PremiumStatus
import queue.SnackbarQueue
import snackbar.BottomSnackbar
import snackbar.QueuedSnackbar
import snackbar.SnackbarActionClickListener
import app.wrapper.RateUsConfig as RemoteConfigHelper
import updatenudge.NudgeSnackbarCallback
import app.update.install.UpdateInstallListener
import updatenudge.UpdateNudgeState
import updatenudge.UpdateResultCallback
import updates.UpdateClient
import java.util.concurrent.TimeUnit

/**
 * Nudges users with a pending in-app update through a snackbar.
 *
 * - `update_nudge_enabled` (remote config) gates listening for update state changes
 */
class UpdateNudgeManager(
    val activity: HomeActivity,
    val isAdReady: HomeActivityAction,
    val anchorViewProvider: HomeActivityAction,
    val contentViewsProvider: HomeActivityAction,
) : DefaultLifecycleObserver {

    val tag = LogHelper.makeLogTag("UpdateNudgeManager")

    val updateManager: UpdateClient by lazy { UpdateClient.create(activity) }

    val resultLauncher = activity.registerForActivityResult(L_2(3), UpdateResultCallback(this))

    /**
     * Any layout change in a watched content view detaches all the layout listeners. They are
     * attached again the next time a nudge is shown.
     */
    val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> removeLayoutListeners() }

    var snackbar: BottomSnackbar? = null
    private var lastPromptedVersionCode: Int = 0
    var pendingRetries = 0
    var listening = false
    var layoutListenerAttached = false

    override fun onStart(owner: LifecycleOwner) {
        startListening()
    }

    override fun onStop(owner: LifecycleOwner) {
        stopListening()
    }

    fun dismissNudge() {
        // Clearing the stored markers and the in-memory version makes isFlowActive report false
        // until a new marker is written.
        resetMarkers()
        lastPromptedVersionCode = 0
        UpdateNudgeState.updateFlowActive = false
        // 3 = dismissed manually
        snackbar?.dispatchDismiss(3)
        snackbar = null
        removeLayoutListeners()
    }

    fun startListening() {
        if (listening) return
        // When the remote flag is off, listening still starts while a flow is active or a stored
        // marker is less than 14 days old.
        if (!RemoteConfigHelper.getBoolean("update_nudge_enabled") && !isFlowActive()) return

        // Register and unregister lock the same updateManager, so they never run at the same time.
        synchronized(updateManager) {
            updateManager.listenerRegistry.register(changeListener)
        }
        // This flag makes repeated onStart/onStop calls no-ops.
        listening = true
    }

    fun showNudgeSnackbar() {
        snackbar?.let {
            // This prevents a second nudge while one is visible or waiting in the queue.
            if (it.isShownOrQueued()) return
        }

        // This flag stops the same listener from being added twice.
        if (!layoutListenerAttached) {
            (contentViewsProvider() as Iterable<View>).forEach { it.addOnLayoutChangeListener(layoutChangeListener) }
            layoutListenerAttached = true
        }

        val view = activity.findViewById<View>(android.R.id.content)
        val message = view.resources.getText(R.string.update_nudge_snackbar_message)

        // Walk up from the content view to find a parent the snackbar can attach to.
        var current: View? = view
        var parent: ViewGroup? = null
        // A CoordinatorLayout ends the walk at once, and so does the FrameLayout with the content
        // id. Other FrameLayouts are kept as a fallback while the walk goes on, so the outermost
        // one wins if neither is found.
        do {
            if (current is CoordinatorLayout) {
                parent = current
                break
            }
            if (current is FrameLayout) {
                if (current.id == android.R.id.content) {
                    parent = current
                    break
                }
                parent = current
            }
            val viewParent = current?.parent
            current = if (viewParent is View) viewParent else null
        } while (current != null)
        // This throws when the path to the root holds no CoordinatorLayout or FrameLayout.
        if (parent == null) {
            throw IllegalArgumentException(
                "No suitable parent found from the given view. Please provide a valid view."
            )
        }
        val inflater = LayoutInflater.from(parent.context)
        val styledAttributes = parent.context.obtainStyledAttributes(BottomSnackbar.STYLE_ATTRS)
        // A value of -1 means the style attribute is unset, which selects the plain layout. Any
        // resource id selects the sticky layout.
        val resourceId = styledAttributes.getResourceId(0, -1)
        styledAttributes.recycle()
        val content = inflater.inflate(
            if (resourceId != -1) {
                R.layout.layout_sticky_update_snackbar_content
            } else {
                R.layout.layout_update_snackbar_content
            },
            parent,
            false
        ) as SnackbarContentLayout
        val nudgeSnackbar = BottomSnackbar(parent, content, content)

        (nudgeSnackbar.view.getChildAt(0) as SnackbarContentLayout).messageView.text = message
        // A duration of -2 is indefinite: the nudge stays until it is dismissed or its action is
        // clicked.
        nudgeSnackbar.duration = -2

        val anchor = anchorViewProvider() as View?
        if (anchor != null) {
            nudgeSnackbar.anchorView = anchor
        }

        val buttonLabel = nudgeSnackbar.context.getText(R.string.update_nudge_snackbar_action)
        val action = View.OnClickListener { updateManager.completeUpdate() }
        val actionView = (nudgeSnackbar.view.getChildAt(0) as SnackbarContentLayout).actionView
        // An empty label hides the button and clears hasAction, which also drops
        // FLAG_CONTENT_CONTROLS from the timeout below.
        if (!TextUtils.isEmpty(buttonLabel)) {
            nudgeSnackbar.hasAction = true
            actionView.visibility = View.VISIBLE
            actionView.text = buttonLabel
            actionView.setOnClickListener(SnackbarActionClickListener(nudgeSnackbar, action))
        } else {
            actionView.visibility = View.GONE
            actionView.setOnClickListener(null)
            nudgeSnackbar.hasAction = false
        }
        // The callbacks list can be null before the first callback is added.
        if (nudgeSnackbar.callbacks == null) {
            nudgeSnackbar.callbacks = ArrayList()
        }
        nudgeSnackbar.callbacks.add(NudgeSnackbarCallback(this))

        // Queue the snackbar with a timeout adjusted for accessibility settings.
        val queue = SnackbarQueue.getInstance()
        var timeout = -2
        val duration = nudgeSnackbar.duration
        // With the indefinite duration this block is skipped and the record is queued with -2.
        if (duration != -2) {
            val accessibilityManager = nudgeSnackbar.accessibilityManager
            if (Build.VERSION.SDK_INT >= 29) {
                timeout = accessibilityManager.getRecommendedTimeoutMillis(
                    duration,
                    (if (nudgeSnackbar.hasAction) AccessibilityManager.FLAG_CONTENT_CONTROLS else 0) or
                        AccessibilityManager.FLAG_CONTENT_ICONS or
                        AccessibilityManager.FLAG_CONTENT_TEXT
                )
            } else if (!nudgeSnackbar.hasAction || !accessibilityManager.isTouchExplorationEnabled) {
                // Below API 29, a snackbar with an action keeps -2 while touch exploration is on.
                // Otherwise it uses the requested duration.
                timeout = duration
            }
        }
        val managerCallback = nudgeSnackbar.managerCallback
        synchronized(queue.lock) {
            // If this snackbar is already current, only its duration is updated and its timeout
            // restarted.
            if (queue.isCurrentLocked(managerCallback)) {
                val currentRecord = queue.currentRecord as QueuedSnackbar
                currentRecord.duration = timeout
                (queue.handler as Handler).removeCallbacksAndMessages(currentRecord)
                queue.scheduleTimeoutLocked(queue.currentRecord as QueuedSnackbar)
            } else {
                // Otherwise this snackbar becomes or replaces the next record. It is shown at once
                // only when nothing is current or cancelling the current record (reason 4) returns
                // false.
                val nextRecord = queue.nextRecord as QueuedSnackbar?
                if (nextRecord != null && nextRecord.callbackRef.get() === managerCallback) {
                    (queue.nextRecord as QueuedSnackbar).duration = timeout
                } else {
                    queue.nextRecord = QueuedSnackbar(timeout, managerCallback)
                }
                val currentRecord = queue.currentRecord as QueuedSnackbar?
                if (currentRecord == null || !queue.cancelLocked(currentRecord, 4)) {
                    queue.currentRecord = null
                    queue.showNextLocked()
                }
            }
        }
        // The reference is stored only after queueing. isShownOrQueued and dismissNudge both rely
        // on it.
        snackbar = nudgeSnackbar
    }

    fun removeLayoutListeners() {
        if (!layoutListenerAttached) return
        (contentViewsProvider() as Iterable<View>).forEach { it.removeOnLayoutChangeListener(layoutChangeListener) }
        layoutListenerAttached = false
    }

    fun stopListening() {
        if (!listening) return
        synchronized(updateManager) {
            updateManager.listenerRegistry.unregister(changeListener)
        }
        listening = false
    }

    val changeListener = UpdateInstallListener(this)

    /**
     * isStateSaved is true once the state has been saved, and from then on fragment transactions
     * cannot be committed.
     */
    fun isActivityUsable(): Boolean {
        return !activity.isFinishing &&
            !activity.isDestroyed &&
            !activity.supportFragmentManager.isStateSaved &&
            activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    /**
     * Any single condition opens the gate.
     */
    fun isAdGateOpen(): Boolean {
        return AdFreeState.isAdFree ||
            PremiumStatus.adFlag.value == true ||
            isAdReady() as Boolean ||
            AppOpenAdHelper.adState.isShowingAd
    }

    fun markRestartPromptIfNeeded(versionCode: Int) {
        var flowVersionCode = versionCode
        // A non-positive code falls back to the stored flow code. If that is also 0, no marker is
        // written, but the event and the snackbar still happen.
        if (flowVersionCode <= 0) {
            flowVersionCode = b_2.tinyDB.preferences.getInt("update_nudge_flow_version_code", 0)
        }
        if (flowVersionCode > 0) {
            // Rewriting the timestamp restarts the 14-day window checked by isFlowActive.
            b_2.tinyDB.putVersionMarker(
                System.currentTimeMillis(),
                "update_nudge_flow_version_code",
                "update_nudge_marker_written_at",
                flowVersionCode
            )
        }
        trackEvent("restart_prompt_shown", buildVersionParams(flowVersionCode))
        showNudgeSnackbar()
    }

    fun getLastPromptedVersionCode(): Int {
        // A positive in-memory value wins. A value of 0 counts as unset and falls back to the
        // stored one.
        return lastPromptedVersionCode.takeIf { it > 0 }
            ?: b_2.tinyDB.preferences.getInt("update_nudge_last_prompted_version_code", 0)
    }

    companion object {
        @JvmField
        val NUDGE_INTERVAL_MS = TimeUnit.DAYS.toMillis(14)

        @JvmField
        val ACTIVE_INSTALL_STATUSES = setOf(1, 2, 3)

        @JvmField
        val INSTALL_ERROR_CODES = setOf(0, 1, -2, -3, -4, -5, -6, -7, -9, -10, -100)

        @JvmField
        val oneTimeStages = setOf(
            "shown",
            "restart_prompt_shown",
            "dismissed"
        )

        @JvmStatic
        fun isFlowActive(): Boolean {
            if (UpdateNudgeState.updateFlowActive) return true
            if (b_2.tinyDB.preferences.getInt("update_nudge_flow_version_code", 0) <= 0) return false
            val storedAt = b_2.tinyDB.preferences.getLong("update_nudge_marker_written_at", 0L)
            // A marker written 15 days ago gives 1,296,000,000 > 1,209,600,000, so the markers are
            // cleared as a side effect.
            if (storedAt <= 0L || System.currentTimeMillis() - storedAt > NUDGE_INTERVAL_MS) {
                resetMarkers()
                return false
            }
            return true
        }

        @JvmStatic
        fun resetMarkers() {
            b_2.tinyDB.putLong("update_nudge_marker_written_at", 0L)
            b_2.tinyDB.putInt(0, "update_nudge_flow_version_code")
        }

        @JvmStatic
        fun trackEvent(stage: String, extraParams: Map<String, String>) {
            // Set.add returns false for a duplicate, so a one-time stage fires at most once while
            // the same firedStages set is kept.
            if (stage in oneTimeStages && !UpdateNudgeState.firedStages.add(stage)) return
            val params = extraParams.toMutableMap().apply {
                // These keys overwrite any same-named entries in extraParams.
                put("stage", stage)
                put("current_version_code", "24100")
            }
            EventManager.trackEvent("update_nudge", params)
        }

        @JvmStatic
        fun buildVersionParams(versionCode: Int): Map<String, String> {
            // For example, 24200 gives {"available_version_code": "24200"}, and 0 or a negative
            // code gives an empty map.
            return if (versionCode > 0) mapOf("available_version_code" to versionCode.toString()) else emptyMap()
        }
    }
}
