/*
 * Dispatches one of many unrelated jobs from a single Runnable. run() switches on kind and casts
 * target to the type that case expects, so a kind paired with the wrong target fails with a
 * ClassCastException when it runs. Most cases call one method on the target. The longer ones do
 * more: they count down a latch under its lock, recreate an activity, release a session handle
 * once, reset a bandwidth meter when the network type changes, and start a delegated
 * constraint-tracking worker. An instance holds only kind and target, and both are fixed at
 * construction.
 */
package app.dispatch

import app.ads.AdSdkState
import app.ads.AdSdkTask
import app.analytics.AnalyticsCollector
import app.analytics.AnalyticsEvent
import app.analytics.ListenerEvent
import app.bandwidth.BandwidthListener
import app.callbacks.AnimationCallback
import app.compat.ActivityRecreator
import app.compat.RecreationCallbacks
import app.concurrent.CollectionUtils
import app.concurrent.PostedTask
import app.futures.Cancellation
import app.guard.CriticalSectionGuard
import app.host.HostTask
import app.latch.CountdownTask
import app.media.AudioSessionTask
import app.media.HandlerWrapper
import app.media.ListenerSet
import app.media.MediaUtil
import app.media.NetworkTypeCallback
import app.media2.LockHolder
import app.media2.PlaybackController
import app.media2.PlayerResource
import app.overlay.OverlayController
import app.playback.AudioManagers
import app.playback.PauseTrigger
import app.player.events.PlaybackPlayer
import app.player.PlaybackRequest
import app.render.ProgressTarget
import app.render.ProgressTracker
import app.session.SessionHandle
import app.session.SessionResult
import app.ui.RefreshTarget
import app.vast.VastElementAnimator
import app.work.WorkManagerImpl
import app.work.WorkTask
import app.workers.ConstraintTracking
import app.workruntime.FailureResult
import app.workruntime.Logger
import app.workruntime.RetryResult

import android.util.Log

import androidx.activity.l_2
import androidx.media3.ui.PlayerControlView
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.google.android.gms.internal.play_billing.D_2
import com.smaato.sdk.core.remoteconfig.publisher.b_2

/**
 * Runnable that performs one of several unrelated tasks on [target], selected by [kind].
 */
class TaskRunnable private constructor(val kind: Int, val target: Any) : Runnable {

    constructor(target: PlaybackRequest, kind: Int) : this(10, target)

    /**
     * Takes target first and kind second, the reverse of the private constructor's order.
     */
    constructor(target: Any, kind: Int) : this(kind, target)

    /**
     * Runs for kind 8 and settles the worker's future by delegating to the worker class named in
     * its input data. The future gets a failure when no delegate can be built or the work spec is
     * missing, and a retry when constraints are unmet. Once the delegate's startWork succeeds, the
     * outcome is left to the listener attached to its result.
     */
    private fun runConstraintTrackingWork() {
        val worker = target as ConstraintTrackingWorker
        // If the future already holds a cancellation, no delegate is created and no result is set.
        if (worker.future.value is Cancellation) return
        val className = worker.inputData.getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
        val logger = Logger.get()
        if (className.isNullOrEmpty()) {
            logger.error(ConstraintTracking.TAG, "No worker to delegate to.")
            worker.future.set(FailureResult())
            return
        }
        val created = worker.workerFactory.createWorkerWithDefaultFallback(
            worker.applicationContext, className, worker.workerParameters
        )
        // The factory result is stored before the null check, so the worker's delegate field
        // matches it even when it is null; the success path below reads it back through
        // worker.delegate.
        worker.delegate = created
        if (created == null) {
            logger.debug(ConstraintTracking.TAG, "No worker to delegate to.")
            worker.future.set(FailureResult())
            return
        }
        val workManagerImpl = WorkManagerImpl.getInstance(worker.applicationContext)
        val workSpecDao = workManagerImpl.workDatabase.workSpecDao()
        // The spec is looked up by the worker's id string, and a missing row ends in failure
        // rather than retry.
        val workSpec = workSpecDao.getWorkSpec(worker.id.toString())
        if (workSpec == null) {
            val tag = ConstraintTracking.TAG
            worker.future.set(FailureResult())
            return
        }
        // Built from the work manager's trackers and the worker itself; K is given a one-element
        // list holding this spec before j is queried with the same id.
        val constraintsTracker = b_2(workManagerImpl.trackers, worker)
        constraintsTracker.K(CollectionUtils.listOf(workSpec))
        if (constraintsTracker.j(worker.id.toString())) {
            logger.debug(ConstraintTracking.TAG, "Constraints met for delegate $className")
            try {
                val delegate = worker.delegate!!
                val result = delegate.startWork()
                // A WorkTask built with kind 16 listens on the delegate's result via the
                // background executor, and this method returns without setting the worker's own
                // future.
                result.addListener(WorkTask(worker, 16, result), worker.backgroundExecutor)
                return
            } catch (e: Throwable) {
                val tag = ConstraintTracking.TAG
                val message = "Delegated worker $className threw exception in startWork."
                // Android's Log.DEBUG level is 3, so the stack trace is printed only when the
                // logger allows debug or more verbose output.
                if (logger.loggingLevel <= 3) {
                    Log.d(tag, message, e)
                }
                // areConstraintsUnmet is read under worker.lock, so the choice between retry and
                // failure is consistent with any writer that takes the same lock.
                synchronized(worker.lock) {
                    if (worker.areConstraintsUnmet) {
                        logger.debug(tag, "Constraints were unmet, Retrying.")
                        worker.future.set(RetryResult())
                    } else {
                        worker.future.set(FailureResult())
                    }
                    return
                }
            }
        }
        // Reached when j reports the constraints as not met; the worker asks for a retry instead
        // of failing.
        logger.debug(ConstraintTracking.TAG, "Constraints not met for delegate $className. Requesting retry.")
        worker.future.set(RetryResult())
    }

    /**
     * Each case casts target to its own type, and any kind outside 0 to 28 falls to the else
     * branch.
     */
    override fun run() {
        when (kind) {
            28 -> {
                val pending = target as androidx.activity.k_2
                // The action is cleared after it runs, so a later run of this task finds null and
                // does nothing.
                val action = pending.b
                if (action != null) {
                    action.run()
                    pending.b = null
                }
            }
            27 -> (target as androidx.activity.ComponentActivity).invalidateMenu()
            26 -> (target as android.os.HandlerThread).quit()
            25 -> (target as androidx.media3.ui.PlayerView).invalidate()
            24 -> {
                val speeds = PlayerControlView.H0
                (target as PlayerControlView).t()
            }
            23 -> (target as OverlayController).setShown(false)
            22 -> {
                val countdown = target as CountdownTask
                // Each run removes one count under the latch's lock, and a cancelled latch is left
                // untouched.
                synchronized(countdown.lock) {
                    if (!countdown.cancelled) {
                        countdown.remaining -= 1L
                        val remaining = countdown.remaining
                        // Example: remaining 2 becomes 1 and the run returns; the next run reaches
                        // 0 and completes; any further run goes to -1 and fails with
                        // IllegalStateException.
                        if (remaining > 0) return
                        else if (remaining < 0) countdown.fail(IllegalStateException())
                        else countdown.complete()
                    }
                }
            }
            21 -> {
                // Recreates the activity; on API 26/27 it relaunches it through the activity thread when possible.
                val activity = target as android.app.Activity
                // A finishing activity is not recreated at all.
                if (!activity.isFinishing) {
                    val sdkInt = android.os.Build.VERSION.SDK_INT
                    // From API 28 on, the platform recreate() is called directly.
                    if (sdkInt >= 28) {
                        val threadClass = ActivityRecreator.activityThreadClass
                        activity.recreate()
                    } else {
                        val threadClass = ActivityRecreator.activityThreadClass
                        val isApi26Or27 = sdkInt == 26 || sdkInt == 27
                        // The relaunch path needs the relaunch method on API 26 and 27, and on
                        // every level below 28 it needs one of the two stop methods; otherwise
                        // plain recreate() is used.
                        var canRecreate = !isApi26Or27 || ActivityRecreator.requestRelaunchMethod != null
                        canRecreate = canRecreate &&
                            (ActivityRecreator.fallbackStopMethod != null || ActivityRecreator.stopMethod != null)
                        val recreated = canRecreate && run {
                            try {
                                // A null token or activity thread makes this block yield false,
                                // which also leads to plain recreate().
                                val token = ActivityRecreator.tokenField.get(activity) ?: return@run false
                                val activityThread = ActivityRecreator.mainThreadField.get(activity) ?: return@run false
                                val application = activity.application
                                val callbacks = RecreationCallbacks(activity)
                                // The lifecycle callbacks are registered, and a PostedTask
                                // carrying the token is queued on the main handler, before the
                                // relaunch or recreate call.
                                application.registerActivityLifecycleCallbacks(callbacks)
                                val mainHandler = ActivityRecreator.mainHandler
                                mainHandler.post(PostedTask(callbacks, 8, token))
                                try {
                                    if (isApi26Or27) {
                                        ActivityRecreator.requestRelaunchMethod.invoke(activityThread, token, null, null, 0,
                                            false, null, null, false, false)
                                    } else {
                                        activity.recreate()
                                    }
                                } finally {
                                    // Posted in finally, so this second main-handler task is
                                    // queued whether or not the relaunch or recreate call throws.
                                    mainHandler.post(D_2(application, 8, callbacks))
                                }
                                true
                            } catch (e: Throwable) {
                                // Any reflection or invocation failure is caught and counted as
                                // not recreated.
                                false
                            }
                        }
                        // This is the fallback when the relaunch path was skipped or failed.
                        if (!recreated) activity.recreate()
                    }
                }
            }
            20 -> com.smaato.sdk.core.util.appbackground.AppBackgroundAwareScheduler.a(target as com.smaato.sdk.core.util.appbackground.AppBackgroundAwareScheduler)
            19 -> (target as PlayerResource).release()
            18 -> {
                // Waits until no other thread holds the lock.
                synchronized((target as LockHolder).lock) {}
            }
            17 -> (target as PlaybackController).release()
            16 -> (target as RefreshTarget).refresh()
            15 -> (target as SessionResult).complete(null)
            14 -> {
                val handle = target as SessionHandle
                // The released flag is set last, so the callback and the removal from the
                // manager's handles happen only while it is still false.
                if (!handle.released) {
                    val callback = handle.callback
                    callback?.onReleased(handle.session)
                    handle.manager.handles.remove(handle)
                    handle.released = true
                }
            }
            13 -> {
                val tracker = target as ProgressTracker
                // At 300000 or more accumulated units, the listener's flag is set and the counter
                // starts over; at 299999 nothing happens.
                if (tracker.accumulated >= 300000L) {
                    (tracker.owner.listener as ProgressTarget).thresholdReached = true
                    tracker.accumulated = 0L
                }
            }
            12 -> {
                val event = ListenerEvent(27)
                (target as ListenerSet).sendEvent(-1, event)
            }
            11 -> {
                val collector = target as AnalyticsCollector
                collector.sendEvent(collector.currentEventTime(), 1028, AnalyticsEvent(19))
                // The event is sent before the listener set is released, so registered listeners
                // still receive it.
                collector.listeners.release()
            }
            10 -> {
                val collector = (target as PlaybackRequest).analyticsCollector
                collector.sendEvent(collector.currentEventTime(), 1034, AnalyticsEvent(8))
            }
            9 -> {
                val player = target as PlaybackPlayer
                val deviceInfo = MediaUtil.DEVICE_INFO
                val generated = AudioManagers.get(player.context).generateAudioSessionId()
                // A generated id of -1 is stored as 0, and any other value is kept as is.
                val audioSessionId = if (generated == -1) 0 else generated
                val sessionState = player.audioSessionState
                sessionState.audioSessionId = audioSessionId
                val task = AudioSessionTask(sessionState, audioSessionId, 0)
                val wrapper = sessionState.handler as HandlerWrapper
                // The session id is stored either way, but the task is posted only if the
                // handler's looper thread is still alive.
                if (wrapper.handler.looper.thread.isAlive) wrapper.post(task)
            }
            8 -> runConstraintTrackingWork()
            7 -> {
                val callback = target as NetworkTypeCallback
                // If the reference yields null, nothing in this case runs.
                val listener = callback.listenerRef.get() as BandwidthListener?
                if (listener != null) {
                    val networkType = callback.observer.getNetworkType()
                    val meter = listener.meter
                    synchronized(meter) {
                        val previousType = meter.networkType
                        // Updates only when the stored type is 0 or resetOnNetworkTypeChange is
                        // set, and the type differs or countryCode is still null. Example: stored
                        // 2, new 2 and a country already set leaves the meter unchanged.
                        if ((previousType == 0 || meter.resetOnNetworkTypeChange) &&
                            (previousType != networkType || meter.countryCode == null)
                        ) {
                            meter.networkType = networkType
                            // Types 0, 1 and 8 only record the new type; every other type also
                            // resets the estimate and the sampling state below.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (meter.countryCode == null) {
                                    val context = meter.context
                                    val deviceInfo = MediaUtil.DEVICE_INFO
                                    val tm = context?.getSystemService(android.content.Context.TELEPHONY_SERVICE)
                                        as android.telephony.TelephonyManager?
                                    val iso = tm?.networkCountryIso
                                    // The telephony network country is used when available;
                                    // otherwise the default locale's country is used, and both
                                    // pass through c_2.G.
                                    val countryCode = if (context == null || tm == null || android.text.TextUtils.isEmpty(iso)) {
                                        com.bumptech.glide.c_2.G(java.util.Locale.getDefault().country)
                                    } else {
                                        com.bumptech.glide.c_2.G(iso!!)
                                    }
                                    meter.countryCode = countryCode
                                }
                                meter.bitrateEstimate = meter.initialBitrateEstimate(networkType)
                                val nowMs = android.os.SystemClock.elapsedRealtime()
                                // Elapsed time is measured only while streamCount is positive;
                                // with no streams it is reported as 0.
                                val sampleElapsedMs = if (meter.streamCount > 0) (nowMs - meter.sampleStartTimeMs).toInt() else 0
                                // The pending sample is reported together with the new initial
                                // estimate before the counters are zeroed.
                                meter.notifyBandwidthSample(sampleElapsedMs, meter.sampleBytesTransferred, meter.bitrateEstimate)
                                meter.sampleStartTimeMs = nowMs
                                meter.sampleBytesTransferred = 0L
                                meter.totalElapsedTimeMs = 0L
                                meter.totalBytesTransferred = 0L
                                // The percentile history is emptied, so later estimates are built
                                // only from samples taken after the change.
                                val percentile = meter.slidingPercentile
                                percentile.samples.clear()
                                percentile.currentSortOrder = -1
                                percentile.nextSampleIndex = 0
                                percentile.totalWeight = 0
                            }
                        }
                    }
                }
            }
            6 -> {
                val trigger = target as PauseTrigger
                // If the condition is inactive by the time this runs, the player is left alone.
                if (trigger.condition.active) trigger.owner.player.applyState(3, false)
            }
            5 -> HostTask.execute(target as HostTask)
            4 -> com.smaato.sdk.core.appbgdetection.AppBackgroundAwareHandler.c(target as com.smaato.sdk.core.appbgdetection.AppBackgroundAwareHandler)
            3 -> {
                val state = target as AdSdkState
                // The task is handed to the guard's runCriticalSection instead of running directly
                // on this thread.
                val task = AdSdkTask(state, 3)
                (state.guard as CriticalSectionGuard).runCriticalSection(task)
            }
            2 -> {
                val animator = target as VastElementAnimator
                // The pending flag is cleared first, even when view is null and no callback runs.
                animator.isPending = false
                val view = animator.view
                val helper = animator.animationHelper
                // AnimationCallback runs only when view is non-null.
                com.smaato.sdk.core.util.Objects.onNotNull(view, AnimationCallback(helper, 2))
            }
            1 -> com.smaato.sdk.video.vast.widget.element.VastElementView.e(target as com.smaato.sdk.video.vast.widget.element.VastElementView)
            0 -> com.smaato.sdk.video.vast.widget.element.VastElementPresenterImpl.c(target as com.smaato.sdk.video.vast.widget.element.VastElementPresenterImpl)
            else -> l_2.a(target as l_2)
        }
    }
}
