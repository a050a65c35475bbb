/*
 * Finds storage volume roots through StorageManager, labels each one primary, removable or
 * unknown, and pairs it with its mount state. queryStorageVolumes does the platform lookup.
 * refreshVolumes wraps it, turns a failure into an empty list, and caches the results by root for
 * longestMatchingRoot. mountedRoots and matches run a fresh refresh on every call. Root matching
 * compares normalized paths and requires a '/' right after the root, so a root never matches a
 * sibling path that only shares its prefix.
 */
package app.library

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class StorageVolumeRegistry(private val application: Context) : StorageRootProvider, PathFilter {
    /**
     * Filled only by refreshVolumes and keyed by normalized root. Entries are added or replaced
     * but never removed, so roots from earlier refreshes stay here.
     */
    private val volumesByPath = ConcurrentHashMap<String, VolumeInfo>()

    fun queryStorageVolumes(): ArrayList<VolumeInfo> {
        val sm = application.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val result = ArrayList<VolumeInfo>()
        // On API 30 and above, each volume's directory gives its root and volumes without a
        // directory are skipped. The primary label is checked before removable.
        if (Build.VERSION.SDK_INT >= 30) {
            for (v in sm.getStorageVolumes()) {
                val path = v.directory?.absolutePath ?: continue
                val root = normalize(path)
                val state = when {
                    v.isPrimary -> "primary"
                    v.isRemovable -> "removable"
                    else -> "unknown"
                }
                result.add(VolumeInfo(root, state, v.state))
            }
            return result
        }

        // Older APIs derive roots from the app's external files directories; null entries, which
        // stand for unavailable storage, are dropped first.
        val dirs = application.getExternalFilesDirs(null).filterNotNull()
        for (dir in dirs) {
            val path = dir.absolutePath
            val idx = path.indexOf("/Android/data/")
            // The root is the prefix before /Android/data/:
            // /storage/emulated/0/Android/data/pkg/files gives /storage/emulated/0. A directory
            // without that segment, or with it at index 0, is skipped.
            val root = if (idx > 0) normalize(path.substring(0, idx)) else null
            if (root == null) continue
            val rootFile = File(root)
            val state: String
            val readiness: String
            // On API 24 to 29, StorageManager supplies the volume. When it finds none, the label
            // is unknown and the state comes from Environment.
            if (Build.VERSION.SDK_INT >= 24) {
                val vol = sm.getStorageVolume(rootFile)
                state = when {
                    vol?.isPrimary == true -> "primary"
                    vol?.isRemovable == true -> "removable"
                    else -> "unknown"
                }
                readiness = vol?.state ?: Environment.getExternalStorageState(rootFile)
            } else {
                // Below API 24, a root is primary only when it equals the normalized primary
                // external storage directory.
                val primaryRoot = normalize(Environment.getExternalStorageDirectory().absolutePath)
                val isRemovable = Environment.isExternalStorageRemovable(rootFile)
                state = when {
                    root == primaryRoot -> "primary"
                    isRemovable -> "removable"
                    else -> "unknown"
                }
                readiness = Environment.getExternalStorageState(rootFile)
            }
            result.add(VolumeInfo(root, state, readiness))
        }
        return result
    }

    /**
     * Read-only mounts count as mounted, and any exception during the state lookup gives false.
     */
    override fun isMounted(root: String): Boolean = try {
        val state = Environment.getExternalStorageState(File(root))
        state == "mounted" || state == "mounted_ro"
    } catch (e: Exception) {
        false
    }

    fun refreshVolumes(): List<VolumeInfo> {
        val volumes = try {
            queryStorageVolumes()
        } catch (e: Exception) {
            emptyList()
        }
        for (vol in volumes) {
            volumesByPath[vol.rootPath] = vol
        }
        return volumes
    }

    /**
     * Returns the deepest cached root strictly above path. With cached roots /storage and
     * /storage/emulated/0, the path /storage/emulated/0/Movies/a.mp4 gives /storage/emulated/0. A
     * root itself, or an empty cache, gives null.
     */
    override fun longestMatchingRoot(path: String): String? =
        volumesByPath.keys
            .filter { root -> path.length > root.length && path.startsWith(root) && path[root.length] == '/' }
            .maxByOrNull { root -> root.length }

    /**
     * Every call re-queries the system through refreshVolumes and keeps only volumes whose
     * volumeType is mounted or mounted_ro.
     */
    fun mountedRoots(): HashSet<String> =
        refreshVolumes()
            .filter { it.volumeType == "mounted" || it.volumeType == "mounted_ro" }
            .mapTo(HashSet()) { it.rootPath }

    /** The absolute form of a path: no duplicate or trailing slashes. */
    override fun normalize(path: String): String = File(path).absolutePath

    /** Whether a normalized path is a mounted volume's root or lies under one. */
    override fun matches(normalized: String): Boolean =
        mountedRoots().any { root -> normalized == root || (normalized.startsWith(root) && normalized[root.length] == '/') }
}
