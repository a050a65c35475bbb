package app.videolist

import android.content.Intent
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import app.media4.PlaybackLauncher
import app.media4.StoragePermissionHelper
import app.media4.buildBoldText
import app.media4.buildBoldTitleText
import app.model.FolderCacheEntry as TrackInfo

/**
 * Each instance handles one LiveData stream. `kind` picks both the branch and the payload type, so
 * pairing it with the wrong stream fails at the cast.
 */
class DirectoryObserver(val fragment: DirectoryListFragment, val kind: Int) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        when (kind) {
            0 -> {
                // A null list is shown as empty. The adapter gets its own copy rather than the
                // observed list.
                val directories = t as List<TrackInfo>?
                fragment.hideProgress()
                fragment.adapter.e(ArrayList(directories ?: ArrayList()))

                if (directories != null && directories.isNotEmpty()) {
                    fragment.viewBinding?.message?.isVisible = false
                    fragment.viewBinding?.controls?.container?.isVisible = false
                    fragment.viewBinding?.recyclerView?.isVisible = true
                    fragment.updateEmptyState()
                } else {
                    fragment.viewBinding?.recyclerView?.isVisible = false

                    // Without a context, access counts as not partial.
                    val hasPartial = fragment.o()?.let { StoragePermissionHelper.hasPartialAccess(it) } ?: false

                    fragment.viewBinding?.apply {
                        // The access strip stays hidden here so it never shows together with the
                        // empty-state panel or the message.
                        fragment.emptyView?.isVisible = false
                        if (hasPartial) {
                            controls.apply {
                                title.text = fragment.U().buildBoldTitleText()
                                body.text = fragment.U().buildBoldText()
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
                val videoTrackInfoList = t as ArrayList<TrackInfo>
                PlaybackLauncher.startPlayback(fragment.mActivity, videoTrackInfoList)
            }
            else -> {
                val directoryListOfSpecificDirectory = t as ArrayList<TrackInfo>
                // With partial access on Android 14 or later, an error toast takes the place of
                // the share chooser.
                if (DirectoryListFragment.isPartialMediaAccessGranted()) {
                    fragment.showError()
                } else {
                    // The read-URI flag lets the chosen app open the shared videos.
                    fragment.a0(Intent.createChooser(Intent().setAction(Intent.ACTION_SEND_MULTIPLE).setType("video/*").setFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(Intent.EXTRA_STREAM, directoryListOfSpecificDirectory), "Share Video"))
                }
            }
        }
    }
}
