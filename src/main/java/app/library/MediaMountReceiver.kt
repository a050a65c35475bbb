package app.library

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.playback.PlaybackTimer
import app.report.ErrorReporter

/**
 * VideoApplication hands it the library coordinator's removal flag (markRemoved, clearRemovalFlag), its count of the
 * listed videos under a root, and the storage access check.
 */
class MediaMountReceiver(
    private val storage: StorageVolumeRegistry,
    private val markRemoved: (String) -> Boolean,
    private val clearRemovalFlag: (String) -> Unit,
    private val countListedUnder: (String) -> Int?,
    private val mountWatcher: (String) -> Unit,
    private val isAccessGranted: () -> Boolean,
    val latch: ErrorReporter
) : BroadcastReceiver() {
    /**
     * Fetched once, when the receiver is constructed, and reused for every broadcast.
     */
    private val dispatcher = LibraryCallbacks.LOG_VOLUME_EVENT

    companion object {
        val ACTIONS = mapOf(
            Intent.ACTION_MEDIA_MOUNTED to "mounted",
            Intent.ACTION_MEDIA_UNMOUNTED to "unmounted",
            Intent.ACTION_MEDIA_EJECT to "ejected",
            Intent.ACTION_MEDIA_BAD_REMOVAL to "bad_removal",
            Intent.ACTION_MEDIA_REMOVED to "removed"
        )
    }

    /**
     * Logs the broadcast and reports it as a storage_volume_event, with the root's volume type among the volumes
     * listed now and whether the player was playing.
     */
    private fun dispatch(root: String?, mountState: String, volumes: List<VolumeInfo>) {
        val type = volumes.find { it.rootPath == root }?.volumeId ?: "unknown"
        dispatcher(VolumeEvent(root, mountState, type, PlaybackTimer.isRunning, root?.let(countListedUnder)))
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val rootPath = intent.data?.path
        // Wrapped in a lambda so the disabled check and the Throwable catch below cover all of the
        // work.
        val task: () -> Unit = {
            val mountState = ACTIONS[action] ?: "unknown"
            if (rootPath != null && rootPath.isNotEmpty()) {
                val normalized = storage.normalize(rootPath)
                val state = storage.queryStorageVolumes()
                dispatch(normalized, mountState, state)
                // BAD_REMOVAL and REMOVED are only dispatched; they change no removal flag and
                // notify no listener. Nothing changes while storage access is not granted.
                when (action.takeIf { isAccessGranted() }) {
                    Intent.ACTION_MEDIA_MOUNTED -> {
                        // The new root and every volume listed now are un-flagged, so roots marked
                        // removed earlier become usable again.
                        clearRemovalFlag(normalized)
                        for (volume in state) {
                            clearRemovalFlag(volume.rootPath)
                        }
                        mountWatcher.invoke(normalized)
                    }
                    Intent.ACTION_MEDIA_UNMOUNTED -> {
                        markRemoved(normalized)
                    }
                    // Eject marks the root removed like unmount does, but runs no watcher.
                    Intent.ACTION_MEDIA_EJECT -> {
                        markRemoved(normalized)
                    }
                }
            } else {
                // Broadcasts with no path are still dispatched, with a null root.
                dispatch(null, mountState, emptyList())
            }
        }
        // Broadcasts are ignored once the error handler has been switched off
        if (!latch.tripped.get()) {
            try {
                task()
            } catch (e: Throwable) {
                latch.trip(e)
            }
        }
    }
}
