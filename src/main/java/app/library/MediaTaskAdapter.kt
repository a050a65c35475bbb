/*
 * Runs one of fifteen one-argument jobs, chosen by selector, on a receiver whose type depends on
 * that selector. One branch probes a path with access(F_OK) and maps errno to an AccessStatus.
 * Several build analytics events, a user property or error reports. The rest drive the volume
 * lifecycle on a LibraryScanController: dropping pending and ready work under an unmounted root,
 * clearing marks under a mounted root and scheduling a delayed rescan, counting finished-sweep
 * deletions under a root, and resolving a pending root to STALE or UNAVAILABLE. Each volume change
 * draws a fresh number from lib.counter.sequence. Only an actual change bumps
 * changeCache.generation and calls notifyVersion.
 */
package app.library

import actions.ActionWrapper
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import app.analytics.EventManager
import app.analytics.EventTrackerTask
import app.media4.VideoRecordsUtil
import com.lantarix.pivideoplayer.helpers.DamageSummary
import errors.ErrorReporter
import kotlinx.coroutines.launch
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.random.Random

class MediaTaskAdapter(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val selector: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? = when (selector) {
        0 -> {
            val path = p0 as String
            try {
                // F_OK tests only that the path exists. ENOENT and ENOTDIR mean MISSING, EACCES
                // and EPERM mean NO_ACCESS, and any other errno means OTHER_ERROR.
                Os.access(path, OsConstants.F_OK)
                AccessStatus.OK
            } catch (e: ErrnoException) {
                when (e.errno) {
                    OsConstants.ENOENT, OsConstants.ENOTDIR -> AccessStatus.MISSING
                    OsConstants.EACCES, OsConstants.EPERM -> AccessStatus.NO_ACCESS
                    else -> AccessStatus.OTHER_ERROR
                }
            }
        }
        1 -> {
                val progress = p0 as Event
            (this.receiver as androidx.lifecycle.F_2).l(progress)
            Unit
        }
        2 -> {
                val scanRecord = p0 as ScanRecord
            // Each of the three optional scan fields is reported as "na" when null instead of
            // being bucketed.
            val params = mapOf(
                Pair("mode", scanRecord.mode.value),
                Pair("outcome", scanRecord.outcome.value),
                Pair(
                    "duration_bucket",
                    scanRecord.elapsedMs?.let { com.bumptech.glide.e_2.m(it) }
                        ?: "na",
                ),
                Pair(
                    "new_bucket",
                    scanRecord.scannedCount?.let { com.bumptech.glide.e_2.f(it) }
                        ?: "na",
                ),
                Pair(
                    "removed_bucket",
                    scanRecord.changedCount?.let { com.bumptech.glide.e_2.f(it) }
                        ?: "na",
                ),
            )
            EventManager.launch(EventTrackerTask("media_rescan", params))
            Unit
        }
        3 -> {
                val folderSnapshot = p0 as AdConfig2
            val lfm = this.receiver as ScanState
            val size = folderSnapshot.items.size
            // Source is told only when the item count differs from the stored position, so
            // repeated snapshots of the same size trigger nothing.
            if (size != lfm.position) {
                lfm.position = size
                lfm.source(size)
            }
            // Play-count sync starts only when a refresh is pending and the stored preference says
            // the video records table is populated.
            if (VideoRecordsUtil.refreshPending && android.support.v4.media.session.b_2.b.preferences.getBoolean("video_records_table_populated", false)) {
                VideoRecordsUtil.launchPlayCountSync()
            }
            Unit
        }
        4 -> {
                val root = p0 as String
            val lib = this.receiver as LibraryScanController
            val c = lib.resultCollector
            val pending = c.pendingItems
            val removed = ArrayList<String>()
            // A path lies under the root only when a separator follows the root prefix.
            for (p in pending) {
                // A path lies under the root only when '/' follows the prefix, so "/mnt/usb1" does
                // not match the root "/mnt/usb".
                if (p.length > root.length && p.startsWith(root) && p[root.length] == '/') {
                    removed += p
                }
            }
            val removedUris = removed.toSet()
            val hasRemoved = removedUris.isNotEmpty()
            // Pending and known entries are removed together, and the callback reports
            // DROPPED_VOLUME with the number of distinct paths, only when there is at least one.
            if (hasRemoved) {
                pending.removeAll(removedUris)
                c.knownIds.removeAll(removedUris)
                c.callbackHolder.invoke(RemovalReason.DROPPED_VOLUME, removedUris.size)
            }
            c.activeItems?.let { items -> items.removeAll(RootPathPredicate(root, 2)) }
            val ready = c.readyBatches
            for (batch in ready) {
                batch.paths.removeAll(RootPathPredicate(root, 3))
            }
            // After their paths are stripped, batches matching LibraryCallbacks.emptyPathsCheck
            // are removed from the ready list.
            ready.removeAll(LibraryCallbacks.emptyPathsCheck)
            // The sequence advances on every call, even when nothing changes, and
            // recordUnavailable stamps the root with that number.
            val gen = lib.counter.sequence.incrementAndGet()
            val cache = lib.changeCache
            cache.recordUnavailable(root, gen)
            var changed = false
            // Generation is bumped and listeners are notified only the first time the root joins
            // unavailableRoots. The branch returns whether that happened.
            if (cache.unavailableRoots.add(root)) {
                cache.generation++
                changed = true
            }
            if (changed) {
                lib.notifyVersion()
            }
            changed
        }
        5 -> {
                val root = p0 as String
            val lib = this.receiver as LibraryScanController
            val seq = lib.counter.sequence.incrementAndGet()
            val cache = lib.changeCache
            cache.recordUnavailable(root, seq)
            var changed = false
            if (cache.unavailableRoots.remove(root)) {
                changed = true
            }
            // Any of the three removals can set changed, but generation rises at most once per
            // call.
            val checkedRemoved = cache.checkedPaths.removeAll(RootPathPredicate(root, 0))
            if (checkedRemoved) {
                changed = true
            }
            val knownRemoved = cache.knownPaths.entries.removeAll(RootPathPredicate(root, 1))
            if (knownRemoved) {
                changed = true
            }
            if (changed) {
                cache.generation++
            }
            if (changed) {
                lib.notifyVersion()
            }
            val reason = ChangeCause.VOLUME_MOUNTED
            // Any earlier scheduled rescan is cancelled, so only the latest mount leaves a
            // DelayedFlagReset job running.
            lib.pendingRescan?.cancel(null)
            lib.pendingRescan = lib.coroutineScope.launch(block = DelayedFlagReset(lib, reason, null))
            Unit
        }
        6 -> {
                val root = p0 as String
            val lib = this.receiver as LibraryScanController
            val sweep = lib.nextSweep
            // Null means there is no completed sweep to ask. An empty collection short-cuts to 0.
            if (sweep == null || !sweep.completed) {
                null
            } else {
                val deletions = sweep.items
                if (deletions is Collection && deletions.isEmpty()) {
                    0
                } else {
                    var result = 0
                    for (element in deletions) {
                        if (element.path.length > root.length && element.path.startsWith(root) && element.path[root.length] == '/') {
                            result += 1
                            // The count can only go negative after Int overflow, which throws
                            // instead of returning a wrong total.
                            if (result < 0) {
                                throw ArithmeticException("Count overflow has happened.")
                            }
                        }
                    }
                    result
                }
            }
        }
        7 -> {
                val cause = p0 as Throwable
            // Only the first throwable of each class name is reported, as long as that name stays
            // in LibraryRegistry.pendingPaths.
            if (LibraryRegistry.pendingPaths.add(cause.javaClass.name)) {
                ErrorReporter.report(cause)
            }
            Unit
        }
        8 -> {
            val receiver2 = p0 as SweepEvent
            // About one sweep in ten is sampled even when nothing notable happened.
            val sampled = Random.nextInt(10) == 0
            val hasChanges = receiver2.changed
            val isSuspicious = receiver2.outcome == SweepOutcome.TRUNCATED || receiver2.outcome == SweepOutcome.PERMISSION_LOST
            // An event is sent when the sweep changed something, ended TRUNCATED or
            // PERMISSION_LOST, or was sampled.
            if (hasChanges || isSuspicious || sampled) {
                val params = mapOf(
                    Pair("trigger", receiver2.trigger),
                    Pair("outcome", receiver2.outcome.value),
                    Pair(
                        "scanned_bucket",
                        when {
                            // Inclusive upper bounds: 150 scanned gives "51_200", and 5000 gives
                            // "1k_5k".
                            receiver2.scannedCount <= 0 -> "0"
                            receiver2.scannedCount <= 50 -> "1_50"
                            receiver2.scannedCount <= 200 -> "51_200"
                            receiver2.scannedCount <= 1000 -> "201_1k"
                            receiver2.scannedCount <= 5000 -> "1k_5k"
                            else -> "over_5k"
                        },
                    ),
                    Pair("stale_bucket", com.bumptech.glide.e_2.f(receiver2.staleCount)),
                    Pair("unavailable_bucket", com.bumptech.glide.e_2.f(receiver2.unavailableCount)),
                    Pair("duration_bucket", com.bumptech.glide.e_2.m(receiver2.durationMs)),
                    Pair("denied_bucket", com.bumptech.glide.e_2.f(receiver2.deniedCount)),
                    Pair("unknown_bucket", com.bumptech.glide.e_2.f(receiver2.unknownCount)),
                    Pair("changed", receiver2.changed.toString()),
                )
                EventManager.launch(EventTrackerTask("media_sweep", params))
            }
            Unit
        }
        9 -> {
                val count = (p0 as Number).toInt()
            EventManager.setUserProperty("videos_count", count.toString())
            Unit
        }
        10 -> {
                val path = p0 as String
            val receiver = this.receiver as PathFilter
            receiver.normalize(path)
        }
        11 -> {
                val listener = p0 as DamageSummary
            val data = LinkedHashMap<String, Any?>()
            data["damaged_spots"] = listener.damagedSpots.toString()
            data["affected_seconds"] = listener.affectedSeconds.toString()
            data["watched_past_damage"] = listener.watchedPastDamage.toString()
            data["end_error"] = listener.endError
            EventManager.trackEvent("damaged_media_playback", data)
            Unit
        }
        12 -> {
                val path = p0 as String
            val cache = (this.receiver as LibraryScanController).changeCache
            // Returns the change cache's verdict for the path as the branch result.
            cache.isUnavailable(path)
        }
        13 -> {
                val path = p0 as String
            val lifecycleOwner = this.receiver as FileAccessChecker
            // The check result is delivered through an ActionWrapper bound to the same
            // FileAccessChecker with tag 11.
            lifecycleOwner.checkAccess(path, ActionWrapper(lifecycleOwner, 11))
        }
        else -> {
                val root = p0 as String
            val lib = this.receiver as LibraryScanController
            val pendingRoots = lib.nextSweep?.pendingRoots
            // Roots the next sweep is not waiting on return null and leave state untouched.
            if (pendingRoots != null && pendingRoots.contains(root)) {
                val normalized = lib.pathResolver.normalize(root)
                // STALE needs a non-null normalized root that the resolver matches. A failed
                // normalization or no match gives UNAVAILABLE, stamped with a fresh sequence
                // number.
                val state = if (normalized != null && lib.pathResolver.matches(root = normalized)) {
                    FileState.STALE
                } else {
                    FileState.UNAVAILABLE
                }
                val availability = TimedAvailability(
                    state,
                    lib.counter.sequence.incrementAndGet(),
                )
                lib.applyResults(mapOf(Pair(root, availability)))
                state
            } else {
                null
            }
        }
    }
}
