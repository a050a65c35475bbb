package base

import android.support.v4.media.session.PrefsHolder
import app.media4.StoragePermissionHelper
import permissions.PermissionResultCallbacks
import utils.Screen

/**
 * A screen that needs storage access to show videos: it asks for it through
 * StoragePermissionHelper and goes on in [onPermissionGranted] once access is held.
 */
abstract class BasePermissionActivity : BaseActivity(), PermissionResultCallbacks {

    abstract val screen: Screen

    abstract fun onPermissionGranted()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PrefsHolder.dispatchPermissionResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(perms: ArrayList<String?>?, requestCode: Int) {
        if (StoragePermissionHelper.hasAnyVideoAccess(this)) onPermissionGranted()
    }

    /** Without access there is nothing this screen can show. */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String?>) {
        if (!StoragePermissionHelper.hasAnyVideoAccess(this)) finish()
    }
}
