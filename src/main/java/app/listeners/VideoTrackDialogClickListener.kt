package app.listeners

import android.content.DialogInterface
import app.drag.DeleteHelper
import app.model.MediaItem
import com.lantarix.pivideoplayer.ui.activity.SearchActivity

/**
 * Both kinds run the same deletion of trackList; which dialog button was clicked is ignored.
 */
class VideoTrackDialogClickListener(val activity: SearchActivity, val trackList: ArrayList<MediaItem>, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int){
        when (kind) {
            0 -> { val __m = activity; DeleteHelper( __m).deleteVideos( trackList, __m) }
            else -> { val __m = activity; DeleteHelper( __m).deleteVideos( trackList, __m) }
        }
    }
}
