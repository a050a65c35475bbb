package app.player.gesture

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.media3.ui.PlayerControlView
import app.analytics.EventManager
import pi.logger.LogHelper
import app.videolist.DirectoryListFragment
import com.lantarix.library.ui.PiVideoPlayerView
import app.videolist.VideoListFragment

/** Shared click listener; [kind] selects the action and how [target] and [argument] are used. */
class PlayerClickHandler(
    val target: Any,
    val kind: Int,
    val argument: Any,
) : View.OnClickListener {

    /**
     * target and argument must match kind: 0 takes PiVideoPlayerView and PlayerControlView, 3
     * DirectoryListFragment, any other kind VideoListFragment. (Kinds 1 and 2 were ad SDK click
     * lambdas merged into this class; the app never builds them.) A mismatch fails the cast.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> PiVideoPlayerView.showSubtitleOptions(target as PiVideoPlayerView, argument as PlayerControlView)
            3 -> {
                val fragment = target as DirectoryListFragment
                // With permission the tap reloads the folders; without it the event is tracked and
                // this app's settings page is opened instead.
                if (DirectoryListFragment.isPermissionGranted()) {
                    fragment.loadFolders()
                } else {
                    EventManager.trackStoragePrompt("empty_state", "go_now_click", "folders")
                    val context = fragment.context
                    // A fragment with no context cannot start the settings page, so the failure is
                    // only logged.
                    if (context != null) {
                        // Open this app's system settings page so the user can grant the permission
                        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        val uri = Uri.fromParts("package", context.packageName, null)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.setData(uri)
                        context.startActivity(intent)
                    } else {
                        LogHelper.error(DirectoryListFragment.TAG, "Error in opening app settings, context is null")
                    }
                }
            }
            else -> {
                val fragment = target as VideoListFragment
                // Same flow as the folder case, reloading videos instead.
                if (VideoListFragment.isPermissionGranted()) {
                    fragment.loadVideos()
                } else {
                    EventManager.trackStoragePrompt("empty_state", "go_now_click", "videos")
                    val context = fragment.context
                    if (context != null) {
                        // Open this app's system settings page so the user can grant the permission
                        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        val uri = Uri.fromParts("package", context.packageName, null)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.setData(uri)
                        context.startActivity(intent)
                    } else {
                        LogHelper.error(fragment.logTag, "Error in opening app settings, context is null")
                    }
                }
            }
        }
    }
}
