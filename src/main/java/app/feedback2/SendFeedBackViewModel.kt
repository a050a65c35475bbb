/*
 * Backs a feedback screen. It keeps the form's FeedBackState, writes it into the SavedStateHandle
 * through notifyStateChanged, and restores it on construction. It also loads the feedback config
 * from assets into configLiveData. submitFeedback builds a mail ACTION_SEND intent off the main
 * thread, with device details, the chosen options and a zipped log folder attached through a
 * FileProvider URI, and hands it out on sendResult. Failures are logged and reported on errorEvent
 * as the codes io, security or unknown. All work runs in a scope that onCleared cancels.
 */
package app.feedback2

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import app.feedback.model.FeedBackState
import app.feedback.model.FeedbackFlowState
import app.feedback.model.FeedbackSubmitSnapshot
import app.feedback.model.PendingAction
import app.feedback.model.ScreenState
import com.raltator.sendfeedbacklibrary.R
import com.raltator.sendfeedbacklibrary.data.local.SendFeedBackObj
import json.JsonMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pi.logger.LogFileManager
import pi.logger.LogHelper
import util.AssetUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

class SendFeedBackViewModel(
    private val applicationContext: Application,
    private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(applicationContext) {

    companion object {
        private const val TAG = "SendFeedBackViewModel"
        private const val KEY_FEEDBACK_FLOW_STATE = "feedback_flow_state"
    }

    /**
     * Set before the coroutine launches, so a second call returns at once instead of building
     * another intent.
     */
    private var isSubmitting = false

    private val job = SupervisorJob()
    /**
     * This member shadows the androidx viewModelScope extension inside the class. Launches here
     * therefore use Dispatchers.Main, and the SupervisorJob keeps one failing child from
     * cancelling the others.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Shared, mutable form state; changes reach saved state only when notifyStateChanged is
     * called.
     */
    val state: FeedBackState = FeedBackState()

    val sendResult = MutableLiveData<OneShotEvent>()

    /**
     * Receives io from the config loader through postValue, and io, security or unknown from
     * submitFeedback through value on the main thread.
     */
    val errorEvent = MutableLiveData<OneShotEvent>()

    /**
     * Only a non-null config is ever posted; after a load failure it stays unset.
     */
    val configLiveData = MutableLiveData<SendFeedBackObj?>()

    /**
     * Read when the mail is built, so it must be set before submitFeedback. For example, appName
     * Foo and category title Bug give the subject Foo - Bug.
     */
    var appName: String = ""
    var supportEmail: String = ""

    init {
        LogHelper.logTag(TAG)
        // Restores the form after process recreation. valueOf throws on an unknown name, and
        // notifyStateChanged stores only .name values.
        savedStateHandle.get<FeedbackFlowState>(KEY_FEEDBACK_FLOW_STATE)?.let { saved ->
            state.screenState = ScreenState.valueOf(saved.phase)
            state.pendingAction = PendingAction.valueOf(saved.terminal)
            state.source = saved.source
            state.l1Option = saved.category
            state.l2Option = saved.suboption
            // Saved names differ from state names, for example flowOpenedEmitted maps to
            // introShown; this mapping must mirror the constructor order in notifyStateChanged.
            state.introShown = saved.flowOpenedEmitted
            state.messageShownCount = saved.messageEntryCount
            state.renderedGeneration = saved.messageEntryEmitted
            state.isL1Selected = saved.selectionLocked
            state.submitSnapshot = saved.submitSnapshot
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val assets = applicationContext.assets
                val text = AssetUtils.readAssetText(assets)
                // A null parse becomes an IOException, so it takes the same io path as a read
                // failure.
                val result = JsonMapper().parseAssetJson(
                    SendFeedBackObj::class.java,
                    text
                ) ?: throw IOException("send_feedback.json parsed to null")
                configLiveData.postValue(result)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from onCleared ends the coroutine and is not
                // reported as an io error.
                throw e
            } catch (e: Exception) {
                LogHelper.recordException(e)
                errorEvent.postValue(OneShotEvent("io"))
            }
        }
    }

    override fun onCleared() {
        job.cancel()
    }

    /**
     * Copies every state field at once, so changes made after the last call are lost on process
     * recreation; enums are stored by name to match valueOf in init.
     */
    fun notifyStateChanged() {
        savedStateHandle[KEY_FEEDBACK_FLOW_STATE] = FeedbackFlowState(
            state.screenState.name,
            state.pendingAction.name,
            state.source,
            state.l1Option,
            state.l2Option,
            state.introShown,
            state.messageShownCount,
            state.renderedGeneration,
            state.isL1Selected,
            state.submitSnapshot
        )
    }

    fun submitFeedback(snapshot: FeedbackSubmitSnapshot) {
        if (isSubmitting) return

        isSubmitting = true
        viewModelScope.launch {
            try {
                // Text building, log flush, zipping and the package query all run on IO; only the
                // finished intent returns to the main thread.
                val emailIntent = withContext(Dispatchers.IO) {
                    val mailSubject = appName + " - " + snapshot.category.title
                    val deviceInfo = LogHelper.buildDeviceInfo(applicationContext)
                    val baseMessage = applicationContext.getString(R.string.lbl_formatted_message_part_1)

                    // With baseMessage B, a suboption titled X and message M, the body is five
                    // newlines, B, the device info, then Option Type : X and Additional Message :
                    // M. Without a suboption, the Option Type line stays empty.
                    val additionalMessage = buildString {
                        append("\n\n\n\n\n" + baseMessage + "\n")
                        append(deviceInfo)
                        append("\nOption Type : ")
                        snapshot.suboption?.let { append(it.title) }
                        append("\nAdditional Message : " + snapshot.message)
                    }

                    val intent = Intent(Intent.ACTION_SEND).apply {
                        data = "mailto:".toUri()
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
                        putExtra(Intent.EXTRA_SUBJECT, mailSubject)
                        putExtra(Intent.EXTRA_TEXT, additionalMessage)
                    }

                    // Flushed before zipping so that buffered log lines end up in the archive.
                    LogFileManager.flushLogs(applicationContext, true)
                    // Zip the log folder so it can be attached to the mail.
                    val attachment = synchronized(LogFileManager.lock) {
                        // This runs under LogFileManager.lock, so code that shares the lock cannot
                        // change the folder while it is being zipped.
                        val logDir = applicationContext.filesDir.toString() + "/Pi_Logger"
                        val zipPath = "$logDir/Pi_Logs.zip"
                        LogFileManager.zipDirectory(logDir, zipPath)
                        File(zipPath)
                    }
                    // The authority must match a declared provider. Otherwise getUriForFile throws
                    // IllegalArgumentException, which ends in the unknown error.
                    val uri = FileProvider.getUriForFile(
                        applicationContext,
                        applicationContext.packageName + ".fileprovider",
                        attachment
                    )
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    // The mailto SENDTO selector narrows the handlers to mail apps, while the SEND
                    // intent still carries the attachment.
                    val selector = Intent(Intent.ACTION_SENDTO).apply { data = "mailto:".toUri() }
                    intent.setSelector(selector)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)

                    // Each app able to handle the intent gets an explicit read grant on the URI,
                    // in addition to the intent flags.
                    val resInfoList = applicationContext.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    for (item in resInfoList) {
                        val packageName = item.activityInfo.packageName
                        applicationContext.grantUriPermission(
                            packageName,
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                    intent
                }
                // Set with value because execution is back on Dispatchers.Main here.
                sendResult.value = OneShotEvent(emailIntent)
            } catch (e: Exception) {
                // Cancellation is checked first and rethrown; the other branches differ only in
                // the error code they send.
                when (e) {
                    is CancellationException -> throw e
                    is IOException -> {
                        LogHelper.recordException(e)
                        errorEvent.value = OneShotEvent("io")
                    }

                    is SecurityException -> {
                        LogHelper.recordException(e)
                        errorEvent.value = OneShotEvent("security")
                    }

                    else -> {
                        LogHelper.recordException(e)
                        errorEvent.value = OneShotEvent("unknown")
                    }
                }
            }
        }
    }
}
