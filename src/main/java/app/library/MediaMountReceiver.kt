package app.library

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MediaMountReceiver(
    private val storage: StorageVolumeRegistry,
    private val mountedListener: Consumer<String?>,
    private val unmountedListener: Consumer<String?>,
    private val ejectedListener: Consumer<String?>,
    private val mountWatcher: PlaybackErrorHandler,
    private val unmountWatcher: PlaybackErrorHandler,
    private val errorHandler: ErrorReporter2
) : BroadcastReceiver() {
    /**
     * Both are fetched once, when the receiver is constructed, and reused for every broadcast.
     */
    private val removalPolicy = MediaLibraryService.getShared()
    private val dispatcher = LibraryCallbacks.getVolumeEvent()

    companion object {
        private val mountStates = mapOf(
            Intent.ACTION_MEDIA_MOUNTED to "mounted",
            Intent.ACTION_MEDIA_UNMOUNTED to "unmounted",
            Intent.ACTION_MEDIA_EJECT to "ejected",
            Intent.ACTION_MEDIA_BAD_REMOVAL to "bad_removal",
            Intent.ACTION_MEDIA_REMOVED to "removed"
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val rootPath = intent.data?.path
        // Wrapped in a lambda so the disabled check and the Throwable catch below cover all of the
        // work.
        val task: () -> Unit = {
            val mountState = mountStates[action] ?: "unknown"
            if (rootPath != null && rootPath.isNotEmpty()) {
                val normalized = AdsFlags.normalize(rootPath)
                dispatcher.dispatch(normalized, mountState)
                // BAD_REMOVAL and REMOVED are only dispatched; they change no removal flag and
                // notify no listener.
                when (action) {
                    Intent.ACTION_MEDIA_MOUNTED -> {
                        // The new root and every volume listed now are un-flagged, so roots marked
                        // removed earlier become usable again.
                        removalPolicy.clearRemovalFlag(normalized)
                        val state = storage.queryStorageVolumes()
                        for (volume in state) {
                            removalPolicy.clearRemovalFlag(volume.rootPath)
                        }
                        mountedListener.accept(normalized)
                        mountWatcher.invoke(normalized)
                    }
                    Intent.ACTION_MEDIA_UNMOUNTED -> {
                        removalPolicy.markRemoved(normalized)
                        unmountedListener.accept(normalized)
                        unmountWatcher.invoke(normalized)
                    }
                    // Eject marks the root removed like unmount does, but runs no watcher.
                    Intent.ACTION_MEDIA_EJECT -> {
                        removalPolicy.markRemoved(normalized)
                        ejectedListener.accept(normalized)
                    }
                }
            } else {
                // Broadcasts with no path are still dispatched, with a null root.
                dispatcher.dispatch(null, mountState)
            }
        }
        // Broadcasts are ignored once the error handler has been switched off
        if (!errorHandler.disabled.get()) {
            try {
                task()
            } catch (e: Throwable) {
                errorHandler.report(e)
            }
        }
    }
}
