/*
 * Runs a delete confirmed in a dialog, with kind deciding both the host type and the list type.
 * Kind 0 deletes folders for DirectoryListFragment and shows its progress bar first. On Android 11
 * and above it stages the folders in DeleteHelper's shared lists, registers the fragment as
 * resultCallback and deletes on the IO dispatcher. Below Android 11 it deletes on the main
 * dispatcher with the fragment passed in as callback. Kinds 1, 2 and any other value delete
 * MediaItem lists through DeleteHelper.deleteVideos for the folder, history and search dialog
 * fragments.
 */
package app.videolist

import android.content.DialogInterface
import android.os.Build
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.drag.Android11PlusDeleteHelper
import app.drag.DeleteHelper
import app.drag.DeleteHelperPreAndroid11Helper
import app.drag.deleteFolderInfos
import app.drag.deleteFolders
import app.model.MediaItem
import app.model.FolderCacheEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pi.logger.LogHelper

/**
 * host must match kind, since a mismatched pair fails the cast in onClick.
 */
class VideoActionClickListener(private val host: Fragment, private val videoTrackInfoList: ArrayList<out Any>, private val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                with(host as DirectoryListFragment) {
                    viewBinding?.progressBar?.isVisible = true

                    activity?.let { activity ->
                        DeleteHelper(activity)
                        val isAndroid11Device = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        if (isAndroid11Device) {
                            LogHelper.log(DeleteHelper.TAG, "deleteVideos() :: device is Android11OrAbove.")
                            // DeleteHelper keeps the callback and folder lists in shared state, so
                            // they are set before the deletion is launched.
                            DeleteHelper.resultCallback = this@with
                            DeleteHelper.pendingFolderList.clear()  // Ensure no stale data
                            DeleteHelper.pendingFolderList.addAll(videoTrackInfoList as ArrayList<FolderCacheEntry>) // Store videos for later
                            // remainingFolderList starts empty for this run.
                            DeleteHelper.remainingFolderList.clear()

                            val deleteHelper = Android11PlusDeleteHelper(activity)
                            // Deletion runs off the main thread; the fragment's DeleteCallback
                            // methods hide the progress bar shown above.
                            GlobalScope.launch(Dispatchers.IO) {
                                deleteFolderInfos(deleteHelper, videoTrackInfoList as ArrayList<FolderCacheEntry>)
                            }
                        } else {
                            LogHelper.log(DeleteHelper.TAG, "deleteVideos() :: device is Pre-Android11 device.")
                            val deleteHelperPreAndroid11 = DeleteHelperPreAndroid11Helper(activity)
                            // The pre-Android 11 path runs on the main dispatcher and receives the
                            // fragment directly as its callback.
                            GlobalScope.launch(Dispatchers.Main) {
                                deleteFolders(videoTrackInfoList as ArrayList<FolderCacheEntry>, this@with, deleteHelperPreAndroid11)
                            }
                        }
                    }
                }
            }
            1 -> {
                with(host as FolderVideosDialogFragment) {
                    // Each dialog fragment is passed as the callback for its own deletion.
                    DeleteHelper(requireActivity()).deleteVideos(videoTrackInfoList as List<MediaItem>, this@with)
                }
            }
            2 -> {
                with(host as HistoryVideosDialogFragment) {
                    DeleteHelper(requireActivity()).deleteVideos(videoTrackInfoList as List<MediaItem>, this@with)
                }
            }
            else -> {
                with(host as SearchDialogFragment) {
                    DeleteHelper(requireActivity()).deleteVideos(videoTrackInfoList as List<MediaItem>, this@with)
                }
            }
        }
    }
}
