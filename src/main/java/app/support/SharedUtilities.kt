/*
 * A holder with three untyped slots, first, second and third, which each constructor fills with
 * different objects. Each method casts the slots to the types one particular constructor stored,
 * so a method only works on an instance built by the matching constructor; on any other instance
 * it fails with a cast or null error. The roles include a view show and hide animator, a work
 * request builder, a ViewModel provider, a buffered image reader, an HTTPS GET client with query
 * parameters and headers, a resumable media scan sweep, a video info lookup, a cached locale list,
 * an analytics event waiter, closed caption track creation, nested fling dispatch and constraint
 * layout measuring. Only d() swaps third during a call, and o() overwrites first and second under
 * a lock.
 */
package app.support

import C0.s_2
import E0.d_2
import F4.g_2
import F4.m_2
import G1.W_2
import G1.u_2
import H5.e_2
import I3.p_2
import N6.l_2
import S2.F_2
import V3.n_2
import V3.q_2
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.util.Log
import android.view.View
import androidx.fragment.app.B_2
import androidx.lifecycle.X_2
import androidx.lifecycle.Z_2
import androidx.lifecycle.b0_2
import androidx.lifecycle.c0_2
import androidx.lifecycle.d0_2
import androidx.recyclerview.widget.w_2
import androidx.work.OverwritingInputMerger
import c4.v_2
import c4.x_2
import com.bumptech.glide.f_2
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.google.android.material.datepicker.j
import com.google.firebase.encoders.EncodingException
import com.lantarix.pivideoplayer.database.local.DatabaseService_Impl
import com.lantarix.pivideoplayer.ui.discovery.DiscoveryTooltipController
import entity.VideoInfo
import k4.i_2
import app.nestedscroll.h_2
import l2.G
import app.model.MediaItem
import widget.h1_2
import app.library.ElapsedClockRefAlt
import app.library.FunctionRefDispatcher
import scanner.MediaScanner
import app.library.ReleasableGuard
import scanner.ScanEntry
import app.library.ScanResult
import scanner.SweepOutcome
import sequence.IdSequence
import app.media2.SweepRequest
import tooltip.TooltipSlotState
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.HttpsURLConnection

/**
 * Holder whose three slots take different roles depending on the constructor that created it.
 */
class SharedUtilities : d_2, L3.a_2, v_2, h4.a_2, i6.b_2, i6.a_2, B4.b_2 {
    /**
     * The meaning depends on the constructor: the show animator, work request tags, request
     * headers, the analytics latch, the lock used by o(), the default creation extras, and others.
     * Methods overwrite it only in d(), where it holds a pending latch and is reset to null
     * afterwards.
     */
    @JvmField
    var third: Any? = null

    /**
     * The main object of each role, such as the animated view, the work id, the ViewModel store,
     * the scanner, the database, the URL string or the tooltip slot state checked by release().
     */
    @JvmField
    var first: Any? = null

    /**
     * The secondary object, such as the hide animator, the work spec, the ViewModel factory, the
     * parameter map of execute(), the caption output array, the cached locale result or the
     * tooltip slot's current holder.
     */
    @JvmField
    var second: Any? = null

    /**
     * Mode 22 sets up a tooltip slot that starts OPEN with no holder, which release() later
     * checks. Any mode other than 20 or 22 stores an e_2, and o() locks on it.
     */
    constructor(mode: Int) {
        when (mode) {
            20 -> second = D0.b_2(this, 22)
            22 -> {
                first = TooltipSlotState.OPEN
                third = ArrayList<Any?>()
            }
            else -> third = e_2(5)
        }
    }

    /**
     * Captures source.a now so that hasChanged() can later compare it by identity with the
     * source's current value. The parent links this snapshot into a chain that hasChanged() walks
     * upward.
     */
    constructor(source: s_2, parent: SharedUtilities?) {
        first = source
        second = parent
        third = source.a
    }

    constructor(third: n_2?, second: i_2?, first: q_2?) {
        this.third = third
        this.second = second
        this.first = first
    }

    /**
     * Reads the calendar style attributes, and any missing resource id falls back to 0. Only the
     * results for indices 1, 7 and 8 are kept, in third, first and second. recycle() must stay
     * after the last read, because the typed array cannot be used once it is recycled.
     */
    constructor(context: Context) {
        val attributes = context.obtainStyledAttributes(
            com.bumptech.glide.e_2.y(context, j::class.java.canonicalName, com.lantarix.pivideoplayer.R.attr.materialCalendarStyle), o5.a_2.l
        )
        J1.c_2.c(attributes.getResourceId(3, 0), context)
        third = J1.c_2.c(attributes.getResourceId(1, 0), context)
        J1.c_2.c(attributes.getResourceId(2, 0), context)
        J1.c_2.c(attributes.getResourceId(4, 0), context)
        val colors = f_2.y(context, attributes, 5)
        first = J1.c_2.c(attributes.getResourceId(7, 0), context)
        J1.c_2.c(attributes.getResourceId(6, 0), context)
        second = J1.c_2.c(attributes.getResourceId(8, 0), context)
        Paint().setColor(colors.defaultColor)
        attributes.recycle()
    }

    /**
     * The hide animator gets a 1000 ms start delay, so a hide started now takes effect a second
     * later. Both animators target the same view. resetPivot() uses the measured size, which is 0
     * before the first measure pass.
     */
    constructor(view: View) {
        first = view
        val hideAnimator = AnimatorInflater.loadAnimator(view.context, 2130837507) as AnimatorSet
        second = hideAnimator
        hideAnimator.startDelay = 1000
        hideAnimator.setTarget(view)
        val showAnimator = AnimatorInflater.loadAnimator(view.context, 2130837508) as AnimatorSet
        third = showAnimator
        showAnimator.setTarget(view)
        hideAnimator.addListener(w_2(view))
        resetPivot()
    }

    constructor(owner: B_2) : this(
        owner.viewModelStore,
        owner.defaultViewModelProviderFactory,
        owner.defaultViewModelCreationExtras
    )

    /**
     * Uses E1.a_2.b as the default creation extras when the caller supplies none.
     */
    constructor(store: c0_2, factory: Z_2) : this(store, factory, E1.a_2.b)

    /**
     * Any call to viewModel() needs the store, the factory and the extras set here.
     */
    constructor(store: c0_2, factory: Z_2, defaultCreationExtras: E1.b_2) {
        first = store
        second = factory
        third = defaultCreationExtras
    }

    /**
     * The owner's own default extras are used only when it is an androidx.lifecycle.j; any other
     * owner gets E1.a_2.b.
     */
    constructor(owner: d0_2, factory: Z_2) : this(
        owner.viewModelStore,
        factory,
        if (owner is androidx.lifecycle.j) owner.defaultViewModelCreationExtras else E1.a_2.b
    )

    /**
     * Each builder starts with a random id and a spec named by that id and the worker class. The
     * worker class name is the first tag. The input merger is fixed to OverwritingInputMerger, so
     * build() returns requests that carry it.
     */
    constructor(workerClass: Class<*>) {
        first = UUID.randomUUID()
        val id = (first as UUID).toString()
        val workerClassName = workerClass.name
        second = p_2(id, c = workerClassName)
        third = linkedSetOf(workerClass.name)
        (second as p_2).d = OverwritingInputMerger::class.java.name
    }

    constructor(first: Any?, second: Any?, third: Any?) {
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * The output array has one empty slot per caption format, and createTracks() fills it in the
     * same order.
     */
    constructor(closedCaptionFormats: List<*>) {
        first = closedCaptionFormats
        second = arrayOfNulls<G>(closedCaptionFormats.size)
        third = J1.c_2(g_2(this, 20))
    }

    constructor()

    /**
     * Cancels the pending delayed hide first, so a hide that was started earlier cannot run after
     * the view has been shown. The show animation restarts only from INVISIBLE, so a view that is
     * already visible is left alone.
     */
    fun showView() {
        (second as AnimatorSet).cancel()
        val view = first as View
        if (view.visibility == View.INVISIBLE) {
            view.visibility = View.VISIBLE
            resetPivot()
            (third as AnimatorSet).start()
        }
    }

    /**
     * Clears both minimum dimensions while K and H set the new size, then restores them, and a
     * negative saved minimum comes back as 0. Afterwards it stores the pass number on the
     * container held in third and calls Q() on it.
     */
    fun solveLinearSystem(layout: P0.e_2, pass: Int, width: Int, height: Int) {
        val minWidth = layout.a0
        val minHeight = layout.b0
        layout.a0 = 0
        layout.b0 = 0
        layout.K(width)
        layout.H(height)
        if (minWidth < 0) {
            layout.a0 = 0
        } else {
            layout.a0 = minWidth
        }
        if (minHeight < 0) {
            layout.b0 = 0
        } else {
            layout.b0 = minHeight
        }
        val container = third as P0.e_2
        container.s0 = pass
        container.Q()
    }

    /**
     * Scans the request's items from where an earlier sweep stopped, yielding every 100 scans.
     * A SecurityException ends the sweep with PERMISSION_LOST.
     */
    suspend fun sweep(request: SweepRequest): ScanResult {
        // All timing is measured as differences from this reading of ElapsedClockRefAlt.
        val startedAt = (ElapsedClockRefAlt.invoke() as Number).toLong()
        // This set, read from the dispatcher, is passed to the scanner. request.excludedKeys is a
        // separate set that decides which items are skipped.
        val excludedKeys = (second as FunctionRefDispatcher).invoke() as Set<*>
        val entries = HashMap<Any?, Any?>()
        var outcome = SweepOutcome.COMPLETED
        var lastItemId: Int? = null
        var scannedCount = 0
        val resumeAfterId = request.resumeAfterId as Int?
        var index = if (resumeAfterId != null) {
            val found = (request.items as List<*>).indexOfFirst { (it as MediaItem).id > resumeAfterId }
            if (found >= 0) found else (request.items as List<*>).size
        } else {
            0
        }
        try {
            val count = (request.items as List<*>).size
            while (index < count) {
                // Cancellation is checked before the time budget on every item, so when both apply
                // the outcome is CANCELLED.
                if ((request.cancellation as ReleasableGuard).cancelled) {
                    outcome = SweepOutcome.CANCELLED
                    break
                }
                val elapsed = (ElapsedClockRefAlt.invoke() as Number).toLong() - startedAt
                if (elapsed >= request.timeBudgetMs) {
                    outcome = SweepOutcome.TRUNCATED
                    break
                }
                val item = (request.items as List<*>)[index] as MediaItem
                // Skipped items still update lastItemId below, so a resumed sweep does not visit
                // them again.
                if (!(request.excludedKeys as HashSet<*>).contains(item.key)) {
                    // The id comes from the shared IdSequence counter, so sweeps that share it
                    // never hand out the same scanId twice.
                    val scanId = ((third as IdSequence).counter as AtomicLong).incrementAndGet()
                    val key = item.key
                    val handle = (first as MediaScanner).scan(key, C0.f_2(excludedKeys, 10))
                    // If a key appears twice, the later entry replaces the earlier one in the map,
                    // but scannedCount counts both scans.
                    entries.put(key, ScanEntry(handle, scanId))
                    scannedCount++
                    if (scannedCount % 100 == 0) {
                        da.y_2.C()
                    }
                }
                // Set only after the item is handled, so if scan throws, lastItemId still names
                // the previous item and a resume retries this one.
                lastItemId = item.id
                index++
            }
        } catch (e: SecurityException) {
            // The entries gathered before the exception are still returned, together with the
            // count and lastItemId reached so far.
            outcome = SweepOutcome.PERMISSION_LOST
        }
        val elapsed = (ElapsedClockRefAlt.invoke() as Number).toLong() - startedAt
        return ScanResult(entries, outcome, lastItemId, scannedCount, elapsed)
    }

    /**
     * Rebuilds the list held in first; clearing it first keeps repeated calls from adding the same
     * widget twice.
     */
    fun updateHierarchy(layout: P0.e_2) {
        @Suppress("UNCHECKED_CAST")
        val variableDimensionWidgets = first as ArrayList<Any?>
        variableDimensionWidgets.clear()
        val size = layout.p0.size
        for (i in 0 until size) {
            val widget = layout.p0.get(i) as P0.d_2
            val behaviours = widget.o0
            // A widget is kept when its horizontal or its vertical behaviour is 3.
            if (behaviours[0] == 3 || behaviours[1] == 3) {
                variableDimensionWidgets.add(widget)
            }
        }
        layout.r0.a = true
    }

    /**
     * Puts the pivot at the bottom-right corner of the measured size, so scaling grows from and
     * shrinks toward that corner.
     */
    fun resetPivot() {
        val view = first as View
        view.pivotX = view.measuredWidth * 1.0f
        view.pivotY = 1.0f * view.measuredHeight
    }

    /**
     * Locks on this instance, and calls e(0L) on the object in second only while the set in first
     * still has entries.
     */
    @Synchronized
    fun scheduleIfPending() {
        if (!(first as LinkedHashSet<*>).isEmpty()) {
            (second as l_2).e(0L)
        }
    }

    /**
     * Counts down only for the "_ae" event and only while d() has a latch waiting; callbacks at
     * any other time are ignored.
     */
    override fun c(params: Bundle?, name: String?) {
        val latch = third as CountDownLatch?
        if (latch != null && "_ae" == name) {
            latch.countDown()
        }
    }

    /**
     * Locking on second lets only one event wait at a time, so third is not replaced while another
     * call is waiting on it. The latch is created before the event is sent, so a callback that
     * arrives at once is not lost. The wait lasts at most 500 ms, and third is set back to null
     * whether or not the callback came.
     */
    override fun d(params: Bundle?) {
        synchronized(second!!) {
            val logger = h6.c_2.a
            logger.e("Logging event _ae to Firebase Analytics with params $params")
            third = CountDownLatch(1)
            (first as g4.a_2).d(params)
            logger.e("Awaiting app exception callback from Analytics...")
            try {
                if ((third as CountDownLatch).await(500, TimeUnit.MILLISECONDS)) {
                    logger.e("App exception callback received from Analytics listener.")
                } else {
                    logger.f("Timeout exceeded while awaiting app exception callback from Analytics listener.", null)
                }
            } catch (e: InterruptedException) {
                Log.e(
                    "FirebaseCrashlytics",
                    "Interrupted while awaiting app exception callback from Analytics listener.", null
                )
            }
            third = null
        }
    }

    /**
     * Resets the shared buffered stream to its mark so the parsers in third read from the start,
     * then returns what f_2.B computes from the parsers, the stream and the object in second.
     */
    @Throws(IOException::class)
    override fun e(): Int {
        val buffer = (first as com.bumptech.glide.load.data.i_2).b as x_2
        buffer.reset()
        return f_2.B(third as ArrayList<*>, buffer, second as Ga.g_2)
    }

    /**
     * Resets the stream first so decoding starts at the first byte even after the header was read.
     */
    override fun f(options: BitmapFactory.Options?): Bitmap? {
        val buffer = (first as com.bumptech.glide.load.data.i_2).b as x_2
        buffer.reset()
        return BitmapFactory.decodeStream(buffer, null, options)
    }

    /**
     * The returned request keeps the current id and spec. The builder then moves on to a new id
     * and a copied spec, so later changes to the builder do not reach this request.
     */
    fun build(): z3.l_2 {
        val id = first as UUID
        val spec = second as p_2
        @Suppress("UNCHECKED_CAST")
        val tags = third as LinkedHashSet<String>
        val request = z3.l_2(id, spec, tags)
        val constraints = (second as p_2).j
        // Because && binds more tightly than ||, the SDK check guards only the test on collection
        // h. Flags d, b and c count on every SDK level.
        val hasUnsupportedConstraint = Build.VERSION.SDK_INT >= 24 &&
            !(constraints.h as Collection<*>).isEmpty() || constraints.d || constraints.b || constraints.c
        val builtSpec = second as p_2
        // The checks apply only to specs with q set: such a spec fails if it has any of those
        // constraints or a delay g above 0.
        if (builtSpec.q) {
            if (hasUnsupportedConstraint) {
                throw IllegalArgumentException("Expedited jobs only support network and storage constraints")
            }
            if (builtSpec.g > 0L) {
                throw IllegalArgumentException("Expedited jobs cannot be delayed")
            }
        }
        // Next build gets a fresh id and a copy of the current spec.
        val newId = UUID.randomUUID()
        first = newId
        val newIdString = newId.toString()
        val current = second as p_2
        val currentConstraints = current.j
        val copiedConstraints = z3.b_2(
            currentConstraints.a, currentConstraints.b, currentConstraints.c, currentConstraints.d,
            currentConstraints.e, currentConstraints.f, currentConstraints.g, currentConstraints.h
        )
        second = p_2(
            newIdString, current.b, current.c, current.d, z3.c_2(current.e), z3.c_2(current.f),
            current.g, current.h, current.i, copiedConstraints, current.k, current.l, current.m,
            current.n, current.o, current.p, current.q, current.r, current.s
        )
        return request
    }

    /**
     * Each call builds a new z4.o_2 from new clock objects and the current values of the three
     * providers.
     */
    override fun get(): Any {
        val eventClock = e_2(9)
        val uptimeClock = D6.f_2()
        val scheduler = (first as E4.d_2).get() as E4.e_2
        val uploader = (second as h1_2).get() as m_2
        val workInitializer = (third as I3.n_2).get() as F4.n_2
        return z4.o_2(eventClock, uptimeClock, scheduler, uploader, workInitializer)
    }

    /**
     * Under the buffer's lock, sets its c field to the length of its array a.
     */
    override fun h() {
        val buffer = (first as com.bumptech.glide.load.data.i_2).b as x_2
        synchronized(buffer) {
            buffer.c = buffer.a.size
        }
    }

    /**
     * Creates one output per caption format, in list order. An empty list creates no outputs.
     */
    fun createTracks(extractorOutput: l2.p_2, idGenerator: F_2) {
        var index = 0
        while (true) {
            val outputs = second as Array<G?>
            if (index >= outputs.size) {
                return
            }
            // The generator is advanced before each track, so each output gets the id held in d at
            // that moment.
            idGenerator.a()
            idGenerator.b()
            val output = extractorOutput.y(idGenerator.d, 3)
            val format = (first as List<*>)[index] as G1.v_2
            val mimeType = format.n
            // Only CEA-608 and CEA-708 MIME types pass; any other type stops here through f_2.k
            // with the format's MIME type in the message.
            f_2.k(
                "application/cea-608" == mimeType || "application/cea-708" == mimeType,
                "Invalid closed caption MIME type provided: %s", mimeType
            )
            var formatId = format.a
            // A format without its own id takes the generator's current e after one more b() call.
            if (formatId == null) {
                idGenerator.b()
                formatId = idGenerator.e
            }
            val builder = u_2()
            builder.a = formatId
            builder.l = W_2.p("video/mp2t")
            builder.m = W_2.p(mimeType)
            builder.e = format.e
            builder.d = format.d
            builder.J = format.K
            builder.p = format.q
            M4.p_2.v(builder, output)
            outputs[index] = output
            index++
        }
    }

    /**
     * A BitmapDrawable has its bitmap wrapped with the pool in first and is passed to the
     * transcoder in second. A g4.d_2 goes to the transcoder in third. Any other drawable gives
     * null.
     */
    override fun j(resource: V3.x_2, options: T3.i_2?): V3.x_2? {
        val drawable = resource.get() as Drawable
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            val bitmapResource = c4.e_2.c(first as W3.a_2, bitmap)
            return (second as N3.x_2).j(bitmapResource, options)
        }
        if (drawable is g4.d_2) {
            return (third as h4.c_2).j(resource, options)
        }
        return null
    }

    /**
     * Resets the stream like e() and returns the ImageType that f_2.D reports from the parsers in
     * third.
     */
    @Throws(IOException::class)
    override fun l(): ImageType {
        val buffer = (first as com.bumptech.glide.load.data.i_2).b as x_2
        buffer.reset()
        return f_2.D(third as ArrayList<*>, buffer, second as Ga.g_2)
    }

    /**
     * Without a parent found by findParent(), returns J0.n_2.b. Otherwise the parent's l gives the
     * result.
     */
    suspend fun dispatchPostFling(consumed: J0.n_2, available: J0.n_2): J0.n_2 {
        val parent = findParent()
        return if (parent == null) {
            J0.n_2.b
        } else {
            parent.l(consumed, available)
        }
    }

    /**
     * Same parent lookup as dispatchPostFling(), with the parent's P called on the available
     * value.
     */
    suspend fun dispatchPreFling(available: J0.n_2): J0.n_2 {
        val parent = findParent()
        return if (parent == null) {
            J0.n_2.b
        } else {
            parent.P(available)
        }
    }

    /**
     * The cache counts as a hit only when the default LocaleList is the same instance as last
     * time, compared by identity. An equal but different instance rebuilds the result. The lock on
     * third keeps concurrent callers from writing first and second out of step.
     */
    override fun o(): E0.c_2 {
        val locales = LocaleList.getDefault()
        synchronized(third as e_2) {
            val cached = second as E0.c_2?
            if (cached != null && locales === first as LocaleList?) {
                return cached
            }
            val size = locales.size()
            val localeItems = ArrayList<Any?>(size)
            for (i in 0 until size) {
                localeItems.add(E0.b_2(E0.a_2(locales.get(i))))
            }
            val result = E0.c_2(localeItems)
            first = locales
            second = result
            return result
        }
    }

    /**
     * Only the encoder registered for C4.a_2 in the object encoder map is used, and
     * EncodingException is thrown if there is none. The context shares the stream and all three
     * encoder tables, so nested values go through the same registries.
     */
    @Throws(IOException::class)
    fun encode(value: C4.a_2, stream: ByteArrayOutputStream) {
        @Suppress("UNCHECKED_CAST")
        val valueEncoders = second as HashMap<Any?, Any?>
        @Suppress("UNCHECKED_CAST")
        val objectEncoders = first as HashMap<Any?, Any?>
        val fallbackEncoder = third as A6.a_2
        val context = B6.e_2(stream, objectEncoders, valueEncoders, fallbackEncoder)
        val encoder: y6.a_2? = objectEncoders.get(C4.a_2::class.java) as y6.c_2?
        if (encoder == null) {
            throw EncodingException("No encoder for " + C4.a_2::class.java)
        }
        encoder.a(value, context)
    }

    /**
     * Appends the parameters from second to the URL in first and sends a GET with the headers from
     * third. Both timeouts are 10 s. The whole body is read as UTF-8 in 8192-char chunks. For
     * error status codes, HttpURLConnection's getInputStream throws an IOException, so this method
     * does not return such a response.
     */
    @Throws(IOException::class)
    fun execute(): N6.n_2 {
        var body: String? = null
        var stream: InputStream? = null
        var connection: HttpsURLConnection? = null
        try {
            val url = appendQueryParams(first as String, second as HashMap<*, *>)
            val message = "GET Request URL: $url"
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", message, null)
            }
            connection = URL(url).openConnection() as HttpsURLConnection
            connection.readTimeout = 10000
            connection.connectTimeout = 10000
            connection.requestMethod = "GET"
            for ((key, value) in third as HashMap<*, *>) {
                connection.addRequestProperty(key as String?, value as String?)
            }
            connection.connect()
            val responseCode = connection.responseCode
            stream = connection.inputStream
            if (stream != null) {
                val reader: Reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
                val chunk = CharArray(8192)
                val builder = StringBuilder()
                while (true) {
                    val read = reader.read(chunk)
                    if (read == -1) {
                        break
                    }
                    builder.append(chunk, 0, read)
                }
                body = builder.toString()
            }
            return N6.n_2(responseCode, body)
        } finally {
            stream?.close()
            connection?.disconnect()
        }
    }

    fun executeOnTaskThread(runnable: Runnable) {
        (first as J3.n_2).execute(runnable)
    }

    /**
     * Local and anonymous classes have no canonical name, so they get no default key and are
     * rejected.
     */
    fun viewModel(modelClass: Class<*>): androidx.lifecycle.W_2 {
        val canonicalName = modelClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        return viewModel(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName")
    }

    /**
     * An existing model under this key is reused only if it is an instance of modelClass; a b0_2
     * factory is then told about it through c. Otherwise a new model is created with copied
     * default extras plus the key under X_2.b. If factory.a throws AbstractMethodError,
     * factory.b(modelClass) is used instead. The replaced model, if any, has b() called on it. For
     * example, a key that holds another class gets a new model, and b() is called on the old one.
     */
    fun viewModel(modelClass: Class<*>, key: String): androidx.lifecycle.W_2 {
        val store = first as c0_2
        val viewModels = store.a
        val existing = viewModels.get(key) as androidx.lifecycle.W_2?
        val factory = second as Z_2
        if (modelClass.isInstance(existing)) {
            val requeryFactory = if (factory is b0_2) factory else null
            if (requeryFactory != null) {
                requeryFactory.c(existing!!)
            }
            return existing!!
        }
        val extras = E1.c_2(third as E1.b_2)
        extras.a.put(X_2.b, key)
        val created: androidx.lifecycle.W_2 = try {
            factory.a(modelClass, extras)
        } catch (e: AbstractMethodError) {
            factory.b(modelClass)
        }
        val previous = viewModels.put(key, created) as androidx.lifecycle.W_2?
        previous?.b()
        return created
    }

    /**
     * Returns null when first holds no node. Otherwise returns what k4.d_2.a finds from the node
     * with h_2.a.
     */
    fun findParent(): l0.f_2? {
        val node = first as l0.f_2?
        if (node != null) {
            return k4.d_2.a(node, h_2.a) as l0.f_2?
        }
        return null
    }

    /**
     * Binds title, duration and size to parameters 1 to 3, and LIMIT 1 returns at most the first
     * match. No row gives null, and a NULL title column gives a null title. The cursor is closed
     * and the query released even if reading fails.
     */
    fun findVideoInfo(duration: Long, fileSize: Long, title: String?): VideoInfo? {
        val query = h3.x_2.e(
            3,
            "SELECT * FROM video_info WHERE video_info.title = ? AND video_info.duration = ? AND video_info.file_size = ? LIMIT 1"
        )
        if (title == null) {
            query.q(1)
        } else {
            query.c(1, title)
        }
        query.g(2, duration)
        query.g(3, fileSize)
        val database: h3.w_2 = first as DatabaseService_Impl
        database.b()
        val cursor: Cursor = database.m(query)
        val result: VideoInfo?
        try {
            val idIndex = m6.k0_2.i(cursor, "id")
            val titleIndex = m6.k0_2.i(cursor, "title")
            val durationIndex = m6.k0_2.i(cursor, "duration")
            val fileSizeIndex = m6.k0_2.i(cursor, "file_size")
            val lastPlayedIndex = m6.k0_2.i(cursor, "last_played_loc")
            if (cursor.moveToFirst()) {
                val id = cursor.getLong(idIndex)
                val storedTitle = if (!cursor.isNull(titleIndex)) cursor.getString(titleIndex) else null
                val storedDuration = cursor.getLong(durationIndex)
                val storedFileSize = cursor.getLong(fileSizeIndex)
                val lastPlayedLocation = cursor.getLong(lastPlayedIndex)
                result = VideoInfo(id, storedTitle, storedDuration, storedFileSize, lastPlayedLocation)
            } else {
                result = null
            }
        } finally {
            cursor.close()
            query.f()
        }
        return result
    }

    /**
     * Adds a header for execute(); a second call with the same key replaces the earlier value.
     */
    fun header(key: String?, value: String?) {
        @Suppress("UNCHECKED_CAST")
        (third as HashMap<String?, String?>).put(key, value)
    }

    /** True if this source or any parent no longer holds the value captured at construction. */
    fun hasChanged(): Boolean {
        if ((first as s_2).a === third) {
            val parent = second as SharedUtilities?
            if (parent == null || !parent.hasChanged()) {
                return false
            }
        }
        return true
    }

    /**
     * Reuses the single measure object in second, so each call resets every input field before the
     * measurer runs.
     */
    fun measure(measureStrategy: Int, widget: P0.d_2, measurer: S0.f_2): Boolean {
        val behaviours = widget.o0
        val horizontalBehaviour = behaviours[0]
        val measure = second as Q0.b_2
        measure.a = horizontalBehaviour
        measure.b = behaviours[1]
        measure.c = widget.o()
        measure.d = widget.i()
        measure.i = false
        measure.j = measureStrategy
        val horizontalMatchConstraints = measure.a == 3
        val verticalMatchConstraints = measure.b == 3
        val horizontalUseRatio = horizontalMatchConstraints && widget.V > 0.0f
        val verticalUseRatio = verticalMatchConstraints && widget.V > 0.0f
        val resolvedBehaviours = widget.t
        // A dimension with behaviour 3, a positive V and a resolved behaviour of 4 is passed to
        // the measurer as behaviour 1.
        if (horizontalUseRatio && resolvedBehaviours[0] == 4) {
            measure.a = 1
        }
        if (verticalUseRatio && resolvedBehaviours[1] == 4) {
            measure.b = 1
        }
        // The measurer fills e, f, g and h; the widget then takes e as width and f as height.
        measurer.b(widget, measure)
        widget.K(measure.e)
        widget.H(measure.f)
        widget.E = measure.h
        widget.Z = measure.g
        widget.E = measure.g > 0
        // Clearing j here means the next call sets its own strategy rather than inheriting this
        // one. The returned value is the i flag, which the measurer may have set.
        measure.j = 0
        return measure.i
    }

    /**
     * Frees the slot only when this same controller currently holds it as CLAIMED. Calls from any
     * other controller, or on an OPEN slot, change nothing.
     */
    fun release(self: DiscoveryTooltipController) {
        if (second === self && first === TooltipSlotState.CLAIMED) {
            first = TooltipSlotState.OPEN
            second = null
        }
    }

    companion object {
        @JvmStatic
        @Throws(MalformedURLException::class)
        fun buildSettingsUrl(fetcher: SharedUtilities): URL {
            // Builds an https URL on the host in third. The path is spi, v2, platforms, android,
            // gmp, then the app id from appData.a, then settings. build_version and
            // display_version are added as query parameters.
            val builder = Uri.Builder().scheme("https").authority(fetcher.third as String).appendPath("spi")
                .appendPath("v2").appendPath("platforms").appendPath("android").appendPath("gmp")
            val appData = fetcher.first as R6.b_2
            val appBuilder = builder.appendPath(appData.a).appendPath("settings")
            val buildInfo = appData.b
            val queryBuilder = appBuilder.appendQueryParameter("build_version", buildInfo.c)
                .appendQueryParameter("display_version", buildInfo.b)
            return URL(queryBuilder.build().toString())
        }

        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun appendQueryParams(url: String, params: HashMap<*, *>): String {
            val builder = StringBuilder()
            val iterator = params.entries.iterator()
            if (!iterator.hasNext()) {
                return url
            }
            val entry = iterator.next()
            builder.append(entry.key as String)
            builder.append("=")
            builder.append(if (entry.value != null) URLEncoder.encode(entry.value as String, "UTF-8") else "")
            while (iterator.hasNext()) {
                val nextEntry = iterator.next()
                builder.append("&")
                builder.append(nextEntry.key as String)
                builder.append("=")
                builder.append(
                    if (nextEntry.value != null) URLEncoder.encode(nextEntry.value as String, "UTF-8") else ""
                )
            }
            val query = builder.toString()
            if (query.isEmpty()) {
                return url
            }
            if (url.contains("?")) {
                return url + if (!url.endsWith("&")) "&$query" else query
            }
            return "$url?$query"
        }
    }
}
