package app.library

import app.load.LoadHandle
import app.reporting.ErrorReporter2
import app.rescan.RescanQueue
import app.results.ChangeResult
import app.sequence.SequenceSource
import app.settings.CachedSettings
import app.state.LibraryStatus
import app.support.SharedUtilities
import com.google.android.gms.internal.measurement.P_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Coordinates loads and sweeps. Waiters get a status once a load or sweep settles or access is
 * denied.
 */
class LibraryScanController(
    val source: LibrarySource,
    val isAccessGranted: () -> Boolean,
    mainDispatcher: CoroutineDispatcher,
    val buildDispatcher: CoroutineDispatcher,
    val onListsChanged: (Any?) -> Unit,
    val sequence: SequenceSource,
    val pathResolver: PathResolver,
    val rescanQueue: RescanQueue,
    val isBusy: () -> Boolean,
    val shared: SharedUtilities,
    val scanDispatcher: CoroutineDispatcher,
    val errorReporter: ErrorReporter2,
    val onCompleted: (SweepEvent) -> Unit,
) {
    var scanJob: Job? = null
    var lastCount: Int? = null
    var cachedSettings: CachedSettings? = null
    var reloaded = false
    var pendingSweep: SyncRequest? = null
    var nextSweep: SyncRequest? = null
    var sweepToken: Long = 0
    var loadToken: Long = 0
    var sweepJob: Job? = null
    var settingsRescanJob: Job? = null
    var stale = false
    var loadGeneration: Long = 0
    var loadJob: Job? = null
    var loadCancelToken: CancelToken? = null
    var lastSweep: SyncRequest? = null
    var lastSeenVersion: P_2? = null
    val libraryStatus = LibraryStatus
    val defaults = SweepDefaults
    val logger: (String) -> Any? = LibraryCallbacks.LOG
    val buildLists = LibraryListsBuilder::build
    /**
     * SupervisorJob keeps one failing child from cancelling the other launched jobs.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + mainDispatcher)
    var loadState = LoadState.NEVER_LOADED
    var waiters = ArrayList<CompletableDeferred<SweepStatus>>()
    var sweepStatus = SweepStatus.SWEEP_SKIPPED
    val changeCache: PathAvailabilityTracker = PathAvailabilityTracker()
    /**
     * Membership is by reference identity, not equals.
     */
    val visited: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())

    /**
     * Returns whether any path's availability changed. Newly available paths are also queued for
     * rescan.
     */
    fun applyResults(results: Map<String, PathResult>): ChangeResult {
        val rootOf: (String) -> String? = pathResolver::rootOf
        val tracker = changeCache
        val changedPaths = ArrayList<String>()
        var anyChanged = false
        for ((path, entry) in results) {
            // Paths marked by markScanned are skipped entirely.
            if (tracker.knownPaths.containsKey(path)) {
                continue
            }
            val root = rootOf(path)
            val timestamp = entry.timestamp
            // Results older than the latest event for the path or its root are ignored
            val pathTime = tracker.pathTimes[path]
            if (pathTime != null && pathTime > timestamp) {
                continue
            }
            val rootTime = if (root != null) tracker.rootTimes[root] else null
            if (rootTime != null && rootTime > timestamp) {
                continue
            }
            // The timestamp is recorded even when the state below turns out to be unchanged.
            tracker.record(path, entry.timestamp)
            val available = tracker.available
            val unavailable = tracker.unavailable
            val wasTracked = available.contains(path) || unavailable.containsKey(path)
            // Ordinal 0 drops the path and counts as a change only if it was tracked. Ordinals 1
            // and 2 count only for a path in neither collection. Other states are ignored.
            when (entry.state.ordinal) {
                0 -> {
                    available.remove(path)
                    unavailable.keys.remove(path)
                    if (!wasTracked) {
                        continue
                    }
                }
                1 -> {
                    unavailable.keys.remove(path)
                    available.add(path)
                    changedPaths.add(path)
                    if (wasTracked) {
                        continue
                    }
                }
                2 -> {
                    available.remove(path)
                    unavailable[path] = root
                    if (wasTracked) {
                        continue
                    }
                }
                else -> continue
            }
            anyChanged = true
        }
        if (anyChanged) {
            // Bumped once per call, however many paths changed.
            tracker.version += 1L
        }
        val result = ChangeResult()
        result.changed = anyChanged
        if (anyChanged) {
            notifyVersion()
        }
        // Nothing is queued while busy or when the gate is stopped. `seen` queues each path at
        // most once, and a job is launched only if none is active.
        if (changedPaths.isNotEmpty() && !isBusy()) {
            val queue = rescanQueue
            if (!queue.gate.stopped.get()) {
                for (path in changedPaths) {
                    if (queue.seen.add(path)) {
                        queue.pending.addLast(path)
                    }
                }
                if (queue.pending.isNotEmpty()) {
                    val job = queue.job
                    if (job != null && job.isActive) {
                        return result
                    }
                    queue.job = queue.scope.launch { RescanCoroutine(queue).run() }
                }
                return result
            }
        }
        return result
    }

    /**
     * The deferred completes at once when access is denied, or when nothing needs loading and no
     * sweep is in flight. Otherwise it completes when notifyWaiters runs.
     */
    fun ensureLoaded(reason: LoadReason, force: Boolean): LoadHandle {
        val deferred = CompletableDeferred<SweepStatus>()
        if (!isAccessGranted()) {
            denyLoad()
            val state = loadState
            logger("ensureLoaded($reason, force=$force) state=$state load=false")
            deferred.complete(SweepStatus.DENIED)
            return LoadHandle(deferred, 25)
        }
        // A forced settings rescan uses no count and a 60,000 ms timeout, and cancels any running
        // settings rescan.
        if (reason == LoadReason.SETTINGS_RESCAN && force) {
            val settings = CachedSettings(2)
            settings.count = null
            settings.timeout = 60000L
            cachedSettings = settings
            val job = settingsRescanJob
            if (job != null) {
                job.cancel()
            }
        }
        val state = loadState
        // Loads when never loaded, previously denied, stale, or forced.
        val load = state == LoadState.DENIED || state == LoadState.NEVER_LOADED || stale || force
        val isStale = stale
        logger("ensureLoaded($reason, force=$force) state=$state stale=$isStale load=$load")
        if (load) {
            waiters.add(deferred)
            val token = loadCancelToken
            // getAndSet(null) makes the cancel callback run at most once, even if denyLoad cancels
            // the same token.
            if (token != null) {
                token.cancelled = true
                val onCancel = token.onCancel.getAndSet(null)
                if (onCancel != null) {
                    onCancel.invoke()
                }
            }
            val job = loadJob
            if (job != null) {
                job.cancel()
            }
            val current = lastSeenVersion
            // Flags the in-flight sweep so it stops. Clearing lastSeenVersion also keeps it from
            // setting a status.
            if (current != null) {
                (current.b as CancelFlag).cancelled = true
            }
            lastSeenVersion = null
            stale = false
            pendingSweep = null
            lastSweep = null
            loadGeneration += 1L
            val generation = loadGeneration
            val sequenceNumber = sequence.counter.incrementAndGet()
            val previous = loadState
            // true is posted only on the transition into LOADING, not on every reload.
            if (previous != LoadState.LOADING) {
                libraryStatus.loading.post(true)
            }
            loadState = LoadState.LOADING
            val newToken = CancelToken()
            loadCancelToken = newToken
            loadJob = scope.launch {
                LibraryLoadCoroutine(this@LibraryScanController, newToken, generation, sequenceNumber).run()
            }
        } else if (loadState != LoadState.LOADING && lastSeenVersion == null) {
            deferred.complete(sweepStatus)
        } else {
            waiters.add(deferred)
        }
        return LoadHandle(deferred, 25)
    }

    /**
     * Cancels any in-progress load, drops sweep state and settings, and completes every waiter
     * with DENIED.
     */
    fun denyLoad() {
        if (loadState == LoadState.LOADING) {
            val token = loadCancelToken
            if (token != null) {
                token.cancelled = true
                val onCancel = token.onCancel.getAndSet(null)
                if (onCancel != null) {
                    onCancel.invoke()
                }
            }
            val job = loadJob
            if (job != null) {
                job.cancel()
            }
            // After this, the cancelled load's generation no longer equals loadGeneration.
            loadGeneration += 1L
            libraryStatus.loading.post(false)
        }
        val current = lastSeenVersion
        if (current != null) {
            (current.b as CancelFlag).cancelled = true
        }
        lastSeenVersion = null
        cachedSettings = null
        pendingSweep = null
        loadState = LoadState.DENIED
        lastSweep = null
        notifyWaiters(SweepStatus.DENIED)
    }

    fun notifyVersion() {
        val version = changeCache.version
        libraryStatus.version.post(version)
        scheduleSweep()
    }

    /**
     * All paths share one new sequence value. An empty list changes nothing and bumps no version.
     */
    fun markScanned(list: ArrayList<String>) {
        if (list.isEmpty()) return
        val v = sequence.counter.incrementAndGet()
        val tracker = changeCache
        for (path in list) {
            tracker.knownPaths[path] = v
            tracker.record(path, v)
        }
        tracker.version += 1L
        notifyVersion()
    }

    /**
     * Launches a publish job when none is active, and either a pending sweep differs from
     * nextSweep or the cache version differs from sweepToken.
     */
    fun scheduleSweep() {
        val job = sweepJob
        if (job == null || !job.isActive) {
            var snapshot = pendingSweep
            if (snapshot == null) {
                snapshot = nextSweep
            }
            if (snapshot != null && (snapshot !== nextSweep || changeCache.version != sweepToken)) {
                sweepJob = scope.launch { ListsPublishCoroutine(this@LibraryScanController).run() }
            }
        }
    }

    fun setStatus(status: SweepStatus) {
        sweepStatus = status
        // Any final status drops cached settings, so the next sweep falls back to defaults.
        cachedSettings = null
        notifyWaiters(status)
    }

    fun notifyWaiters(status: SweepStatus) {
        val waiters = this.waiters
        // Swapped first, so waiters added while completing land in the new list and are not
        // completed with this status.
        this.waiters = ArrayList()
        for (waiter in waiters) {
            waiter.complete(status)
        }
    }
}
