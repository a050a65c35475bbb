package permissions

/**
 * Receives the outcome of a runtime permission request, split into granted and denied
 * permissions.
 */
interface PermissionResultCallbacks {
    fun onPermissionsGranted(perms: ArrayList<String?>?, requestCode: Int)

    fun onPermissionsDenied(requestCode: Int, perms: MutableList<String?>)
}
