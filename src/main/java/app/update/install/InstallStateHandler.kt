/*
 * Listens for Play install state changes. For terminal statuses, and only when UpdateNudgeManager
 * allows it, it refetches the update info and passes it to the manager.
 */
package app.update.install

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.lantarix.pivideoplayer.update.UpdateNudgeManager

class InstallStateHandler(

    private val manager: UpdateNudgeManager,
) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        if (UpdateNudgeManager.shouldHandleInstallState()) when (val status = state.installStatus()) {
            // Failed, canceled or downloaded: confirm the current update state.
            5, 6, 11 -> {
                val task = manager.appUpdateManager.appUpdateInfo
                // The status and error code are read from state now, before the asynchronous
                // appUpdateInfo task completes; a failed fetch is only logged by
                // UpdateInstallListener.
                val errorCode = state.installErrorCode()
                task.addOnSuccessListener { info ->
                    manager.onInstallConfirmed(
                        info,
                        status,
                        errorCode
                    )
                }
                    .addOnFailureListener(UpdateInstallListener(manager))
            }
        }
    }
}
