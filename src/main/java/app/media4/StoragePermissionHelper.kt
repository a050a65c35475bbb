/*
 * Works out the app's storage access level from the granted permissions and the API level, asks
 * for or guides the user toward more access, and reports the level to analytics. getPermissionType
 * decides the level. logPermissionState records it and calls checkPermissionChange, which compares
 * it with a value kept in preferences and logs a change only when that value was stored for the
 * current installation. The in-memory cache stops repeated checks with an unchanged level from
 * touching preferences or analytics.
 */
package app.media4

import app.analytics.EventManager
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.PrefsHolder
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import base.BaseActivity
import com.lantarix.pivideoplayer.R
import app.player.dialog.SettingsGuideDialog
import app.listeners.DialogClickListener
import media.MediaAccessType
import androidx.lifecycle.MutableLiveData

object StoragePermissionHelper {

    @JvmField
    var currentPermissionType: MediaAccessType = MediaAccessType.UNKNOWN

    /**
     * Last level seen by checkPermissionChange in this process; null until the first call, so the
     * first call always reaches the preferences comparison.
     */
    private var cachedPermissionType: MediaAccessType? = null
    /** The access type HomeActivity saw at its last resume; null before the first. */
    val seenPermissionType = MutableLiveData<MediaAccessType?>(null)

    /**
     * Checks from most to least access. On Android 13+, READ_MEDIA_VIDEO means full access; on
     * 14+, the user-selected permission alone means partial access; on any version,
     * WRITE_EXTERNAL_STORAGE means full access. For example, Android 14 with only
     * READ_MEDIA_VISUAL_USER_SELECTED gives PARTIAL_ACCESS, and Android 12 with nothing granted
     * gives ACCESS_DENIED.
     */
    fun getPermissionType(context: Context): MediaAccessType {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            PrefsHolder.hasPermission(context, Manifest.permission.READ_MEDIA_VIDEO)
        ) {
            return MediaAccessType.FULL_ACCESS
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            PrefsHolder.hasPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        ) {
            return MediaAccessType.PARTIAL_ACCESS
        }

        if (PrefsHolder.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return MediaAccessType.FULL_ACCESS
        }

        return MediaAccessType.ACCESS_DENIED
    }

    fun hasPartialAccess(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                getPermissionType(context) == MediaAccessType.PARTIAL_ACCESS
    }

    /**
     * Uses the same checks as getPermissionType without ranking them: true for full or partial
     * access.
     */
    fun hasAnyVideoAccess(context: Context): Boolean {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                PrefsHolder.hasPermission(context, Manifest.permission.READ_MEDIA_VIDEO))
                ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                        PrefsHolder.hasPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED))
                ||
                PrefsHolder.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * True only when READ_MEDIA_VIDEO is the single denied entry while selected-media access still
     * stands; a second entry gives false.
     */
    fun isOnlyVideoDenied(activity: AppCompatActivity, deniedPermissions: List<String?>): Boolean {
        return deniedPermissions.size == 1 &&
                deniedPermissions.contains(Manifest.permission.READ_MEDIA_VIDEO) &&
                hasPartialAccess(activity)
    }

    /**
     * The event is logged on every call, even with an unchanged level; only checkPermissionChange
     * filters repeats.
     */
    fun logPermissionState(context: Context, source: PermissionSource) {
        currentPermissionType = getPermissionType(context)
        checkPermissionChange(context)
        val params: MutableMap<String, String> = LinkedHashMap()
        params["permission_type"] = currentPermissionType.name
        params["source"] = source.value
        EventManager.logEvent("storage_access_permission", params)
    }

    fun showFullAccessGuide(
        activity: FragmentActivity,
        sourceScreen: String,
        onPartialSelected: (permissions: Array<String>) -> Unit,
        resultKey: String?
    ) {
        // On 14+, a granted READ_MEDIA_VIDEO skips the guide, and the callback receives both media
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val permissions = arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
            if (PrefsHolder.hasPermission(activity, permissions[0])) {
                onPartialSelected(
                    arrayOf(
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                )
                return
            }
        }

        val fm = activity.supportFragmentManager
        // Skipped once state is saved, where show would throw, and while a dialog with this tag
        // exists, so repeated calls yield one dialog and one "shown" event.
        if (!fm.isStateSaved && fm.findFragmentByTag("FullAccessGuideDialog") == null) {
            SettingsGuideDialog().apply {
                arguments = Bundle().apply {
                    putString("sourceScreen", sourceScreen)
                    putString("resultKey", resultKey)
                }
            }.show(fm, "FullAccessGuideDialog")

            EventManager.trackStoragePrompt("settings_guide", "shown", sourceScreen)
        }
    }

    fun showPartialAccessPicker(activity: BaseActivity) {
        val message = VideoUtils.buildBoldTitleText(activity).toString()
        // Uses request code 100, as every branch of requestStoragePermission does.
        PrefsHolder.requestPermissions(
            activity,
            message,
            100,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            Manifest.permission.READ_MEDIA_VIDEO
        )
    }

    /**
     * Chosen by API level. On 14+, the user either goes straight to the picker or first sees a
     * non-cancelable explanation dialog. On 13, READ_MEDIA_VIDEO is requested; on older versions,
     * WRITE_EXTERNAL_STORAGE.
     */
    fun requestStoragePermission(activity: BaseActivity, showGuide: Boolean) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                if (showGuide) {
                    showPartialAccessPicker(activity)
                    return
                }
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.permission_title_dialog)
                builder.setMessage(VideoUtils.buildBoldTitleText(activity))
                    .setPositiveButton(
                        R.string.btn_title_ok,
                        DialogClickListener(activity, 3)
                    )
                    .setCancelable(false)
                val dialog = builder.create()
                dialog.show()
                val view = dialog.findViewById<TextView>(android.R.id.message) ?: return
                view.textDirection = View.TEXT_DIRECTION_LOCALE
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> PrefsHolder.requestPermissions(
                activity,
                activity.getString(R.string.ask_permission_again),
                100,
                Manifest.permission.READ_MEDIA_VIDEO
            )

            else -> PrefsHolder.requestPermissions(
                activity,
                activity.getString(R.string.ask_permission_again),
                100,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    fun checkPermissionChange(context: Context) {
        val newType = getPermissionType(context)
        if (newType == cachedPermissionType) {
            return
        }

        cachedPermissionType = newType
        EventManager.trackUserAttribute("storage_permission", newType.name)

        // Tags the stored value with this install; the time is 0 if the package lookup fails.
        val installTime: Long = try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.firstInstallTime
        } catch (_: PackageManager.NameNotFoundException) {
            0L
        }

        val lastKnownPermission = PrefsHolder.store.prefs.getString("last_known_storage_permission", "")

        val foundInstallTime = PrefsHolder.store.prefs.getLong("last_known_storage_permission_install_time", 0L)

        // The stored value only counts if it was written for the current installation
        var oldType: MediaAccessType? = null
        // After a reinstall, firstInstallTime differs from the stored time, so oldType stays null
        // and the value is seeded again without a change event.
        if (foundInstallTime == installTime) {
            for (type in MediaAccessType.values()) {
                if (type.name == lastKnownPermission) {
                    oldType = type
                    break
                }
            }
        }

        // No valid stored value together with a denied level stores nothing, so a later grant on
        // this install is seeded, not reported as a change. Known and different levels are logged
        // as from/to, then stored.
        val state: PermissionChange = when {
            oldType == newType -> PermissionChange.IGNORE
            oldType == null && newType == MediaAccessType.ACCESS_DENIED -> PermissionChange.IGNORE
            oldType == null -> PermissionChange.SEED
            else -> PermissionChange.REPORT_CHANGE
        }

        if (state == PermissionChange.IGNORE) {
            return
        }

        if (state == PermissionChange.REPORT_CHANGE && oldType != null) {
            val from = oldType.name
            val to = newType.name
            val params = mapOf("from" to from, "to" to to)
            EventManager.logEvent("storage_permission_changed", params)
        }

        val newTypeName = newType.name
        // Written for both SEED and REPORT_CHANGE, paired with this install's time so that the
        // next comparison accepts it.
        PrefsHolder.store.putString("last_known_storage_permission", newTypeName)
        PrefsHolder.store.putLong("last_known_storage_permission_install_time", installTime)
    }
}
