package com.lantarix.pivideoplayer.update

import app.analytics.EventManager
import android.support.v4.media.session.PrefsHolder
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.ads.AppOpenAdHelper
import com.lantarix.pivideoplayer.ui.activity.HomeActivity
import app.listeners.HomeActivityAction
import app.media4.PermissionsHelper
import pi.logger.LogHelper
import app.billing2.BillingManagerImpl
import app.media4.VideoUtils
import app.wrapper.RateUsConfig as RemoteConfigHelper
import app.update.install.InstallStateHandler
import updatenudge.NudgeSnackbarCallback
import app.update.install.UpdateFlowState
import app.update.install.UpdateInstallListener
import java.util.concurrent.TimeUnit

/**
 * Nudges users with a pending in-app update through a snackbar.
 *
 * - `update_nudge_enabled` (remote config) gates listening for update state changes
 * - HomeActivity checks on every resume; an available update opens Play's flexible update flow,
 *   a downloaded one the restart snackbar
 */
class UpdateNudgeManager(
    val activity: HomeActivity,
    val onAdGateOpen: () -> Unit,
    val onLibraryContinuation: (PermissionsHelper) -> Unit,
    val onWelcomeContinuation: () -> Unit,
) : DefaultLifecycleObserver {

    /** Home's ad state, the snackbar's anchor and the views whose layout changes hide the nudge. */
    val isAdReady = HomeActivityAction(activity, 2)
    val anchorViewProvider = HomeActivityAction(activity, 3)
    val contentViewsProvider = HomeActivityAction(activity, 4)

    val logTag = LogHelper.makeLogTag("UpdateNudgeManager")

    /** Play's in-app update client. */
    var appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)

    val resultLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(), UpdateInstallListener(this)
    )

    /** Number of the latest update check (one per resume); older results are dropped. */
    var nudgeCheckGeneration = 0

    /** Version code of the flow the user accepted in Play's dialog. */
    var acceptedFlowVersionCode = 0

    /**
     * Any layout change in a watched content view detaches all the layout listeners. They are
     * attached again the next time a nudge is shown.
     */
    val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> removeLayoutListeners() }

    var snackbar: Snackbar? = null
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
        UpdateFlowState.flowActive = false
        // Dismissed manually
        snackbar?.dismiss()
        snackbar = null
        removeLayoutListeners()
    }

    fun startListening() {
        if (listening) return
        // When the remote flag is off, listening still starts while a flow is active or a stored
        // marker is less than 14 days old.
        if (!RemoteConfigHelper.getBoolean("update_nudge_enabled") && !isFlowActive()) return

        // Register and unregister lock the same appUpdateManager, so they never run at the same time.
        synchronized(appUpdateManager) {
            appUpdateManager.registerListener(changeListener)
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

        val view = activity.findViewById<View>(android.R.id.content)!!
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
        // The duration is indefinite: the nudge stays until it is dismissed or its action is
        // clicked.
        val nudgeSnackbar = Snackbar.make(parent, message, Snackbar.LENGTH_INDEFINITE)

        val anchor = anchorViewProvider() as View?
        if (anchor != null) {
            nudgeSnackbar.anchorView = anchor
        }

        val buttonLabel = nudgeSnackbar.context.getText(R.string.update_nudge_snackbar_action)
        val action = View.OnClickListener { appUpdateManager.completeUpdate() }
        // An empty label leaves the snackbar without a button.
        if (!TextUtils.isEmpty(buttonLabel)) {
            nudgeSnackbar.setAction(buttonLabel, action)
        }
        nudgeSnackbar.addCallback(NudgeSnackbarCallback(this))

        // Queued behind any snackbar on screen, with a timeout adjusted for accessibility settings.
        nudgeSnackbar.show()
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
        synchronized(appUpdateManager) {
            appUpdateManager.unregisterListener(changeListener)
        }
        listening = false
    }

    val changeListener = InstallStateHandler(this)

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
        return (VideoUtils.getBillingManager(activity) as BillingManagerImpl).isProductSupported("remove_ads_forever") ||
            isAdReady() as Boolean ||
            AppOpenAdHelper.adManager.showing
    }

    fun markRestartPromptIfNeeded(versionCode: Int) {
        var flowVersionCode = versionCode
        // A non-positive code falls back to the stored flow code. If that is also 0, no marker is
        // written, but the event and the snackbar still happen.
        if (flowVersionCode <= 0) {
            flowVersionCode = PrefsHolder.tinyDB.preferences.getInt("update_nudge_flow_version_code", 0)
        }
        if (flowVersionCode > 0) {
            // Rewriting the timestamp restarts the 14-day window checked by isFlowActive.
            PrefsHolder.tinyDB.putVersionMarker(
                System.currentTimeMillis(),
                "update_nudge_flow_version_code",
                "update_nudge_marker_written_at",
                flowVersionCode
            )
        }
        trackEvent("restart_prompt_shown", buildVersionParams(flowVersionCode))
        showNudgeSnackbar()
    }

    /** A nudge was shown less than [NUDGE_INTERVAL_MS] ago. */
    fun isInCooldown(): Boolean {
        val promptedAt = PrefsHolder.tinyDB.preferences.getLong("update_nudge_last_prompted_at", 0L)
        return promptedAt > 0L && System.currentTimeMillis() - promptedAt < NUDGE_INTERVAL_MS
    }

    /** The update dialog can only be opened over a usable screen. */
    fun isUpdateCheckAllowed(): Boolean = isActivityUsable()

    /** Version code of the update flow this screen started (the one last prompted). */
    fun currentFlowVersionCode(): Int = getLastPromptedVersionCode()

    /**
     * Answer of Play's update check of resume [generation]: a downloaded update gets the restart
     * snackbar, an available one Play's flexible update dialog; both put off the rate-us prompt
     * ([rateUsPromptCheck] reschedules it). Without an update the resume goes on with
     * [continueNudge].
     */
    fun onAppUpdateInfo(
        generation: Int,
        info: AppUpdateInfo,
        rateUsPromptCheck: (Int) -> Unit,
        continueNudge: () -> Unit,
    ) {
        // A later resume started a newer check; that one continues the flow.
        if (generation != nudgeCheckGeneration) return
        val versionCode = info.availableVersionCode()
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            markRestartPromptIfNeeded(versionCode)
            rateUsPromptCheck(RemoteConfigHelper.getInt("rate_us_trigger_time_sec"))
        } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
            info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && isActivityUsable()
        ) {
            lastPromptedVersionCode = versionCode
            PrefsHolder.tinyDB.putInt(versionCode, "update_nudge_last_prompted_version_code")
            PrefsHolder.tinyDB.putLong("update_nudge_last_prompted_at", System.currentTimeMillis())
            UpdateFlowState.flowActive = true
            UpdateFlowState.resultHandled = false
            trackEvent("shown", buildVersionParams(versionCode))
            appUpdateManager.startUpdateFlowForResult(
                info, resultLauncher, AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE)
            )
            rateUsPromptCheck(RemoteConfigHelper.getInt("rate_us_trigger_time_sec"))
        } else {
            continueNudge()
        }
    }

    /**
     * A failed, canceled or downloaded install state, confirmed by a fresh [info]: a download
     * gets the restart snackbar, a failure or cancel ends the nudge.
     */
    fun onInstallConfirmed(info: AppUpdateInfo, status: Int, errorCode: Int) {
        // The state moved on since the update arrived.
        if (info.installStatus() != status) return
        val flowVersionCode = currentFlowVersionCode()
        if (status == InstallStatus.DOWNLOADED) {
            markRestartPromptIfNeeded(flowVersionCode)
            return
        }
        dismissNudge()
        trackEvent(
            "failed", buildVersionParams(flowVersionCode) + mapOf(
                "reason" to if (status == InstallStatus.CANCELED) "download_canceled" else "download_failed",
                "error_code" to errorCode.toString()
            )
        )
    }

    fun getLastPromptedVersionCode(): Int {
        // A positive in-memory value wins. A value of 0 counts as unset and falls back to the
        // stored one.
        return lastPromptedVersionCode.takeIf { it > 0 }
            ?: PrefsHolder.tinyDB.preferences.getInt("update_nudge_last_prompted_version_code", 0)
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

        /** While a flow is active the update check runs even when the remote flag is off. */
        @JvmStatic
        fun isForceNudgeEnabled(): Boolean = isFlowActive()

        /** Install states are followed under the same gate as listening. */
        @JvmStatic
        fun shouldHandleInstallState(): Boolean =
            RemoteConfigHelper.getBoolean("update_nudge_enabled") || isFlowActive()

        @JvmStatic
        fun isFlowActive(): Boolean {
            if (UpdateFlowState.flowActive) return true
            if (PrefsHolder.tinyDB.preferences.getInt("update_nudge_flow_version_code", 0) <= 0) return false
            val storedAt = PrefsHolder.tinyDB.preferences.getLong("update_nudge_marker_written_at", 0L)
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
            PrefsHolder.tinyDB.putLong("update_nudge_marker_written_at", 0L)
            PrefsHolder.tinyDB.putInt(0, "update_nudge_flow_version_code")
        }

        @JvmStatic
        fun trackEvent(stage: String, extraParams: Map<String, String>) {
            // Set.add returns false for a duplicate, so a one-time stage fires at most once while
            // the same firedStages set is kept.
            if (stage in oneTimeStages && !UpdateFlowState.firedStages.add(stage)) return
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
