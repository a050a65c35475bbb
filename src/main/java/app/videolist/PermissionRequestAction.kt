/*
 * A no-argument callable that picks its action by `type`: type 0 asks
 * `PrefsHolder.requestPermissions` for notification permission, with a rationale string and
 * request code 1125, and any other type hands the activity to `ActivityActions.perform`.
 */
package app.videolist

import android.Manifest
import android.os.Build
import actions.ActivityActions
import com.lantarix.pivideoplayer.R

class PermissionRequestAction(
    val fragment: SettingsFragment,
    val type: Int
) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 -> fragment.activity?.let {
                // `POST_NOTIFICATIONS` exists only from API 33 (TIRAMISU), so on older versions
                // type 0 does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    android.support.v4.media.session.PrefsHolder.requestPermissions(
                        it, it.getString(R.string.setting_permission),
                        1125,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                }
            }
            else -> fragment.activity?.let { ActivityActions.perform(it) }
        }
    }
}
