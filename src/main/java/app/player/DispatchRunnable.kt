/*
 * Packs an operation code and three untyped argument slots into one Runnable, so a caller can post
 * any of twenty-nine numbered actions, or a default one, without a separate class for each. run()
 * casts the slots to the types the chosen branch expects, so the constructor arguments and the
 * opcode must agree; a mismatch throws ClassCastException when the task runs. The two typed
 * constructors fix opcodes 9 and 1, and the general one takes any code. The branches complete
 * chained futures, relay period events and errors, release an AudioTrack, forward media-session
 * commands and keys, sync surfaces, update profiles, set up EmojiCompat, end fragment transitions
 * and call into AppLovin classes.
 */
package app.player

import android.app.Activity
import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.webkit.WebView

import androidx.fragment.app.e0_2

import app.audio.AudioOutput
import app.collect.ArrayBackedList
import app.collect.FixedList
import app.collect.ListBuilder
import app.common.BaseFuture
import app.common.CancelledState
import app.common.ChainedFuture
import app.common.DirectExecutor
import app.common.FutureFunction
import app.common.FutureListenerTask
import app.common.ObservableFuture
import app.compat.RemoteUser
import app.dispatch.TaskRunnable
import app.dispatch2.CallbackDelegate
import app.emoji.EmojiLoader
import app.events.EventDispatcher
import app.events.EventListener
import app.fonts.EmojiConfigFactory
import app.futures.AdsFlags
import app.logging.ResultLogger
import app.lookup.LookupResult
import app.media.util.MediaUtils
import app.media2.CallbackUtils
import app.media2.CommandCodes
import app.media2.ControllerCallback
import app.media2.ControllerImpl
import app.media2.ControllerInfo
import app.media2.ControllerStub
import app.media2.KeyEventDispatch
import app.media2.PendingCommand
import app.media2.PlaybackController
import app.media2.PlayerCommandTask
import app.media2.PlayerWrapper
import app.media2.SessionCommand
import app.media2.SessionCommands
import app.media2.SessionImpl
import app.media2.SessionResult
import app.player.events.EventRelay
import app.player.events.GetTopicsRequestBuilders
import app.player.events.PlayerHost
import app.player.events.PlayerImpl
import app.profile.ProfileEntry
import app.profile.ProfileState
import app.profile.ProfileStore
import app.profile.ProfileUpdate
import app.profile.TrackerData
import billing.PurchaseRecordRepository
import app.source.PeriodId
import app.support.AnalyticsCollector
import app.support.SurfaceHelper
import app.surface.TransactionFactory
import app.sync.SyncLock
import app.tasks.StepTask
import app.timeline.TimelineState
import app.timing.DelayedAction

import com.applovin.impl.a1_2
import com.applovin.impl.e3_2
import com.applovin.impl.f2_2
import com.applovin.impl.g1_2
import com.applovin.impl.g2_2
import com.applovin.impl.h1_2
import com.applovin.impl.h4_2
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.n7
import com.applovin.impl.n8_2
import com.applovin.impl.p8_2
import com.applovin.impl.u4_2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinPostbackListener
import com.google.android.gms.common.util.BiConsumer

import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor

// Runs one of several deferred tasks, selected by [opcode], on up to three arguments.
class DispatchRunnable : java.lang.Runnable {

    @JvmField val arg0: Any?
    @JvmField val arg1: Any?
    @JvmField val arg2: Any?
    @JvmField val opcode: Int

    /**
     * Sets up opcode 9: arg0 is the controller, arg1 the custom action and arg2 its extras.
     */
    constructor(stub: ControllerStub?, controller: PlaybackController?, action: String?, extras: Bundle?) {
        opcode = 9
        arg0 = controller
        arg1 = action
        arg2 = extras
    }

    /**
     * Sets up opcode 1. The slot order is swapped: arg1 holds the future and arg0 the step task.
     */
    constructor(future: ChainedFuture?, task: StepTask?, result: SessionResult?) {
        opcode = 1
        arg1 = future
        arg0 = task
        arg2 = result
    }

    /**
     * General form. The caller must fill the slots with the types that the branch for this opcode
     * casts to.
     */
    constructor(arg0: Any?, arg1: Any?, arg2: Any?, opcode: Int) {
        this.opcode = opcode
        this.arg0 = arg0
        this.arg1 = arg1
        this.arg2 = arg2
    }

    /**
     * Opcode 14. Gets an EmojiCompat config for the loader's context, stores the executor into the
     * config's b object while holding its d lock, then starts it with a callback built from
     * loadListener and the executor.
     */
    private fun initEmojiCompat() {
        val config: EmojiLoader = (this.arg0 as EmojiLoader)
        val loadListener: MediaUtils = (this.arg1 as MediaUtils)
        val executor: ThreadPoolExecutor = (this.arg2 as ThreadPoolExecutor)

        try {
            val compatParams: androidx.emoji2.text.e_2 = EmojiConfigFactory.create(config.context)
                ?: throw java.lang.RuntimeException("EmojiCompat font provider not available on this device.")

            val threadPoolLock: androidx.emoji2.text.m_2 = (compatParams.b as androidx.emoji2.text.m_2)
            synchronized(threadPoolLock.d) {
                threadPoolLock.f = executor
            }

            ((compatParams.b as androidx.emoji2.text.g_2).a(androidx.emoji2.text.i_2(loadListener, executor)))
        }catch (throwable: Throwable) {
            (loadListener as MediaUtils).onError(throwable)
            // On any failure the listener receives the throwable and the executor is shut down, so
            // it accepts no further tasks.
            executor.shutdown()
        }

    }

    override fun run() {
        // Opcodes 0 to 28 each select their own branch. Every other value, including negative
        // numbers, reaches the final else, which calls p8_2.b with a WebView, a String and a u4_2.
        when (this.opcode) {
            // Completes outer with callback applied to transform's finished value. If transform
            // was cancelled, outer is cancelled. Runtime exceptions and Errors become outer's
            // exception.
            0 -> {
                val transform: ObservableFuture = (this.arg0 as ObservableFuture)
                val outer: BaseFuture = (this.arg1 as ChainedFuture)
                val callback: FutureFunction = (this.arg2 as FutureFunction)

                val input: Any? = try {
                    AdsFlags.getDone(transform)
                } catch (e2: CancellationException) {
                    outer.cancel(false)
                    return
                } catch (e3: ExecutionException) {
                    val throwable2: Throwable? = e3.cause
                    // The cause is unwrapped. Example: a transform that failed with an IOException
                    // completes outer with that IOException, not with the ExecutionException
                    // around it. The wrapper is used only when there is no cause.
                    outer.setException(throwable2 ?: e3)
                    return
                } catch (th: RuntimeException) {
                    outer.setException(th)
                    return
                } catch (error: Error) {
                    outer.setException(error)
                    return
                }

                try {
                    // Exceptions thrown by the callback also go to outer, so a failing callback
                    // fails outer instead of escaping run().
                    outer.set(callback.apply(input))
                }catch (ex: Throwable) {
                    outer.setException(ex)
                }
            }
            // Runs the step and then completes the future with the stored result. If the step
            // throws, the future gets that exception instead.
            1 -> {
                val completerState: BaseFuture = (this.arg1 as ChainedFuture)
                val task: StepTask = (this.arg0 as StepTask)
                val attachedCompleter: SessionResult? = (this.arg2 as SessionResult?)

                try {
                    // If the future is already cancelled, the step is skipped and the future is
                    // left as it is.
                    if (completerState.value !is CancelledState) {
                        task.run()
                        completerState.setResult(attachedCompleter)
                    }
                } catch (throwable: Throwable) {
                    completerState.setException(throwable)
                }
            }
            // Replaces the queue tracker's period list with a copy of the built list. If the
            // tracker has no current period yet, it is looked up from the player, the new list,
            // the previous period and the database state. The selected periods are then recomputed
            // for the player's current timeline.
            2 -> run {
                val state: PlayerHost = (this.arg0 as PlayerHost)

                val tracks : ArrayBackedList = (this.arg1 as ListBuilder).build()

                val host: AnalyticsCollector = state.analytics
                val player: PlayerImpl = host.player
                val handler: PurchaseRecordRepository = host.queueTracker
                handler.periods = FixedList.copyOf(tracks)


                // With an empty list, previous and metadata keep their earlier values.
                if (!tracks.isEmpty()) {
                    handler.previous = (tracks[0] as PeriodId)
                    handler.metadata = (this.arg2 as PeriodId)
                }

                if (handler.current == null) {
                    handler.current = PurchaseRecordRepository.findPlayingPeriod(
                        player,
                        handler.periods as FixedList?,
                        handler.previous as PeriodId?,
                        handler.database as TimelineState?
                    )

                }

                handler.computeSelectedPeriods(player.currentTimeline())
            }
            // Sends an event to the owner's analytics collector. arg1 is a Pair of an Int and a
            // PeriodId, and arg2 is the SyncLock.
            3 -> {
                val callbacks: AnalyticsCollector = (this.arg0 as EventRelay).owner.analytics
                val periodInfo: Pair<*, *> = (this.arg1 as Pair<*, *>)

                callbacks.onEvent(
                    periodInfo.first as Int,
                    periodInfo.second as PeriodId?,
                    this.arg2 as SyncLock?
                )
            }
            // Unpacks arg1 the same way as opcode 3, but delivers an Exception as an error.
            4 -> {
                val callbacks: AnalyticsCollector = (this.arg0 as EventRelay).owner.analytics

                val periodInfo: Pair<*, *> = (this.arg1 as Pair<*, *>)
                callbacks.onError(
                    periodInfo.first as Int,
                    periodInfo.second as PeriodId?,
                    this.arg2 as Exception?
                )
            }
            // Hands the key and the lookup result to the BiConsumer held in arg0.
            5 -> {
                val key = this.arg1 as String?
                val result = this.arg2 as LookupResult?
                (this.arg0 as BiConsumer<String?, LookupResult?>).accept(key, result)
            }
            // Flushes and releases the AudioTrack. The finally block runs even if release throws:
            // it posts task 12 with the load state and then counts this release as done.
            6 -> {
                val audioTrack: AudioTrack = (this.arg0 as AudioTrack)
                val handler: Handler = (this.arg1 as Handler)
                val stopAudioFrames: LoadState? = (this.arg2 as LoadState?)

                try {
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // A handler whose looper thread has ended would not run the task, so posting
                    // is skipped in that case.
                    if (handler.getLooper().thread.isAlive) {
                        handler.post(TaskRunnable(stopAudioFrames, 12))
                    }

                    // The lock makes the decrement and the zero check one step across threads.
                    // Example: with two releases pending the count is 2; the first leaves 1, and
                    // the second reaches 0, shuts the shared executor down and sets it to null.
                    synchronized(AudioOutput.releaseLock) {
                        AudioOutput.pendingReleaseCount--
                        if (AudioOutput.pendingReleaseCount == 0) {
                            AudioOutput.releaseExecutor!!.shutdown()
                            AudioOutput.releaseExecutor = null
                        }
                    }
                }
            }
            // Delivers arg2 to the listener as an error, together with the dispatcher's window
            // index and period id.
            7 -> {
                val conn = this.arg0 as EventDispatcher
                val mouthBound = this.arg1 as EventListener
                val playerSpot = this.arg2 as Exception?

                mouthBound.onError(conn.windowIndex, conn.periodId, playerSpot)
            }

            // Delivers an event with the SyncLock to the listener, together with the dispatcher's
            // window index and period id.
            8 -> run {
                val playerControl = this.arg0 as EventDispatcher
                val mouthBound = this.arg1 as EventListener
                val playerSpot = this.arg2 as SyncLock?
                mouthBound.onEvent(playerControl.windowIndex, playerControl.periodId, playerSpot)

            }
            // Must run on the controller's thread. Sends a custom command only if the connected
            // session offers a command with code 0 and this action, or if CommandCodes knows the
            // action. When not connected, the available command set is empty.
            9 -> run {
                val playbackController: PlaybackController = (this.arg0 as PlaybackController)

                    playbackController.verifyThread()

                    val mediaBrowser: ControllerImpl = playbackController.impl

                    val iterator =
                        (if (!mediaBrowser.isConnected())
                            SessionCommands.EMPTY
                        else
                            mediaBrowser.getAvailableCommands()).commands.iterate()

                    val packageId = this.arg1 as String?

                    var isPackagePresent: SessionCommand? = null

                    while (iterator.hasNext()) {
                        val command = iterator.next() as SessionCommand
                        if (command.commandCode == 0 && command.customAction == packageId) {
                            isPackagePresent = command
                            break
                        }
                    }

                    if (isPackagePresent != null ||
                        CommandCodes.isKnownAction(packageId)
                    ) {
                        val player = SessionCommand(
                            packageId, this.arg2 as Bundle?
                        )
                        val bundle = Bundle.EMPTY
                        // The thread is checked again before sending. The connection is also
                        // checked again, because it may have changed since the command list was
                        // read.
                        playbackController.verifyThread()
                        val future: ObservableFuture =
                            if (mediaBrowser.isConnected()) {
                                mediaBrowser.sendCustomCommand(player)
                            }
                            else {
                                // When not connected, the result is a future that has already
                                // failed with code -100, so the listener below still runs.
                                AdsFlags.immediateFailed(
                                    SessionResult(
                                        -100
                                    )
                                )
                            }
                        // Attaches a ResultLogger for this action to the future through
                        // DirectExecutor.INSTANCE.
                        future.addListener(
                            FutureListenerTask(
                                future,
                                0,
                                ResultLogger(packageId)
                            ),
                            DirectExecutor.INSTANCE
                        )
                    }
                }
                // A key from a controller that isn't trusted becomes player command 1, built with
                // PlayerCommandTask code 7 and sent for that controller's remote user. A trusted
                // controller's key goes straight to handleMediaKey. pendingTask is cleared
                // afterwards in both cases.
                10 -> {
                    val mediaBrowser: KeyEventDispatch = (this.arg0 as KeyEventDispatch)
                    val controller: SessionImpl = (mediaBrowser.session as SessionImpl)

                    val pid: ControllerInfo = (this.arg1 as ControllerInfo)

                    if (!controller.isTrustedController(pid)) {
                        val packageId: RemoteUser = pid.remoteUser
                        val looper: PlayerWrapper = controller.playerWrapper
                        looper.sendCommand(1, PlayerCommandTask(looper, 7), packageId, true)
                    } else {
                        controller.handleMediaKey(this.arg2 as KeyEvent?, false, false)
                    }

                    mediaBrowser.pendingTask = null }
            // Does nothing once the session is released. Otherwise it passes the pending command
            // to CallbackUtils.dispatch with the session's callback holder.
            11 -> {
                    val mediaController = this.arg0 as SessionImpl

                    if (!mediaController.isReleased()) {

                        val lock = mediaController.callbackHolder
                        val listener = this.arg1 as ControllerCallback
                        val performer = this.arg2 as PendingCommand?
                        CallbackUtils.dispatch(lock, performer)
                    }
                }
            // Acts only when the SurfaceView has a root surface control. It creates a sync group,
            // stores it on the delegate, adds the surface control to it, runs the TaskRunnable
            // from arg2, then applies a new transaction to that surface control. Without a root
            // surface control nothing here runs, including arg2.
            12 -> run {
                        val manager = this.arg0 as CallbackDelegate
                        val delegate = this.arg1 as SurfaceView

                        val surfaceControl = delegate.rootSurfaceControl

                        if (surfaceControl != null) {
                            val ruler = GetTopicsRequestBuilders.newSyncGroup()

                            manager.syncGroup = ruler

                            com.bumptech.glide.f_2.t(
                                ruler.add(
                                    surfaceControl,
                                    DelayedAction(5)
                                )
                            )

                            (this.arg2 as TaskRunnable).run()

                            SurfaceHelper.applyTransaction(
                                surfaceControl,
                                TransactionFactory.create()
                            )
                        }
                    }
            // Sets the account name on the profile state. When the profile has tracker data, it is
            // stored under the profile's entry id in the store's cache and the store is marked
            // dirty. The store is saved either way.
            13 -> run {
                        val publisher = (this.arg0 as ProfileUpdate).holder
                        val accName = this.arg1 as String?
                        val profile = this.arg2 as ProfileEntry

                        val sub = publisher.state as ProfileState
                        sub.accountName = accName

                        val trackerDetails: TrackerData? =
                            profile.trackerDetails()

                        val memory: ProfileStore = sub.store

                        if (trackerDetails != null) {
                            val segments = memory.index

                            val trs = profile.entryId()

                            segments.cache.entries.put(trs, trackerDetails)

                            memory.dirty = true
                        }

                        memory.save()
                    }
                14 -> initEmojiCompat()
                // Acts only while the transition is still in the list, and removes it first, so a
                // second run for the same entry does nothing. It then calls a_2.b with the
                // transition's a field and the H field of its c field.
                15 -> run {
                        @Suppress("UNCHECKED_CAST")
                        val transitions: ArrayList<e0_2> = (this.arg0 as ArrayList<e0_2>)
                        val transition: e0_2 = (this.arg1 as e0_2)

                        if (transitions.contains(transition)) {
                            transitions.remove(transition)
                            val fragment = transition.c
                            val view = fragment.H
                            val host = transition.a
                            androidx.fragment.app.a_2.b(host, view)
                        }
                    }
            // Ends the view transition for arg1 on the a field of arg0, then calls P0 on arg2,
            // which must not be null.
            16 -> run {
                        val viewManager = this.arg0 as androidx.fragment.app.i_2
                        val transitionEffect = this.arg2 as androidx.fragment.app.e_2?
                        val target = this.arg1 as View?

                        viewManager.a.endViewTransition(target)
                        transitionEffect!!.P0()
                    }
            // Opcodes 17 to 28 each pass their three slots unchanged to a static method on an
            // AppLovin class, cast to that method's parameter types.
            17 -> a1_2.b(this.arg0 as a1_2?, this.arg1 as com.applovin.impl.w0_2?, this.arg2 as Activity?)
            18 -> com.applovin.impl.adview.a_2.n(
                        this.arg0 as com.applovin.impl.adview.a_2?,
                        this.arg1 as String?,
                        this.arg2 as String?
                    )
            19 -> g1_2.b(
                        this.arg0 as g1_2?,
                        this.arg1 as h1_2?,
                        this.arg2 as androidx.browser.customtabs.s_2?
                    )

            20 -> g1_2.a(
                        this.arg0 as g1_2?,
                        this.arg1 as List<*>?,
                        this.arg2 as androidx.browser.customtabs.s_2?
                    )

            21 -> g2_2.b(
                        this.arg0 as g2_2?,
                        this.arg1 as f2_2?,
                        this.arg2 as List<*>?
                    )
            22 -> h4_2.d(
                        this.arg0 as h4_2?,
                        this.arg1 as String?,
                        this.arg2 as Runnable?
                    )

            23 -> h4_2.a(
                        this.arg0 as h4_2?,
                        this.arg1 as View?,
                        this.arg2 as List<*>?
                    )

            24 -> MaxAdViewImpl.l(
                        this.arg0 as MaxAdViewImpl?,
                        this.arg1 as com.applovin.impl.mediation.ads.a_2.a_3?,
                        this.arg2 as com.applovin.impl.i_2?
                    )
            25 -> MaxFullscreenAdImpl.b_2.d(
                    this.arg0 as MaxFullscreenAdImpl.b_2?,
                    this.arg1 as e3_2?,
                    this.arg2 as MaxAd?
                )

            26 -> MaxFullscreenAdImpl.b_2.b(
                        this.arg0 as MaxFullscreenAdImpl.b_2?,
                        this.arg1 as String?,
                        this.arg2 as MaxError?
                    )

            27 -> n7.b(
                    this.arg0 as com.applovin.impl.sdk.l_2?,
                    this.arg1 as String?,
                    this.arg2 as com.applovin.impl.sdk.ad.b_2?
                )

            28 -> n8_2.g(
                        this.arg0 as n8_2?,
                        this.arg1 as com.applovin.impl.sdk.network.e_2?,
                        this.arg2 as AppLovinPostbackListener?
                    )

        else -> p8_2.b(
                    this.arg0 as WebView?,
                    this.arg1 as String?,
                    this.arg2 as u4_2?
                )
        }
    }
}
