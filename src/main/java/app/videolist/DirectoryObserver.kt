/*
 * Reacts to LiveData updates for DirectoryListFragment, where kind is fixed per source in
 * onCreateView. Kind 0 takes a folder list and switches between the list, the partial-access empty
 * state and the plain message. Kind 1 takes a Boolean that shows or hides the progress bar. Kind 2
 * expands folders into video records and starts playback. Any other kind takes URIs and opens a
 * share chooser unless partial access is on.
 */
package app.videolist

import android.content.Intent
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import app.media4.PlaybackLauncher
import app.media4.StoragePermissionHelper
import android.net.Uri
import app.media4.VideoUtils
import app.records.toVideoRecord
import app.model.FolderCacheEntry

class DirectoryObserver(val fragment: DirectoryListFragment, val kind: Int) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        when (kind) {
            0 -> {
                val directories = t as List<FolderCacheEntry>?
                fragment.hideProgress()
                // null is submitted as an empty list, and a new ArrayList instance is handed over
                // each time.
                fragment.adapter.submitList(ArrayList(directories ?: ArrayList()))

                if (directories != null && directories.isNotEmpty()) {
                    fragment.viewBinding?.message?.isVisible = false
                    fragment.viewBinding?.controls?.container?.isVisible = false
                    fragment.viewBinding?.recyclerView?.isVisible = true
                    // This re-checks the partial-access strip, which also runs the impression
                    // check.
                    fragment.updateEmptyState()
                } else {
                    fragment.viewBinding?.recyclerView?.isVisible = false

                    // A detached fragment counts as having no partial access.
                    val hasPartial = fragment.context?.let { StoragePermissionHelper.hasPartialAccess(it) } ?: false

                    fragment.viewBinding?.apply {
                        // The strip is hidden whenever no folders load; partial access then shows
                        // the controls empty state, and otherwise the plain message appears.
                        fragment.emptyView?.isVisible = false
                        if (hasPartial) {
                            controls.apply {
                                title.text = VideoUtils.buildBoldTitleText(fragment.requireContext())
                                body.text = VideoUtils.buildBoldText(fragment.requireContext())
                                container.isVisible = true
                            }
                        } else {
                            controls.container.isVisible = false
                            message.isVisible = true
                        }
                    }
                    fragment.trackFolderImpression()
                }
            }
            1 -> {
                val isLoading = t as Boolean?
                if (isLoading!!) {
                    fragment.viewBinding?.progressBar?.isVisible = true
                } else {
                    fragment.hideProgress()
                }
            }
            2 -> {
                val videoTrackInfoList = t as ArrayList<FolderCacheEntry>
                // Each folder's videos are flattened in folder order and converted with
                // toVideoRecord before playback starts.
                PlaybackLauncher.startPlayback(fragment.mActivity, ArrayList(videoTrackInfoList.flatMap { it.videos }.map { it.toVideoRecord() }))
            }
            else -> {
                val directoryListOfSpecificDirectory = t as ArrayList<Uri>
                if (DirectoryListFragment.isPartialMediaAccessGranted()) {
                    fragment.showError()
                } else {
                    // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the shared content
                    // URIs.
                    fragment.startActivity(Intent.createChooser(Intent().setAction(Intent.ACTION_SEND_MULTIPLE).setType("video/*").setFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION).putParcelableArrayListExtra(Intent.EXTRA_STREAM, directoryListOfSpecificDirectory), "Share Video"))
                }
            }
        }
    }
}
