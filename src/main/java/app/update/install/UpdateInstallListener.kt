/*
 * Handles the result of the in-app update activity and any failure to fetch update info. Each
 * result clears flowActive and marks the result as handled. On acceptance it starts listening,
 * stores a version marker and shows a toast, while a cancel or any other code dismisses the nudge.
 * Every branch tracks an event with the flow's version params.
 */
package app.update.install

import android.app.Activity
import android.support.v4.media.session.tinyDB
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.google.android.gms.tasks.OnFailureListener
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.update.UpdateNudgeManager

import pi.logger.LogHelper

class UpdateInstallListener(
    private val manager: UpdateNudgeManager,
) : ActivityResultCallback<ActivityResult>, OnFailureListener {
    override fun onActivityResult(
        result: ActivityResult,
    ) {
        // These two flags are set before the branch, so every result code, including unknown ones,
        // ends the active flow.
        UpdateFlowState.flowActive = false
        UpdateFlowState.resultHandled = true
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                UpdateFlowState.acceptedFlag = true
                manager.startListening()
                val flowVersionCode = manager.currentFlowVersionCode()
                manager.acceptedFlowVersionCode = flowVersionCode
                // A version code of 0 or less skips the stored marker, but the accepted event is
                // still tracked.
                if (flowVersionCode > 0) {
                    val currentTimeMillis = System.currentTimeMillis()
                    // Passes the current time, both key names and the version code to
                    // tinyDB.write.
                    tinyDB.write(
                        currentTimeMillis,
                        "update_nudge_flow_version_code",
                        "update_nudge_marker_written_at",
                        flowVersionCode
                    )
                }
                UpdateNudgeManager.trackEvent("accepted", UpdateNudgeManager.buildVersionParams(flowVersionCode))
                Toast.makeText(manager.activity, R.string.update_downloading, Toast.LENGTH_SHORT)
                    .show()
                return
            }
            Activity.RESULT_CANCELED -> {
                val flowVersionCode = manager.currentFlowVersionCode()
                manager.dismissNudge()
                UpdateNudgeManager.trackEvent("dismissed", UpdateNudgeManager.buildVersionParams(flowVersionCode))
                return
            }
            // The in-app update flow reported a failure.
            1 -> {
                val flowVersionCode = manager.currentFlowVersionCode()
                manager.dismissNudge()
                UpdateNudgeManager.trackEvent(
                    "failed", UpdateNudgeManager.buildVersionParams(flowVersionCode) + (
                        "reason" to "play_update_failed"
                    )
                )
                return
            }
            else -> {
                val flowVersionCode = manager.currentFlowVersionCode()
                manager.dismissNudge()
                UpdateNudgeManager.trackEvent(
                    "failed", UpdateNudgeManager.buildVersionParams(flowVersionCode) + (
                        "reason" to "play_flow_result_" + result.resultCode
                    )
                )
                return
            }
        }
    }

    /**
     * This only logs, and the manager is not told, so no onInstallConfirmed call follows a failed
     * fetch.
     */
    override fun onFailure(exception: Exception) {
        LogHelper.log(manager.logTag, "install state confirmation failed: $exception")
    }
}
