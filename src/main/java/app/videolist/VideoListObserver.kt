/*
 * One Observer type serves four LiveData feeds of VideoListFragment, picked by kind: 0 is a
 * loading flag, 1 a refreshed video set, 2 the loaded list, and any other kind a share selection.
 * Values arrive as Any? and are cast per kind, so a value of the wrong type throws
 * ClassCastException. Kind 1 takes its list from VideoFileRemover.database and hands it to
 * sortVideos. Kind 2 swaps between the list views and the empty state. The fragment's
 * hasPendingUpdate flag is cleared by kind 2 once the adapter commits a list.
 */
package app.videolist

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.binding.ControlsBinding
import app.media4.StoragePermissionHelper
import app.media4.VideoUtils
import app.video.data.VideoFileRemover

class VideoListObserver(
    val owner: VideoListFragment,
    val kind: Int,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            // Loading state: show the progress bar, or hide it once loading is over.
            0 -> if (value as Boolean) {
                (owner.binding?.progressBar as ProgressBar?)?.visibility = View.VISIBLE
            } else {
                owner.hideProgress()
            }
            // Refreshed video set: update the count and re-sort.
            1 -> {
                // The cast only checks that the value is a List; its contents are not used.
                value as List<*>
                // With no database the list is empty and the title reads "0 Videos".
                val videos = VideoFileRemover.database?.videos ?: emptyList()
                (owner.binding?.titleText as TextView?)?.text = "${videos.size} Videos"
                // toMutableList makes a new list, so sorting does not touch the database's own
                // list.
                owner.videoList = videos.toMutableList()
                owner.sortVideos()
            }
            // Loaded videos: show the list or the empty state.
            2 -> {
                // The element type is not checked at runtime; only the List cast is.
                owner.videoList = value as List<Nothing>
                owner.hideProgress()
                if (owner.videoList.isEmpty()) {
                    // The adapter is cleared too, so rows from an earlier list do not stay behind
                    // the hidden RecyclerView.
                    owner.adapter.submitList(emptyList())
                    (owner.binding?.recyclerView as RecyclerView?)?.visibility = View.GONE
                    (owner.binding?.sortButton as ImageView?)?.visibility = View.GONE
                    (owner.binding?.titleText as TextView?)?.visibility = View.GONE

                    // Show the partial-access card or the plain empty text.
                    val hasPartialAccess = owner.context
                        ?.let(StoragePermissionHelper::hasPartialAccess) ?: false

                    // With no binding, only the screen tracking below runs.
                    owner.binding?.let {
                        val partialAccessBinding = it.emptyState
                        val partialAccessContainer = partialAccessBinding.root as LinearLayout
                        // emptyStateView is hidden in both cases; either the partial-access card
                        // or listOptionsText stands in its place.
                        owner.emptyStateView?.visibility = View.GONE
                        if (hasPartialAccess) {
                            val headline = partialAccessBinding.title
                            // hasPartialAccess is true only when context was non-null just above,
                            // so requireContext does not throw here.
                            headline.text = VideoUtils.buildBoldTitleText(owner.requireContext())
                            val body = partialAccessBinding.body as TextView
                            body.text = VideoUtils.buildBoldText(owner.requireContext())
                            partialAccessContainer.visibility = View.VISIBLE
                        } else {
                            partialAccessContainer.visibility = View.GONE
                            // This text is hidden again by the non-empty branch, so it only shows
                            // while the list is empty.
                            it.listOptionsText.visibility = View.VISIBLE
                        }
                    }
                    // Screen tracking fires only on the empty path.
                    owner.trackScreen()
                } else {
                    owner.binding?.let {
                        it.listOptionsText.visibility = View.GONE
                        val partialAccessBinding = it.emptyState
                        (partialAccessBinding.root as LinearLayout).visibility = View.GONE
                    }
                    (owner.binding?.recyclerView as RecyclerView?)?.visibility = View.VISIBLE
                    (owner.binding?.sortButton as ImageView?)?.visibility = View.VISIBLE
                    (owner.binding?.titleText as TextView?)?.visibility = View.VISIBLE
                    owner.updateEmptyState()
                    // The callback runs after the diff is committed, so scrolling lands on the new
                    // first item, not the old one.
                    owner.adapter.submitList(owner.videoList) {
                        // A re-sort asked for by a preference change shows the list from its top,
                        // once the new order is in.
                        if (owner.hasPendingUpdate) {
                            // The flag is cleared before scrolling, so a later list that was not
                            // asked for by a preference change keeps its position.
                            owner.hasPendingUpdate = false
                            (owner.binding?.recyclerView as RecyclerView?)?.scrollToPosition(0)
                        }
                    }
                }
            }
            // Share the selected videos through the system chooser.
            else -> {
                val selection = value as ArrayList<*>
                // The restriction is checked at share time, not when the selection was made.
                if (VideoListFragment.isShareRestricted()) {
                    owner.showShareError()
                } else {
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URIs
                    // passed in EXTRA_STREAM.
                    val intent = Intent()
                        .setAction(Intent.ACTION_SEND_MULTIPLE)
                        .setType("video/*")
                        .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .putExtra(Intent.EXTRA_STREAM, selection)
                    // Wrapping in a chooser makes the system list the matching apps under the
                    // "Share Video" title.
                    val shareIntent = Intent.createChooser(intent, "Share Video")
                    owner.startActivity(shareIntent)
                }
            }
        }
    }
}
