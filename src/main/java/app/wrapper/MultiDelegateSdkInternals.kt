package app.wrapper

// Decompiled SDK/library internals (Measurement logging, Crashlytics settings parse, Glide transcoder
// registry, ContentInfoCompat builder, appcompat menu presenter, Compose bring-into-view queue,
// Tasks.await continuation) that R8 merged into MultiDelegate; moved here verbatim so MultiDelegate
// keeps only the app's parts. Stays excluded.
import accessibility.ApiPreOreoContent
import accessibility.CompatListener
import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ContentInfo
import androidx.compose.ui.platform.J_2
import androidx.compose.ui.platform.w_2
import app.analytics2.EventRouter
import app.analytics2.MeasurementSwitchMap
import app.animation.ResourceValue
import app.animation.ScaleListener
import app.billing.BillingCallbacks
import app.diagnostics.MultiCallbackAdapter
import app.report.CrashlyticsHelper
import app.state.SlidingPanel
import collection.MutableVector
import com.google.android.gms.internal.measurement.zzs
import com.google.android.gms.internal.measurement.zzv
import com.google.android.gms.measurement.internal.zzfr
import com.google.android.gms.measurement.internal.zzgn
import com.google.android.gms.measurement.internal.zzmp
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import contentinfo.ContentInfoBuilderApi
import contentinfo.ContentInfoBuilderCompat
import contentinfo.ContentInfoCompat
import contentinfo.ViewControllerApi30
import controls.ControlsBinding
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CancellableContinuation
import menu.MenuBuilder
import menu.MenuPresenterCallback
import org.json.JSONException
import org.json.JSONObject
import requests.RequestHolder
import settings.SettingsModel
import settings.SettingsTransformBase
import support.DefaultTasks
import transcode.TranscoderEntry
import transcode.TranscoderRegistry
import transcode.UnitTranscoder
import viewcompat.ViewContentCompat
import widget.ActionListener
import android.view.View

internal open class MultiDelegateSdkInternals : MenuPresenterCallback, ContentInfoBuilderApi,
    zzv, EventRouter, OnCompleteListener<Any?>, ActionListener, ScaleListener {

    @JvmField
    var delegate: Any? = null

    // The kind selects which delegate this instance wraps.
    constructor(kind: Int) {
        when (kind) {
            7 -> {
                // Branches on API 26; kind 7 is the only kind whose delegate depends on the
                // platform level.
                delegate = if (Build.VERSION.SDK_INT >= 26) {
                    ApiPreOreoContent(this)
                } else {
                    w_2(this)
                }
            }
            13 -> delegate = DefaultTasks.forValue(null)
            // Starts with room for 16 holders; cancelAllRequests and completeAll expect this
            // vector.
            18 -> delegate = MutableVector(arrayOfNulls<RequestHolder>(16))
            else -> delegate = ArrayList<Any?>()
        }
    }

    constructor(data: ClipData, source: Int) {
        delegate = J_2.h(data, source)
    }

    constructor(view: View) {
        // API 30 and above wraps a controller bound to the view; older levels use the compat
        // wrapper.
        if (Build.VERSION.SDK_INT >= 30) {
            val controller = ViewControllerApi30(view)
            controller.view = view
            delegate = controller
            return
        }
        delegate = ViewContentCompat(view)
    }

    override fun reportResponse(
        name: String?,
        status: Int,
        error: IOException?,
        body: ByteArray?,
        headers: Map<Any?, Any?>?
    ) {
        (delegate as zzmp).n(name, status, error, body, headers)
    }

    /**
     * Fails with a cast exception unless delegate is a ControlsBinding; otherwise always reports
     * false.
     */
    override fun isAvailable(): Boolean {
        delegate as ControlsBinding
        return false
    }

    override fun build(): ContentInfoCompat {
        return ContentInfoCompat(MultiCallbackAdapter((delegate as ContentInfo.Builder).build()))
    }

    override fun applyMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        (delegate as SlidingPanel).closeActionMenu(menu)
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoBuilderCompat.setLinkUri(delegate as ContentInfo.Builder, uri)
    }

    override fun setSource(value: Int) {
        J_2.v(delegate as ContentInfo.Builder, value)
    }

    override fun onBufferingChanged(state: Int) = Unit

    override fun combine3(start: ResourceValue, end: ResourceValue, velocity: ResourceValue): ResourceValue {
        return (delegate as ControlsBinding).combine3(start, end, velocity)
    }

    override fun onPlaybackEnded(state: Int) = Unit

    override fun evaluateAt(
        time: Long,
        start: ResourceValue,
        end: ResourceValue,
        velocity: ResourceValue
    ): ResourceValue {
        return (delegate as ControlsBinding).evaluateAt(time, start, end, velocity)
    }

    override fun onSpeedChanged(position: Int, offset: Float) = Unit

    override fun evaluateBetween(
        time: Long,
        start: ResourceValue,
        end: ResourceValue,
        velocity: ResourceValue
    ): ResourceValue {
        return (delegate as ControlsBinding).evaluateBetween(time, start, end, velocity)
    }

    fun cancelAllRequests(cause: CancellationException) {
        // Copy every continuation before cancelling any of them, so the cancel loop never reads
        // the vector while cancelling runs.
        val requests = delegate as MutableVector<*>
        val size = requests.size
        val continuations = arrayOfNulls<CancellableContinuation<*>>(size)
        for (index in 0 until size) {
            continuations[index] = (requests.content[index] as RequestHolder).continuation
        }
        for (index in 0 until size) {
            continuations[index]!!.cancel(cause)
        }
        // Cancelling must have emptied the vector; any holder still present is treated as an
        // error.
        if (!requests.isEmpty()) {
            throw IllegalStateException("uncancelled requests present")
        }
    }

    open fun findHolder(virtualViewId: Int): CompatListener? {
        return null
    }

    override fun measureDuration(start: ResourceValue, end: ResourceValue, velocity: ResourceValue): Long {
        return (delegate as ControlsBinding).measureDuration(start, end, velocity)
    }

    open fun findFallbackHolder(focus: Int): CompatListener? {
        return null
    }

    /**
     * A task exception takes priority; a cancelled task with no exception cancels the continuation
     * instead of resuming it.
     */
    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        val continuation = delegate as CancellableContinuation<Any?>
        if (exception == null) {
            if (task.isCanceled) {
                continuation.cancel(null)
                return
            }
            continuation.resumeWith(Result.success(task.result))
            return
        }
        continuation.resumeWith(Result.failure(exception))
    }

    @Synchronized
    fun findTranscoder(resourceClass: Class<*>, transcodeClass: Class<*>): TranscoderRegistry {
        // When the resource type already fits the target, no conversion is needed and the unit
        // transcoder is returned.
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            return UnitTranscoder.INSTANCE
        }
        // Entries are scanned in list order, so the first registered match wins; no match throws.
        for (entry in delegate as ArrayList<TranscoderEntry>) {
            if (entry.fromClass.isAssignableFrom(resourceClass) && transcodeClass.isAssignableFrom(entry.toClass)) {
                return entry.transcoder
            }
        }
        throw IllegalArgumentException("No transcoder registered to transcode from $resourceClass to $transcodeClass")
    }

    @Synchronized
    fun findTranscodeTargets(resourceClass: Class<*>, transcodeClass: Class<*>): ArrayList<Class<*>> {
        val targets = ArrayList<Class<*>>()
        // A directly assignable resource yields only the target class itself, skipping the
        // registry.
        if (transcodeClass.isAssignableFrom(resourceClass)) {
            targets.add(transcodeClass)
            return targets
        }
        // Collects each distinct matching output class once, in registration order; the list is
        // empty when nothing matches.
        for (entry in delegate as ArrayList<TranscoderEntry>) {
            if (entry.fromClass.isAssignableFrom(resourceClass) &&
                transcodeClass.isAssignableFrom(entry.toClass) &&
                !targets.contains(entry.toClass)
            ) {
                targets.add(entry.toClass)
            }
        }
        return targets
    }

    override fun setExtras(bundle: Bundle?) {
        ContentInfoBuilderCompat.setExtras(delegate as ContentInfo.Builder, bundle)
    }

    @Throws(JSONException::class)
    fun parseSettings(json: JSONObject): SettingsModel {
        // A missing or non-integer "settings_version" throws JSONException to the caller.
        val version = json.getInt("settings_version")
        val transform: SettingsTransformBase
        // Only version 3 gets the CrashlyticsHelper transform; every other version logs and falls
        // back to the default transform.
        if (version != 3) {
            Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version " + version +
                    ". Using default settings values.",
                null
            )
            transform = BillingCallbacks(13)
        } else {
            transform = CrashlyticsHelper()
        }
        return transform.transform(delegate as CrashlyticsHelper, json)
    }

    open fun onCommand(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    /**
     * Resumes every pending holder with Unit, then clears the vector so none is resumed twice.
     */
    fun completeAll() {
        val requests = delegate as MutableVector<*>
        for (index in 0 until requests.size) {
            (requests.content[index] as RequestHolder).continuation.resumeWith(Result.success(Unit))
        }
        requests.clear()
    }

    override fun openMenu(menu: MenuBuilder): Boolean {
        val callback = (delegate as SlidingPanel).window.callback
        // Returns true whether or not a window callback exists to notify.
        if (callback != null) {
            callback.onMenuOpened(108, menu)
        }
        return true
    }

    override fun z(level: zzs, message: String?, args: List<Any?>, isService: Boolean, isInternal: Boolean) {
        // The switch map turns the level's ordinal into a case number; unmapped levels fall to the
        // default logger.
        val levelCase = MeasurementSwitchMap.`$SwitchMap$com$google$android$gms$internal$measurement$zzs`[level.ordinal]
        val service = delegate as zzgn
        val logger: zzfr
        when (levelCase) {
            1 -> logger = service.zzj().m
            // For these two levels, service messages take one logger, non-internal messages
            // another, and internal ones a third.
            2 -> logger = if (isService) {
                service.zzj().g
            } else if (!isInternal) {
                service.zzj().h
            } else {
                service.zzj().f
            }
            3 -> logger = if (isService) {
                service.zzj().j
            } else if (!isInternal) {
                service.zzj().k
            } else {
                service.zzj().i
            }
            4 -> logger = service.zzj().n
            else -> logger = service.zzj().l
        }
        // One to three arguments are passed through; any other count, zero included, logs only the
        // message.
        when (args.size) {
            1 -> logger.a(args[0], message)
            2 -> logger.b(args[0], message, args[1])
            3 -> logger.d(message, args[0], args[1], args[2])
            else -> logger.c(message)
        }
    }
}
