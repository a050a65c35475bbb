/*
 * Dialog button listener for SearchActivity that deletes the given media items through
 * DeleteHelper, whichever button was pressed. Both kinds do the same, and no progress bar is
 * shown.
 */
package app.listeners

import android.content.DialogInterface
import app.drag.DeleteHelper
import app.model.MediaItem
import com.lantarix.pivideoplayer.ui.activity.SearchActivity

class VideoTrackDialogClickListener(val activity: SearchActivity, val trackList: ArrayList<MediaItem>, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int){
        when (kind) {
            0 -> { DeleteHelper( activity).deleteVideos( trackList, activity) }
            else -> { DeleteHelper( activity).deleteVideos( trackList, activity) }
        }
    }
}
