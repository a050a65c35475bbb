package app.crash

// Decompiled SDK/library internals (Crashlytics, Measurement, ExoPlayer Id3Peeker, Compose
// HitPathTracker, appcompat status-guard insets) that R8 merged into SplashCallbacks; moved here
// verbatim so SplashCallbacks keeps only the app's parts. Stays excluded.
import analytics.AnalyticsEventListener
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import app.state.MainMenuHost
import app.state.SlidingPanel
import breadcrumbs.BreadcrumbRegistry
import collection.MutableVector
import com.google.android.gms.measurement.internal.zzio
import com.google.android.gms.tasks.Task
import app.tasks2.AnalyticsBridge
import app.tasks2.CrashController
import app.tasks2.ExceptionReporterTask
import crashlytics.IoUtils
import crashlytics.LogTask
import app.tasks2.TaskUtils
import app.work.CrashReportHandler
import extractor.MpegHeaders
import extractor.PeekableInput
import G1.U_2
import id3.FramePredicate
import id3.TagDecoder
import input.PointerEventData
import j1.H_2
import j1.P_2
import app.analytics2.MenuClickListener
import org.json.JSONException
import org.json.JSONObject
import p0.i_2
import app.player.ByteBuffer2
import pointer.ChildPanel
import t.k_2
import viewcompat.OnApplyWindowInsetsListener
import viewcompat.WindowInsets2
import widget.MenuItemHost
import widget.OnMenuItemListener
import widget.ViewUtils
import widget.ViewUtilsApi29
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.TimeoutException

internal class SplashCallbacksSdkInternals : OnApplyWindowInsetsListener, OnMenuItemListener,
    BreadcrumbRegistry, AnalyticsEventListener, MenuClickListener, MenuItemHost {

    @JvmField
    var target: Any? = null

    constructor(target: Any?) {
        this.target = target
    }

    /**
     * Kind 8 holds the ChildPanel vector, with room for 16 entries. Any other kind gets the
     * 10-byte scratch buffer used by readId3Tag.
     */
    constructor(kind: Int) {
        when (kind) {
            8 -> target = MutableVector(arrayOfNulls<ChildPanel>(16))
            else -> target = ByteBuffer2(10)
        }
    }
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets2): WindowInsets2 {
        val top = windowInsets.insetTop()
        val panel = target as SlidingPanel
        var newTop = windowInsets.insetTop()
        val showStatusGuard: Boolean
        val actionModeView = panel.actionModeView
        if (actionModeView != null && actionModeView.layoutParams is ViewGroup.MarginLayoutParams) {
            val layoutParams = actionModeView.layoutParams as ViewGroup.MarginLayoutParams
            var marginsChanged = true
            if (actionModeView.isShown) {
                // The two rects are created once and reused on every insets pass.
                if (panel.tempRect1 == null) {
                    panel.tempRect1 = Rect()
                    panel.tempRect2 = Rect()
                }
                val insets = panel.tempRect1!!
                val localInsets = panel.tempRect2!!
                insets.set(
                    windowInsets.insetLeft(),
                    windowInsets.insetTop(),
                    windowInsets.insetRight(),
                    windowInsets.insetBottom()
                )
                val subDecor = panel.subDecor
                if (Build.VERSION.SDK_INT >= 29) {
                    ViewUtilsApi29.computeFitSystemWindows(subDecor, insets, localInsets)
                } else {
                    // Older platforms only expose computeFitSystemWindows through reflection
                    if (!ViewUtils.sInitComputeFitSystemWindowsMethod) {
                        // The flag is set before the lookup, so a missing method is looked up only
                        // once per process.
                        ViewUtils.sInitComputeFitSystemWindowsMethod = true
                        try {
                            val declaredMethod = View::class.java.getDeclaredMethod(
                                "computeFitSystemWindows",
                                Rect::class.java,
                                Rect::class.java
                            )
                            ViewUtils.sComputeFitSystemWindowsMethod = declaredMethod
                            if (!declaredMethod.isAccessible) {
                                declaredMethod.isAccessible = true
                            }
                        } catch (e: NoSuchMethodException) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.")
                        }
                    }
                    // If reflection is unavailable, the insets stay as received, and the full
                    // window insets become the margins.
                    val computeMethod = ViewUtils.sComputeFitSystemWindowsMethod
                    if (computeMethod != null) {
                        try {
                            computeMethod.invoke(subDecor, insets, localInsets)
                        } catch (e: Exception) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e)
                        }
                    }
                }
                val newTopMargin = insets.top
                val newLeftMargin = insets.left
                val newRightMargin = insets.right
                val rootInsets = H_2.a(panel.subDecor)
                val rootLeft = rootInsets?.insetLeft() ?: 0
                val rootRight = rootInsets?.insetRight() ?: 0
                if (layoutParams.topMargin == newTopMargin && layoutParams.leftMargin == newLeftMargin
                    && layoutParams.rightMargin == newRightMargin
                ) {
                    marginsChanged = false
                } else {
                    layoutParams.topMargin = newTopMargin
                    layoutParams.leftMargin = newLeftMargin
                    layoutParams.rightMargin = newRightMargin
                    marginsChanged = true
                }
                val context = panel.context
                // The guard is created only when there is a top margin to cover. It starts GONE,
                // and its visibility is set at the end of this method.
                if (newTopMargin > 0 && panel.statusGuard == null) {
                    panel.statusGuard = View(context)
                    panel.statusGuard!!.visibility = View.GONE
                    val params = FrameLayout.LayoutParams(-1, layoutParams.topMargin, 51)
                    params.leftMargin = rootLeft
                    params.rightMargin = rootRight
                    panel.subDecor.addView(panel.statusGuard, -1, params)
                } else {
                    val existingGuard = panel.statusGuard
                    if (existingGuard != null) {
                        val guardParams = existingGuard.layoutParams as ViewGroup.MarginLayoutParams
                        val topMargin = layoutParams.topMargin
                        if (guardParams.height != topMargin || guardParams.leftMargin != rootLeft
                            || guardParams.rightMargin != rootRight
                        ) {
                            guardParams.height = topMargin
                            guardParams.leftMargin = rootLeft
                            guardParams.rightMargin = rootRight
                            existingGuard.layoutParams = guardParams
                        }
                    }
                }
                val guard = panel.statusGuard
                showStatusGuard = guard != null
                // The background is chosen only while the guard is hidden, so it is not re-picked
                // on every pass while visible.
                if (guard != null && guard.visibility != View.VISIBLE) {
                    // 0x2000: light status bar requested
                    guard.setBackgroundColor(
                        if ((guard.windowSystemUiVisibility and 0x2000) != 0)
                            context.getColor(2131099654)
                        else
                            context.getColor(2131099653)
                    )
                }
                // When the guard is shown and the action mode does not overlay, the guard takes
                // the top inset, so the top inset passed on is set to 0.
                if (!panel.overlayActionMode && showStatusGuard) {
                    newTop = 0
                }
            } else if (layoutParams.topMargin != 0) {
                layoutParams.topMargin = 0
                showStatusGuard = false
            } else {
                showStatusGuard = false
                marginsChanged = false
            }
            if (marginsChanged) {
                actionModeView.layoutParams = layoutParams
            }
        } else {
            showStatusGuard = false
        }
        val statusGuard = panel.statusGuard
        if (statusGuard != null) {
            statusGuard.visibility = if (showStatusGuard) View.VISIBLE else View.GONE
        }
        // Insets are rebuilt only when the top value changed; otherwise the original object is
        // passed through.
        return P_2.g(
            view,
            if (top != newTop) {
                windowInsets.replaceInsets(
                    windowInsets.insetLeft(),
                    newTop,
                    windowInsets.insetRight(),
                    windowInsets.insetBottom()
                )
            } else {
                windowInsets
            }
        )
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return (target as MainMenuHost).callbackWrapper.callback.onMenuItemSelected(
            0,
            item
        )
    }

    /**
     * Returns null when the file is missing or cannot be read or parsed. The stream is closed in
     * every case.
     */
    fun loadCachedSettings(): JSONObject? {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        var fileInputStream: FileInputStream? = null
        try {
            val settingsCacheFile: File = target as File
            if (settingsCacheFile.exists()) {
                fileInputStream = FileInputStream(settingsCacheFile)
                val settingsJsonString: String =
                    IoUtils.streamToString(fileInputStream)
                return JSONObject(settingsJsonString)
            }
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
            }
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
        } finally {
            IoUtils.closeOrLog(fileInputStream, "Error while closing settings cache file.")
        }
        return null
    }

    fun removeFinished(map_grid: PointerEventData?) {
        val children = target as MutableVector<ChildPanel>
        // The loop runs backwards so removeAt does not shift entries that have not been visited
        // yet.
        for (i in children.size - 1 downTo 0) {
            if ((children.content[i] as ChildPanel).pointerIds.size == 0) {
                children.removeAt(i)
            }
        }
    }

    fun handleUncaughtException(
        settingsDataSource: CrashReportHandler,
        thread: Thread,
        ex: Throwable
    ) {
        val controller = target as CrashController
        // Locking on the controller makes uncaught exceptions from several threads get handled one
        // at a time.
        synchronized(controller) {
            val msg = "Handling uncaught exception \"" + ex + "\" from thread " + thread.name
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", msg, null)
            }
            // The timestamp is taken before submitting, so it marks the crash rather than the
            // moment the task runs.
            val timestampMillis = System.currentTimeMillis()
            val backgroundWorker: Task<*> =
                controller.dataCollectionArbiter.submitTask(
                    ExceptionReporterTask(
                        controller,
                        timestampMillis,
                        ex,
                        thread,
                        settingsDataSource
                    )
                )
            // The crashing thread blocks until the report task finishes. A timeout or failure is
            // logged and not rethrown.
            try {
                TaskUtils.await(backgroundWorker)
            } catch (e1: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e2: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e2)
            }
        }
    }

    fun readId3Tag(extractorInput: PeekableInput, metadataDecoder: FramePredicate?, maxSearchBytes: Int): U_2? {
        var metadata: U_2? = null
        var totalPeekedBytes = 0
        while (true) {
            var searchedBytes = 0
            while (true) {
                // The scan keeps a 10-byte window at [offset, offset + 10) in a 20-byte buffer.
                // The first pass peeks 10 bytes, and each later pass peeks one byte into index
                // offset + 9. For example, with searchedBytes = 3 the window is 3..12 and the new
                // byte lands at 12.
                val offset = searchedBytes % 10
                val end = offset + 10
                val headerScratch = target as ByteBuffer2
                // After every 10 steps the window would run past index 19. Bytes 10..18 are moved
                // to 0..8, and the next peeked byte fills index 9, so the window again starts at
                // 0.
                if (offset == 0 && searchedBytes != 0) {
                    // The scan window wrapped: move the last nine bytes to the front
                    val bArr2 = headerScratch.data
                    System.arraycopy(bArr2, 10, bArr2, 0, 9)
                }
                val readLength = if (searchedBytes == 0) 10 else 1
                try {
                    extractorInput.peekFully(headerScratch.data, end - readLength, readLength, false)
                } catch (e: EOFException) {
                    // On EOF the peek position is set to just past the tags counted so far, and
                    // any metadata already decoded is kept.
                    extractorInput.peekPosition = 0
                    extractorInput.advancePeekPosition(totalPeekedBytes, false)
                    return metadata
                }
                headerScratch.setPosition(offset)
                headerScratch.setLimit(end)
                if (headerScratch.bytesLeft() < 3) {
                    throw IndexOutOfBoundsException(
                        "position=" + headerScratch.position + ", limit=" + headerScratch.limit
                    )
                }
                val header = headerScratch.readUnsignedInt24()
                // The stream is rewound so tagStart and the readInt below both start at the window
                // start.
                headerScratch.position -= 3
                val tagStart = headerScratch.position
                // 4801587 is the "ID3" tag marker
                if (header == 4801587) {
                    headerScratch.skipBytes(6)
                    val bodyLength = headerScratch.readSynchSafeInt()
                    // The synch-safe size excludes the 10-byte header. For example, a body of 1000
                    // gives a tagLength of 1010.
                    val tagLength = bodyLength + 10
                    // Only the first tag is decoded. Later tags are skipped by advancing the peek
                    // position, but they still count toward totalPeekedBytes.
                    if (metadata == null) {
                        val metadataId = ByteArray(tagLength)
                        System.arraycopy(headerScratch.data, tagStart, metadataId, 0, 10)
                        extractorInput.peekFully(metadataId, 10, bodyLength, false)
                        metadata = TagDecoder(metadataDecoder).decode(tagLength, metadataId)
                    } else {
                        extractorInput.advancePeekPosition(bodyLength, false)
                    }
                    totalPeekedBytes += tagLength
                    // This goes back to the outer loop, which resets searchedBytes so the next 10
                    // bytes are checked for another tag.
                    break
                }
                // A 4-byte word at the window start that parses as an MPEG frame header ends the
                // search. Otherwise the window slides one byte, for at most maxSearchBytes steps.
                if (MpegHeaders.frameSize(headerScratch.readInt()) == -1) {
                    if (searchedBytes == 0) {
                        // Growing the buffer to 20 bytes once, on the first miss, makes room for
                        // the sliding window used from then on.
                        headerScratch.ensureCapacity(20)
                    }
                    if (++searchedBytes <= maxSearchBytes) {
                        continue
                    }
                }
                // On both exits the peek position ends at totalPeekedBytes, the end of the last
                // tag found, or 0 if none was found.
                extractorInput.peekPosition = 0
                extractorInput.advancePeekPosition(totalPeekedBytes, false)
                return metadata
            }
        }
    }

    override fun registerHandler(handler: AnalyticsBridge?) {
        // A null handler turns analytics breadcrumbs off.
        target = handler
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    override fun logEvent(params: Bundle, name: String) {
        // While no bridge is registered, events are dropped.
        val eventListener = target as AnalyticsBridge?
        if (eventListener != null) {
            try {
                // The breadcrumb is the "$A$:" prefix followed by the event JSON. Serialization
                // failure drops the event with a warning.
                val event: String = "\$A\$:" + getImageList(params, name)
                val core = eventListener.core
                // The timestamp is relative to core.startTime, not wall-clock time.
                val elapsed = System.currentTimeMillis() - core.startTime
                val controller = core.controller
                controller.dataCollectionArbiter.submit(LogTask(controller, elapsed, event, 0))
            } catch (e: JSONException) {
                Log.w(
                    "FirebaseCrashlytics",
                    "Unable to serialize Firebase Analytics event to breadcrumb.",
                    null
                )
            }
        }
    }

    override fun handleEvent(source: String?, name: String?, bundle: Bundle?) {
        val empty = TextUtils.isEmpty(source)
        val service = target as zzio
        // Only a call with an empty source is handled; any other source throws.
        if (!empty) {
            throw IllegalStateException("Unexpected call on client side")
        }
        service.K1("auto", "_err", bundle, true, true, System.currentTimeMillis())
    }

    fun handleAll(
        itemView: k_2,
        mediaListItem: i_2,
        media_item_layout: PointerEventData,
        fileName: Boolean
    ): Boolean {
        val children = target as MutableVector<ChildPanel>
        var processed = false
        val n = children.size
        if (n > 0) {
            val items = children.content
            var i = 0
            do {
                // buildCache is evaluated before `processed`, so every child is called even after
                // one has returned true. The result is true if any child returned true.
                if ((items[i] as ChildPanel).buildCache(
                        itemView,
                        mediaListItem,
                        media_item_layout,
                        fileName
                    ) || processed
                ) {
                    processed = true
                }
                i++
            } while (i < n)
        }
        return processed
    }

    fun tickAll() {
        val children = target as MutableVector<ChildPanel>
        var i = 0
        while (i < children.size) {
            val viewPager2: ChildPanel =
                children.content[i] as ChildPanel
            if (!viewPager2.modifierNode.isAttached) {
                // The index is not advanced after a removal, because the next child has moved into
                // slot i. The child is cancelled only after it leaves the vector.
                children.removeAt(i)
                viewPager2.dispatchCancel()
                continue
            }
            i++
            viewPager2.removeDetachedChildren()
        }
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun getImageList(params: Bundle, name: String): String {
            // For example, name "x" with a bundle {k=1} gives {"name":"x","parameters":{"k":1}}.
            // With org.json, a null bundle value removes the key instead of storing it.
            val innerParamsJson = JSONObject()
            for (key in params.keySet()) {
                innerParamsJson.put(key, params[key])
            }
            val eventJson = JSONObject()
            eventJson.put("name", name)
            eventJson.put("parameters", innerParamsJson)
            return eventJson.toString()
        }
    }
}
