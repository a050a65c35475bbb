package app.callbacks

import android.Manifest
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import app.videolist.DirectoryListFragment
import app.videolist.SettingsFragment
import app.videolist.VideoListFragment
import kotlin.jvm.internal.Lambda

/**
 * One-argument callbacks of the home tabs; [kind] picks the target and what the argument is:
 *  - 3: the folders tab's selection count changed (Int) → its action mode title
 *  - 6: the media permissions the settings rescan asks for (Array<String>), through the
 *    [SettingsFragment]'s launcher; the answer comes back to PreferenceClickHandler
 *  - 7: the videos tab's selection count changed (Int) → its action mode title
 *  - 8: the media permissions to ask for (Array<String>), on [target], a [FragmentActivity]; the
 *    answer comes back to the activity under request code 100
 */
class NavigationCallback(val target: Any, val kind: Int) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            3 -> (target as DirectoryListFragment).updateActionModeTitle(p1 as Int)
            6 -> {
                @Suppress("UNCHECKED_CAST")
                (target as SettingsFragment).rescanPermissionLauncher.launch(p1 as Array<String>)
            }
            7 -> (target as VideoListFragment).updateActionModeTitle(p1 as Int)
            8 -> {
                @Suppress("UNCHECKED_CAST")
                val permissions = (p1 as Array<String>?) ?: arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
                ActivityCompat.requestPermissions(target as FragmentActivity, permissions, 100)
            }
        }
    }
}
