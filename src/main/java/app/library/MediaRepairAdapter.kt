/*
 * Runs one of four two-argument jobs, chosen only by selector: logging a media repair event with a
 * bucketed record count, grouping a media list into per-folder entries, applying one availability
 * result to the bound LibraryScanController, and tracking a stale-prune event. The grouping branch
 * drops paths that the PathStateSnapshot lists as stale, unavailable or denied, or that lie under
 * an excluded root. It returns a ScanSnapshot holding the sorted folders, the kept items, a lookup
 * keyed by size, duration and title, and the folder map. Arguments are cast without checks, so a
 * wrong type throws ClassCastException.
 */
package app.library

import app.analytics.EventManager
import app.analytics.EventTrackerTask
import app.player.ui.SortComparator
import com.lantarix.pivideoplayer.helpers.DelegatingComparator
import kotlin.jvm.internal.FunctionReferenceImpl
import app.model.FolderCacheEntry
import app.model.MediaItem

class MediaRepairAdapter(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val selector: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function2<Any?, Any?, Any?> {
    override fun invoke(p0: Any?, p1: Any?): Any? = when (selector) {
        0 -> {
                val reason = p0 as RemovalReason
            val recordsAffected = (p1 as Number).toInt()
            val EXTENSION_PATTERN = mapOf(
                Pair("result", reason.value),
                Pair(
                    "paths_bucket",
                    when {
                        // Each bound is an inclusive upper limit, so 7 records gives "6_20", 1000
                        // gives "101_1000", and zero or any negative count gives "0".
                        recordsAffected <= 0 -> "0"
                        recordsAffected <= 5 -> "1_5"
                        recordsAffected <= 20 -> "6_20"
                        recordsAffected <= 100 -> "21_100"
                        recordsAffected <= 1000 -> "101_1000"
                        else -> "over_1000"
                    },
                ),
            )
            EventManager.launch(EventTrackerTask("media_repair", EXTENSION_PATTERN))
            Unit
        }
        1 -> {
                val items = p0 as List<MediaItem>
            val snapshot = p1 as PathStateSnapshot
            val dirToMediaFiles = HashMap<String, FolderCacheEntry>()
            val keptItems = ArrayList<MediaItem>(items.size)
            val pathLookup = HashMap<String, MediaItem>(items.size)
            for (item in items) {
                val path = item.path
                // A path in any of the three snapshot sets is left out of the folders, the kept
                // list and the lookup alike.
                if (path in snapshot.stalePaths || path in snapshot.unavailablePaths || path in snapshot.deniedPaths) continue
                var ignored = false
                for (prefix in snapshot.excludedRoots) {
                    // A separator must follow the prefix, so root "/a/b" excludes "/a/b/c.mp4" but
                    // neither "/a/bc.mp4" nor "/a/b" itself.
                    if (path.length > prefix.length && path.startsWith(prefix) && path[prefix.length] == '/') {
                        ignored = true
                        break
                    }
                }
                if (ignored) continue
                val lastSlash = path.lastIndexOf('/')
                // The folder key keeps its trailing slash: "/m/v/x.mp4" gives "/m/v/". A path with
                // no '/' gets index -1 and an empty key.
                val dirPath = path.substring(0, lastSlash + 1)
                val entry = dirToMediaFiles.getOrPut(dirPath) {
                    FolderCacheEntry().apply {
                        val parts = path.split("/")
                        // Only the first item of each folder builds the entry. "/m/v/x.mp4" splits
                        // into "", "m", "v", "x.mp4", so the name is "v".
                        folderName = if (parts.size > 1) parts[parts.size - 2] else ""
                        folderPath = dirPath
                        this.videos = ArrayList()
                    }
                }
                entry.videos.add(item)
                keptItems.add(item)
                val title = item.title.trim()
                // Items that share size, duration and trimmed title map to one key, and the later
                // item in the list replaces the earlier one.
                pathLookup["${item.size}#${item.duration}#$title"] = item
            }
            // Folders by name, ignoring case; names equal that way are ordered by the exact name.
            ScanSnapshot(
                dirToMediaFiles.values.sortedWith(DelegatingComparator(SortComparator(4), 2)),
                keptItems,
                pathLookup,
                dirToMediaFiles,
            )
        }
        2 -> {
                val itemUri = p0 as String
            val result = p1 as TimedAvailability
            val lib = this.receiver as LibraryScanController
            // The result is applied before the change-cache scope is left, so leaveScope runs
            // after the cache has taken the new state.
            lib.applyResults(mapOf(Pair(itemUri, result)))
            lib.changeCache.leaveScope()
            Unit
        }
        else -> {
                val folder = p0 as String
            val scanRecord = p1 as String
            val videoPathRegex = linkedMapOf<String, Any?>(
                Pair("prune_result", folder),
                Pair("file_ext", scanRecord),
            )
            // Unlike branch 0, this calls trackEvent directly instead of launching an
            // EventTrackerTask. The map is linked, so the two keys keep their order.
            EventManager.trackEvent("stale_media_prune", videoPathRegex)
            Unit
        }
    }
}
