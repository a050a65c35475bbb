/*
 * Click handler for the two buttons of SettingsGuideDialog. Kind 0 opens the system details screen
 * for this app, and any other kind reports "cancel" and dismisses.
 */
package app.player.dialog

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Toast
import media.MediaAccessType
import app.media4.StoragePermissionHelper
import com.lantarix.pivideoplayer.R

class SettingsGuideClickListener(
    val owner: SettingsGuideDialog,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            // On Android 14 and newer with partial media access, only a hint toast is shown. The
            // dialog stays open and nothing is reported.
            0 -> owner.let { d ->
                if (StoragePermissionHelper.currentPermissionType == MediaAccessType.PARTIAL_ACCESS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    Toast.makeText(d.requireContext(), R.string.open_settings_manually_hint, Toast.LENGTH_SHORT).show()
                } else {
                    // Settings open only if this is the first action reported for the dialog,
                    // while the dismiss below runs either way.
                    if (d.reportAction("open_click")) {
                        val ctx = d.requireContext()
                        // The package URI built from this app's package name points the settings
                        // screen at this app's details page.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ctx.packageName, null))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        ctx.startActivity(intent)
                    }
                    d.dismiss()
                }
            }
            else -> owner.let { d ->
                d.reportAction("cancel")
                d.dismiss()
            }
        }
    }
}
