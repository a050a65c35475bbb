package app.library

import app.report.ErrorReporter
import app.results.ChangeResult
import app.settings.CachedSettings
import app.video.data.VideoFileRemover
import availability.AvailabilityChecker
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import pi.logger.LogHelper
import repair.StaleMediaRepairQueue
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
    val dispatcher: CoroutineDispatcher,
    val onError: (Throwable) -> Unit,
    val clock: () -> Long,
    val pathResolver: StorageVolumeRegistry,
    val rescanQueue: StaleMediaRepairQueue,
    val skipSweep: () -> Boolean,
    val mediaSource: AvailabilityChecker?,
    val scanDispatcher: CoroutineDispatcher,
    val errorReporter: ErrorReporter,
    val onCompleted: (SweepEvent) -> Unit,
) {
    var scanJob: Job? = null
    var lastCount: Int? = null
    var cachedSettings: CachedSettings? = null
    var reloaded = false
    var pendingSweep: SyncRequest? = null
    var nextSweep: SyncRequest? = null
    var sweepToken: Long? = 0
    var loadToken: Long = 0
    var sweepJob: Job? = null
    var settingsRescanJob: Job? = null
    var stale = false
    var loadGeneration: Long = 0
    var loadJob: Job? = null
    var loadCancelToken: ResultHolder? = null
    var lastSweep: Long? = null
    var lastSeenVersion: SweepHandle? = null
    var syncRequest: SyncRequest? = null
    var counter: Long = 0
    var pendingRescan: Job? = null
    val libraryStatus = VideoFileRemover
    val logger: (String) -> Any? = { message -> LogHelper.logInfo(LibraryRegistry.logTag, message) }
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
     * The screens showing the library. Membership is by reference identity, not equals.
     */
    val listeners: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())

    /**
     * Returns whether any path's availability changed. Newly available paths are also queued for
     * rescan.
     */
    fun applyResults(results: Map<String, TimedAvailability>): ChangeResult {
        val rootOf: (String) -> String? = pathResolver::longestMatchingRoot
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
            val pathTime = tracker.staleTimestamps[path]
            if (pathTime != null && pathTime > timestamp) {
                continue
            }
            val rootTime = if (root != null) tracker.unavailableTimestamps[root] else null
            if (rootTime != null && rootTime > timestamp) {
                continue
            }
            // The timestamp is recorded even when the state below turns out to be unchanged.
            tracker.recordStale(path, entry.timestamp)
            // STALE paths are kept in checkedPaths and UNAVAILABLE ones in visitedPaths, with
            // their volume root.
            val available = tracker.checkedPaths
            val unavailable = tracker.visitedPaths
            val wasTracked = available.contains(path) || unavailable.containsKey(path)
            // Ordinal 0 (AVAILABLE) drops the path and counts as a change only if it was tracked.
            // Ordinals 1 (STALE) and 2 (UNAVAILABLE) count only for a path in neither collection.
            // Other states are ignored.
            when (entry.availability.ordinal) {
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
            tracker.generation += 1L
        }
        val result = ChangeResult()
        result.changed = anyChanged
        if (anyChanged) {
            notifyVersion()
        }
        // Stale paths go to the repair queue. Nothing is queued when the gate is stopped. `seen`
        // queues each path at most once, and a job is launched only if none is active.
        if (changedPaths.isNotEmpty()) {
            val queue = rescanQueue
            if (!queue.gate.tripped.get()) {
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
                    queue.job = queue.scope.launch { safeCall(queue) }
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
    fun ensureLoaded(trigger: ChangeCause, force: Boolean): Deferred<SweepStatus> {
        val reason = trigger
        val deferred = CompletableDeferred<SweepStatus>()
        if (!isAccessGranted()) {
            denyLoad()
            val state = loadState
            logger("ensureLoaded($reason, force=$force) state=$state load=false")
            deferred.complete(SweepStatus.DENIED)
            return deferred
        }
        // A forced settings rescan uses no count and a 60,000 ms timeout, and cancels any running
        // settings rescan.
        if (reason == ChangeCause.SETTINGS_RESCAN && force) {
            val settings = CachedSettings()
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
                token.done = true
                val onCancel = token.pending.getAndSet(null) as (() -> Unit)?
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
                current.flag.cancelled = true
            }
            lastSeenVersion = null
            stale = false
            pendingSweep = null
            lastSweep = null
            loadGeneration += 1L
            val generation = loadGeneration
            // Stamps come from the clock shared with the repair queue, so its batches compare with loads.
            val sequenceNumber = clock()
            val previous = loadState
            // true is posted only on the transition into LOADING, not on every reload.
            if (previous != LoadState.LOADING) {
                libraryStatus.videoDeleteStatus.postValue(true)
            }
            loadState = LoadState.LOADING
            val newToken = ResultHolder()
            loadCancelToken = newToken
            loadJob = scope.launch {
                QueryLoader(this@LibraryScanController, newToken, generation, sequenceNumber).run()
            }
        } else if (loadState != LoadState.LOADING && lastSeenVersion == null) {
            deferred.complete(sweepStatus)
        } else {
            waiters.add(deferred)
        }
        return deferred
    }

    /**
     * Cancels any in-progress load, drops sweep state and settings, and completes every waiter
     * with DENIED.
     */
    fun denyLoad() {
        if (loadState == LoadState.LOADING) {
            val token = loadCancelToken
            if (token != null) {
                token.done = true
                val onCancel = token.pending.getAndSet(null) as (() -> Unit)?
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
            libraryStatus.videoDeleteStatus.postValue(false)
        }
        val current = lastSeenVersion
        if (current != null) {
            current.flag.cancelled = true
        }
        lastSeenVersion = null
        cachedSettings = null
        pendingSweep = null
        loadState = LoadState.DENIED
        lastSweep = null
        notifyWaiters(SweepStatus.DENIED)
    }

    fun notifyVersion() {
        val version = changeCache.generation
        libraryStatus.version.postValue(version)
        scheduleSweep()
    }

    /**
     * All paths share one new stamp. An empty list changes nothing and bumps no version.
     */
    fun markScanned(list: List<String>) {
        if (list.isEmpty()) return
        val v = clock()
        val tracker = changeCache
        for (path in list) {
            tracker.knownPaths[path] = v
            tracker.recordStale(path, v)
        }
        tracker.generation += 1L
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
            if (snapshot != null && (snapshot !== nextSweep || changeCache.generation != sweepToken)) {
                sweepJob = scope.launch { SyncTask(this@LibraryScanController).run() }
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

    /**
     * A change the library should pick up: it marks the library stale, and reloads now only
     * while a screen shows it (or when forced); otherwise the next ensureLoaded does.
     */
    fun record(cause: ChangeCause, force: Boolean) {
        stale = true
        logger("record($cause, force=$force) listeners=${listeners.size}")
        if (listeners.isNotEmpty() || force) {
            ensureLoaded(cause, force)
        }
    }

    /** A rescan finished: reload from MediaStore, which now holds what the scan found. */
    fun requestSweep() {
        ensureLoaded(ChangeCause.SETTINGS_RESCAN, true)
    }

    /** Reads the storage volumes once, so the first sweep knows each path's volume root. */
    fun sweep() {
        pathResolver.refreshVolumes()
    }

    /** Builds the folder and video lists of one query result, leaving out what the snapshot excludes. */
    fun loadSnapshot(request: SyncRequest, snapshot: PathStateSnapshot): ScanSnapshot =
        buildLists(request.files, snapshot)

    /** Launched by SyncTask: one availability sweep over a published query result. */
    suspend fun sweepMissing(previous: Job?, handle: SweepHandle, request: SyncRequest, source: AvailabilityChecker) {
        LibrarySweepCoroutine(previous, this, handle, request, source).run()
    }

    /** Whether a path is left out of the lists: stale, unavailable, deleted here, or on an unmounted volume. */
    fun isExcluded(path: String): Boolean = changeCache.isUnavailable(path)

    /**
     * A volume went away: its pending repairs are dropped and every path under it leaves the
     * lists. Returns whether the root was newly marked unavailable.
     */
    fun onVolumeRemoved(root: String): Boolean {
        rescanQueue.dropVolume(root)
        // A fresh stamp is taken even when the root was already unavailable, so this
        // record is newer than any earlier result.
        val gen = clock()
        val cache = changeCache
        cache.recordUnavailable(root, gen)
        var changed = false
        // add returns false when the root is already unavailable. The generation bump, the
        // notification and a true result happen only on the first transition.
        if (cache.unavailableRoots.add(root)) {
            cache.generation++
            changed = true
        }
        if (changed) {
            notifyVersion()
        }
        return changed
    }

    /**
     * A volume came back: paths under it return to the lists, and five seconds later the library
     * is reloaded (for the screens showing it) so MediaStore's rows for the volume are read again.
     */
    fun onVolumeMounted(root: String) {
        val seq = clock()
        val cache = changeCache
        cache.recordUnavailable(root, seq)
        var changed = false
        if (cache.unavailableRoots.remove(root)) {
            changed = true
        }
        val under: (String) -> Boolean = { it.length > root.length && it.startsWith(root) && it[root.length] == '/' }
        if (cache.checkedPaths.removeAll(under)) {
            changed = true
        }
        // Unavailable paths are dropped when they lie under the root or were recorded with it.
        if (cache.visitedPaths.entries.removeAll { it.value == root || under(it.key) }) {
            changed = true
        }
        // The generation rises once per call, however many of the three removals changed
        // something.
        if (changed) {
            cache.generation++
            notifyVersion()
        }
        // Any earlier delayed job is cancelled first, so at most one pendingRescan remains active.
        pendingRescan?.cancel(null)
        pendingRescan = scope.launch { DelayedFlagReset(this@LibraryScanController, ChangeCause.VOLUME_MOUNTED).run() }
    }

    /**
     * How many videos of the last complete result lie under root, or null before one is
     * published.
     */
    fun countListedUnder(root: String): Int? {
        val sweep = nextSweep
        if (sweep == null || !sweep.includeAll) return null
        return sweep.files.count { it.path.length > root.length && it.path.startsWith(root) && it.path[root.length] == '/' }
    }
}
