package app.library

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.report.ErrorReporter
import pi.logger.LogHelper

/**
 * The library's storage volume receiver. VideoApplication hands it the coordinator's removal flag
 * (unmountedListener marks a root removed, mountedListener clears the flag) and its count of the
 * listed videos under a root, which each dispatched volume line reports.
 */
class MediaMountReceiver(
    private val storage: StorageVolumeRegistry,
    private val unmountedListener: (String) -> Boolean,
    private val mountedListener: (String) -> Unit,
    private val countListedUnder: (String) -> Int?,
    private val mountWatcher: (String) -> Unit,
    private val isAccessGranted: () -> Boolean,
    val latch: ErrorReporter
) : BroadcastReceiver() {
    companion object {
        val ACTIONS = mapOf(
            Intent.ACTION_MEDIA_MOUNTED to "mounted",
            Intent.ACTION_MEDIA_UNMOUNTED to "unmounted",
            Intent.ACTION_MEDIA_EJECT to "ejected",
            Intent.ACTION_MEDIA_BAD_REMOVAL to "bad_removal",
            Intent.ACTION_MEDIA_REMOVED to "removed"
        )
    }

    private fun dispatch(root: String?, mountState: String) =
        LogHelper.logInfo(LibraryRegistry.logTag, "volume $mountState $root videos=${root?.let(countListedUnder)}")

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val rootPath = intent.data?.path
        // Wrapped in a lambda so the disabled check and the Throwable catch below cover all of the
        // work.
        val task: () -> Unit = {
            val mountState = ACTIONS[action] ?: "unknown"
            if (rootPath != null && rootPath.isNotEmpty()) {
                val normalized = storage.normalize(rootPath)
                dispatch(normalized, mountState)
                // BAD_REMOVAL and REMOVED are only dispatched; they change no removal flag and
                // notify no listener. Nothing changes while storage access is not granted.
                if (isAccessGranted()) {
                    when (action) {
                        Intent.ACTION_MEDIA_MOUNTED -> {
                            // Every volume listed now is read again, so a root that was gone
                            // becomes known again.
                            storage.refreshVolumes()
                            mountedListener(normalized)
                            mountWatcher.invoke(normalized)
                        }
                        Intent.ACTION_MEDIA_UNMOUNTED -> {
                            unmountedListener(normalized)
                        }
                        // Eject marks the root removed like unmount does, but runs no watcher.
                        Intent.ACTION_MEDIA_EJECT -> {
                            unmountedListener(normalized)
                        }
                    }
                }
            } else {
                // Broadcasts with no path are still dispatched, with a null root.
                dispatch(null, mountState)
            }
        }
        // Broadcasts are ignored once the latch has tripped
        if (!latch.tripped.get()) {
            try {
                task()
            } catch (e: Throwable) {
                latch.trip(e)
            }
        }
    }
}
