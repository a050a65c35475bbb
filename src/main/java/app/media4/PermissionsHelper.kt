package app.media4

/**
 * The permission flow the library screen was in when an update was accepted in Play's dialog;
 * Home resumes it once the update flow lets go (UpdateNudgeManager's library continuation).
 */
interface PermissionsHelper {
    fun isAudioPermissionRequired(): Boolean

    fun requestFilesPermissions()
}
