/*
 * Classifies each app start and reports it as AppLaunchFacts together with the intent source of
 * the activity resumed next. On the first activity creation, the start type is set from the gap
 * since processStartElapsedRealtime. Each process ON_START stores a PendingLaunch labelled hot,
 * cold, warm or unknown. The next onActivityResumed resolves that launch's intent source from the
 * per-activity records that onActivityCreated stores, and posts it through EventReporter. If the
 * process stops first, onStop posts it with source "unknown". Every callback is wrapped so that
 * the first failure latches disabled, and all later callbacks then return at once.
 */
package com.lantarix.pivideoplayer.events.launch

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.startinfo.AppLaunchFacts
import com.lantarix.pivideoplayer.helpers.AppExecutors
import com.lantarix.pivideoplayer.helpers.AppPrewarmer
import com.lantarix.pivideoplayer.helpers.ExceptionLogger
import com.lantarix.pivideoplayer.helpers.PiException
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import com.lantarix.pivideoplayer.ui.activity.SplashActivity
import eventreporting.EventReporter
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean
import launchevents.ActivityLaunchRecord
import launchevents.AppStartType
import launchstate.PendingLaunch
import pi.logger.LogHelper

/**
 * Process-wide tracker that classifies each app start and the intent source
 * of the next resumed activity, and reports them as [AppLaunchFacts].
 *
 * Any failure latches the tracker off for the rest of the process.
 */
object AppLaunchTracker : Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    private val logTag = LogHelper.makeTag("AppLaunchTracker")

    var isRegistered = false

    // Startup timing state
    var appStartMillis: Long? = null
    var processCreatedMillis: Long? = null

    /** The process start time; launch durations and the start type are measured from it. */
    var processStartElapsedRealtime: Long?
        get() = processCreatedMillis
        set(value) {
            // Both fields are written together, so onStart durations and onActivityCreated's
            // classification gap are measured from the same instant.
            processCreatedMillis = value
            appStartMillis = value
        }
    /**
     * Counts every activity creation in the process; only the step from 0 to 1 classifies the
     * start.
     */
    var createdActivityCount = 0
    var launchType: AppStartType? = null
    /**
     * When true, a UI or AMBIGUOUS start runs AppPrewarmer on a background executor; a BACKGROUND
     * start does not.
     */
    var prewarmEnabled = false

    // Intent-source tracking state
    var visibleCount = 0 // stopped → started
    var pendingLaunchEvent: PendingLaunch? = null

    val disabled = AtomicBoolean(false)
    /**
     * Weak keys do not keep activities alive, and intents are held through WeakReference as well.
     */
    val activityIntents =
        WeakHashMap<Activity, ActivityLaunchRecord>()

    // ── ProcessLifecycleOwner callbacks ───────────────────────────

    override fun onStop(owner: LifecycleOwner) {
        if (disabled.get()) return
        try {
            // No activity resumed since the start: report it with an unknown intent source.
            val pending = pendingLaunchEvent
            // A non-null pending event here means the process went to the background before any
            // activity resumed after ON_START.
            if (pending != null) {
                val dropped = AppLaunchFacts(
                    pending.launchType,
                    pending.durationMillis,
                    "unknown",
                    pending.startCount,
                )
                EventReporter.post {
                    EventReporter.logAppLaunch(dropped)
                }
                // Cleared so the same start cannot be reported again by a later resume.
                pendingLaunchEvent = null
            }
        } catch (e: Throwable) {
            // compareAndSet ensures only the first failure is logged, and any error from logging
            // itself is swallowed.
            if (disabled.compareAndSet(false, true)) {
                try {
                    ExceptionLogger.logException(
                        PiException(
                            "AppLaunchTracker failed; latched off",
                            e,
                        ),
                    )
                } catch (_: Throwable) {
                }
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        if (disabled.get()) return
        try {
            visibleCount++
            val typeLabel =
                when {
                    // Example: a first start with launchType UI gives "cold", and any second start
                    // gives "hot". An AMBIGUOUS or still-null type gives "unknown".
                    visibleCount > 1 -> "hot"
                    launchType == AppStartType.UI -> "cold"
                    launchType == AppStartType.BACKGROUND -> "warm"
                    else -> "unknown"
                }
            val startedAt = appStartMillis
            // Measured from process start even for hot starts: a process started at 10,000 ms that
            // reaches ON_START at 12,500 ms gives 2,500. The value is null when the start time was
            // never set.
            val durationMillis = startedAt?.let { SystemClock.elapsedRealtime() - it }
            // Start counts above 20 are reported as 20; for example, the 25th start is reported as
            // 20.
            val cappedStartCount = visibleCount.coerceIn(0, 20)

            // Held until the next activity resume resolves its intent source;
            // onStop reports it with an unknown source otherwise.
            val pending = PendingLaunch()
            pending.launchType = typeLabel
            pending.durationMillis = durationMillis
            pending.startCount = cappedStartCount
            pendingLaunchEvent = pending
        } catch (e: Throwable) {
            if (disabled.compareAndSet(false, true)) {
                try {
                    ExceptionLogger.logException(
                        PiException(
                            "AppLaunchTracker failed; latched off",
                            e,
                        ),
                    )
                } catch (_: Throwable) {
                }
            }
        }
    }

    // ── Intent-source detection ───────────────────────────────────

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?,
    ) {
        if (disabled.get()) return
        try {
            // The first created activity classifies the start by its distance from process creation.
            if (++createdActivityCount == 1) {
                val now = SystemClock.elapsedRealtime()
                val processCreatedAt = processCreatedMillis
                val type =
                    if (processCreatedAt == null) {
                        AppStartType.UI
                    } else {
                        val gap = now - processCreatedAt
                        when {
                            gap <= 1000L -> AppStartType.UI
                            gap > 5000L -> AppStartType.BACKGROUND
                            else -> AppStartType.AMBIGUOUS
                        }
                    }
                launchType = type
                if (prewarmEnabled && type != AppStartType.BACKGROUND) {
                    AppExecutors.background.execute { AppPrewarmer.prewarm() }
                }
            }
            // Records whether the activity was restored from saved state, which later lets an
            // unchanged intent count as task_resume on its first resume.
            activityIntents[activity] =
                ActivityLaunchRecord(
                    WeakReference(activity.intent),
                    savedInstanceState != null,
                )
        } catch (e: Throwable) {
            if (disabled.compareAndSet(false, true)) {
                try {
                    ExceptionLogger.logException(
                        PiException(
                            "AppLaunchTracker failed; latched off",
                            e,
                        ),
                    )
                } catch (_: Throwable) {
                }
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (disabled.get()) return
        try {
            val data = activityIntents[activity]
            val currentIntent = activity.intent

            val pending = pendingLaunchEvent
            // Only the first resume after an ON_START reports; later resumes just update the
            // record below.
            if (pending != null) {
                // Without a record for this activity the source is "unknown",
                // but the event is still reported.
                val intentSource =
                    if (data == null) {
                        "unknown"
                    } else {
                        // The comparison is by identity against the last resumed intent, or the
                        // created intent before any resume. If the reference has been collected,
                        // get() yields null, so a non-null current intent counts as changed.
                        val previousIntent = (data.lastResumedIntent ?: data.createdIntent).get()
                        val isFirstActivity = data.lastResumedIntent == null
                        val intentChanged = previousIntent !== currentIntent
                        val isTaskRecreated = data.isRecreated
                        val isLauncher = activity is SplashActivity
                        val isNotification =
                            currentIntent?.getStringExtra(
                                "launch_entry",
                            ) ==
                                "notification"
                        val isExternalIntent =
                            activity is PlayerActivity &&
                                currentIntent?.data != null
                        // Checked in order, so task_resume wins over the rest. A fresh
                        // SplashActivity on its first resume is not task_resume because it is
                        // neither previously resumed nor recreated, so it falls through to
                        // "launcher".
                        when {
                            !intentChanged &&
                                (
                                    !isFirstActivity ||
                                        isTaskRecreated
                                ) -> "task_resume"
                            isLauncher -> "launcher"
                            isNotification -> "notification"
                            isExternalIntent -> "external_intent"
                            else -> "other"
                        }
                    }
                val event = AppLaunchFacts(
                    pending.launchType,
                    pending.durationMillis,
                    intentSource,
                    pending.startCount,
                )
                EventReporter.post {
                    EventReporter.logAppLaunch(event)
                }
                pendingLaunchEvent = null
            }

            // Update the stored intent reference and reset the recreated flag.
            if (data != null) {
                data.lastResumedIntent =
                    WeakReference(currentIntent)
                data.isRecreated = false
            }
        } catch (e: Throwable) {
            if (disabled.compareAndSet(false, true)) {
                try {
                    ExceptionLogger.logException(
                        PiException(
                            "AppLaunchTracker failed; latched off",
                            e,
                        ),
                    )
                } catch (_: Throwable) {
                }
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        if (disabled.get()) return
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle,
    ) {}

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {}
}
