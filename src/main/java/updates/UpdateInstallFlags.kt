package updates

/**
 * Which update flow HomeActivity started, and the home-screen steps put off until the update
 * dialog is answered. A fresh launch of HomeActivity clears them.
 */
object UpdateInstallFlags {
    @JvmField
    var initiateUpdateWithFlexible = false

    @JvmField
    var initiateUpdateWithImmediate = false

    @JvmField
    var playerCSEPermissionsHelperPendingAfterUpdateAccept = false

    @JvmField
    var libraryPermissionsHelperPendingAfterUpdateAccept = false

    @JvmField
    var welcomeNudgePendingAfterUpdateAccept = false

    @JvmField
    val pendingActions: MutableList<() -> Unit> = ArrayList()
}
