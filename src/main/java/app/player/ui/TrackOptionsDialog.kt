/*
 * Shows the player's queue in a list dialog and passes a tap back to the player. The dialog gives
 * itself to PlaylistAdapter as the listener, so a row tap arrives in onPlaylistItemClicked, which
 * seeks and closes the dialog.
 */
package app.player.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.tracks.VideoMetaData
import app.playlist.PlaylistAdapter
import com.lantarix.library.R
import com.lantarix.library.ui.PiVideoPlayerView
import listeners.PlaylistItemListener

/** The now-playing list: the player's queue with [current] marked; a tap plays that video. */
class TrackOptionsDialog(
    context: Context,
    val videoList: ArrayList<VideoMetaData>,
    val current: VideoMetaData,
    val playerView: PiVideoPlayerView,
) : Dialog(context), PlaylistItemListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.playlist_dialog)
        window?.setBackgroundDrawableResource(R.drawable.dialog_background)
        val list = findViewById<RecyclerView>(R.id.playlist_recycler)!!
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = PlaylistAdapter(context, videoList, current, this)
        // indexOfFirst gives -1 when no entry has the current videoId, and coerceAtLeast turns
        // that into 0, so the list then opens at its top.
        list.scrollToPosition(videoList.indexOfFirst { it.videoId == current.videoId }.coerceAtLeast(0))
    }

    override fun onStart() {
        super.onStart()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        // The width is the screen width less a third: a screen 1080 px wide gives 1080 - 360 =
        // 720.
        window?.setLayout(point.x - point.x / 3, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onPlaylistItemClicked(position: Int) {
        // The row position is used as the player's item position, so this holds only while
        // videoList is in the player's queue order.
        playerView.videoPlayer.seekTo(position, 0L)
        dismiss()
    }
}
