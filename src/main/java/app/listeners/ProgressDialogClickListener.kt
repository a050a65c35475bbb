/*
 * Dialog button listener that shows the owner's progress bar, then deletes the given media items
 * through DeleteHelper. Both kinds behave the same.
 */
package app.listeners

import android.content.DialogInterface
import android.view.View
import app.drag.DeleteHelper
import app.model.MediaItem

class ProgressDialogClickListener(val owner: BaseVideoListActivity, val trackList: ArrayList<MediaItem>, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int){
        when (kind) {
            // The bar is made visible before the deletion starts, and the which button index is
            // ignored.
            0 -> { owner.binding.progressBar.visibility = View.VISIBLE; DeleteHelper( owner).deleteVideos( trackList, owner) }
            else -> { owner.binding.progressBar.visibility = View.VISIBLE; DeleteHelper( owner).deleteVideos( trackList, owner) }
        }
    }
}
