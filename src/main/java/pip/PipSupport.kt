package pip

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process

/** Picture-in-picture limits and the user's PiP permission for this app. */
object PipSupport {
    /** The widest and the tallest aspect ratios the platform accepts (2.39:1 and 1:2.39). */
    @JvmField val MAX_RATIO = Pair(239, 100)
    @JvmField val MIN_RATIO = Pair(100, 239)

    /** Used while the video's size is unknown. */
    @JvmField val DEFAULT_RATIO = Pair(16, 9)

    /** Whether the user allows this app to use picture-in-picture (Settings > Special app access). */
    @JvmStatic
    fun hasPipPermission(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT < 26) return false
        val appOps = activity.getSystemService(AppOpsManager::class.java) ?: return true
        @Suppress("DEPRECATION")
        val mode = if (Build.VERSION.SDK_INT >= 29) {
            appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), activity.packageName)
        } else {
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), activity.packageName)
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /** Opens this app's picture-in-picture setting so the user can allow it. */
    @JvmStatic
    fun requestPipPermission(activity: Activity) {
        val intent = Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS", Uri.fromParts("package", activity.packageName, null))
        runCatching { activity.startActivity(intent) }
    }
}
