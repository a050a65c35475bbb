package android.support.v4.media.session

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.storage.TinyDB
import permissions.PermissionResultCallbacks

/**
 * Holds the app's preference store and its runtime-permission helpers.
 */
object PrefsHolder {

    /** The store; set through [tinyDB] by VideoApplication.onCreate. */
    lateinit var store: TinyDB

    var tinyDB: TinyDB
        get() = store
        set(value) {
            store = value
        }

    /** False until VideoApplication.onCreate has set the store. */
    val isInitialized: Boolean
        get() = ::store.isInitialized

    /** The chosen theme: the value of R.string.pref_theme_light, pref_theme_blue, or "system". */
    @JvmStatic
    fun theme(): String = tinyDB.preferences.getString("pref_theme", "system") ?: "system"

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Requests [perms] under [requestCode]. When all are held already the result is delivered at
     * once; when the system asks for a rationale, [rationale] is shown first.
     */
    @JvmStatic
    fun requestPermissions(activity: Activity, rationale: String, requestCode: Int, vararg perms: String) {
        if (perms.all { hasPermission(activity, it) }) {
            dispatchPermissionResult(requestCode, arrayOf(*perms), IntArray(perms.size) { PackageManager.PERMISSION_GRANTED }, activity)
            return
        }
        if (perms.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    ActivityCompat.requestPermissions(activity, perms, requestCode)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    dispatchPermissionResult(requestCode, arrayOf(*perms), IntArray(perms.size) { PackageManager.PERMISSION_DENIED }, activity)
                }
                .setCancelable(false)
                .show()
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode)
        }
    }

    /** Hands the granted and the denied permissions of a request result to [receiver]. */
    @JvmStatic
    fun dispatchPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, receiver: Any) {
        val granted = ArrayList<String?>()
        val denied = ArrayList<String?>()
        for (i in permissions.indices) {
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i])
            } else {
                denied.add(permissions[i])
            }
        }
        if (receiver is PermissionResultCallbacks) {
            if (granted.isNotEmpty()) receiver.onPermissionsGranted(granted, requestCode)
            if (denied.isNotEmpty()) receiver.onPermissionsDenied(requestCode, denied)
        }
    }
}

/** The same store as [PrefsHolder.tinyDB]. */
val tinyDB: TinyDB
    get() = PrefsHolder.tinyDB
