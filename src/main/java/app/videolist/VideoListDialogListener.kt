/*
 * Handles the confirm button of a delete dialog for VideoListFragment. Neither kind nor the
 * pressed button index i changes the outcome: every branch shows the progress bar and has
 * DeleteHelper delete the given items, passing the fragment as the second argument.
 */
package app.videolist

import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import app.drag.DeleteHelper
import app.model.MediaItem

class VideoListDialogListener(
    val owner: VideoListFragment,
    val items: ArrayList<MediaItem>,
    val kind: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (kind) {
            0 -> {
                (owner.binding?.progressBar as ProgressBar?)?.visibility = View.VISIBLE
                owner.activity?.let { DeleteHelper(it).deleteVideos(items, owner) }
            }
            else -> {
                (owner.binding?.progressBar as ProgressBar?)?.visibility = View.VISIBLE
                owner.activity?.let { DeleteHelper(it).deleteVideos(items, owner) }
            }
        }
    }
}
