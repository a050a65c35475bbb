package app.core

// Decompiled SDK/library internals (Glide ByteBuffer reader/ResourceLoader/ArrayPool, ExoPlayer DASH
// time-sync loader callbacks, GMA signal generation, Compose bring-into-view, Guava transformEntries,
// FontsProvider query, GMS zabe, inset layout) that R8 merged into CompositeCallback; moved here
// verbatim so CompositeCallback keeps only the app's parts. Stays excluded.
import base.Transform
import buffers.PooledBuffer
import collect.EntryTransformer
import collect.TransformedEntry
import collection.MutableVector
import compat.PlatformDelegate
import events.LoadEvent
import inject.ModuleHolder
import insets.OnApplyWindowInsetsListener
import insets.WindowInsetsData
import loader.BoundedCache
import loader.Loader
import loader.LoaderFactory
import loader.LoaderRegistry
import loader.PassThroughLoader
import loader.ResourceLoader
import module.ContextComponent
import module.ContextModule
import node.NodeTraversal
import pool.ObjectPool
import provider.ContentQueryClient
import reader.ByteReader
import retry.RetryAction
import source.StreamMediaSource
import sync.SyncLock
import upstream.LoadCallback
import upstream.LoadTaskRunner
import upstream.Loadable
import upstream.ParsedLoadable
import widget.InsetsPaddingLayout
import android.content.ContentProviderClient
import android.content.res.Resources
import android.database.Cursor
import android.os.Build
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser.Reader.EndOfFileException
import com.google.android.gms.ads.internal.client.zzbe
import com.google.android.gms.ads.internal.util.client.zzo
import com.google.android.gms.ads.internal.zzk
import com.google.android.gms.ads.internal.zzv
import com.google.android.gms.ads.nonagon.signalgeneration.zzaa
import com.google.android.gms.ads.nonagon.signalgeneration.zzau
import com.google.android.gms.ads.nonagon.signalgeneration.zzbk
import com.google.android.gms.common.api.internal.zabe
import com.google.android.gms.common.internal.zaj
import com.google.android.gms.internal.ads.zzbcl
import com.google.android.gms.internal.ads.zzfol
import com.google.android.gms.internal.ads.zzgcd
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayDeque
import java.util.Collections
import java.util.HashMap
import android.view.View

internal class CompositeCallbackSdkInternals(
    var value: Any?,
    val kind: Int,
) :
    zzfol,
    Transform<Any?, Any?>,
    LoadCallback<Loadable>,
    zzgcd<zzbk>,
    ObjectPool,
    LoaderFactory,
    ContentQueryClient,
    zaj,
    ByteReader,
    OnApplyWindowInsetsListener {

    /**
     * Kinds that createValue does not list get a MutableVector with 16 null slots.
     */
    constructor(kind: Int) : this(createValue(kind), kind)

    constructor(
        kind: Int,
        @Suppress("UNUSED_PARAMETER") flag: Boolean,
    ) : this(null, kind)

    constructor(
        buffer: ByteBuffer,
    ) : this(buffer, 23) {
        // readUnsignedShort puts the high byte first itself, so its result does not depend on this
        // byte order.
        buffer.order(ByteOrder.BIG_ENDIAN)
    }

    /**
     * The map is copied before it is wrapped, so later changes to the provider's map do not show
     * through.
     */
    constructor(privacyDataProvider: com.smaato.sdk.core.remoteconfig.global.e_2) : this(
        Collections.unmodifiableMap(HashMap(privacyDataProvider.a)),
        24,
    )

    /**
     * acquireUnstableContentProviderClient returns null when no provider matches the uri. close
     * and queryProvider treat a null client as a no-op.
     */
    constructor(
        uri: Uri,
        context: Context,
    ) : this(context.contentResolver.acquireUnstableContentProviderClient(uri), 27)

    override fun createResourceDecoder(value: LoaderRegistry): Loader {
        return ResourceLoader(
            this.value as Resources,
            PassThroughLoader.INSTANCE,
        )
    }

    /**
     * An exhausted buffer throws EndOfFileException instead of returning a sentinel. The 0xFF mask
     * turns a signed byte such as -1 into 255.
     */
    override fun readUnsignedByte(): Short = ((value as ByteBuffer).let {
        if (it.remaining() < 1) throw EndOfFileException() else it.get()
    }.toInt() and 0xFF).toShort()


    /**
     * Kotlin evaluates the left operand first, so the first byte read is the high byte. For
     * example, bytes 0x12 then 0x34 give 0x1234 (4660). If only one byte is left, the second read
     * throws.
     */
    override fun readUnsignedShort(): Int =
        (this.readUnsignedByte().toInt() shl 8) or this.readUnsignedByte().toInt()


    override fun readBytes(byteCount: Int, data: ByteArray): Int = with(value as ByteBuffer) {
        // A request larger than what remains is clamped. With 3 bytes left and byteCount 10, 3
        // bytes are copied and 3 is returned.
        val bytesToBeRead = minOf(byteCount, remaining())
        // -1 is returned whenever nothing is copied, which includes a byteCount of 0.
        if (bytesToBeRead == 0) {
            -1
        } else {
            get(data, 0, bytesToBeRead)
            bytesToBeRead
        }
    }

    override fun skip(amount: Long): Long = with(value as ByteBuffer) {
        // The toInt is lossless because the result is at most remaining(), which is an Int. With 5
        // bytes left and amount 100, it skips 5 and returns 5.
        val bytesToSkip = minOf(remaining().toLong(), amount).toInt()
        position(position() + bytesToSkip)
        bytesToSkip.toLong()
    }

    override fun close() {
        (value as ContentProviderClient?)?.release()
    }

    override fun apply(input: Any?): Any? {
        val entry = input as Map.Entry<*, *>
        val transformer = value as EntryTransformer
        return TransformedEntry(entry, transformer)
    }

    // Asks the parent of every registered requester to bring it into view.
    suspend fun bringIntoView() {
        @Suppress("UNCHECKED_CAST")
        val requesters = value as MutableVector<RelocationRequester>
        // Only the first size slots of content are filled; the backing array may hold trailing
        // nulls past that point.
        val size = requesters.size
        if (size > 0) {
            val content = requesters.content
            for (index in 0 until size) {
                val requester = content[index] as RelocationRequester
                // A requester with no matching ancestor falls back to its own defaultParent.
                val parent = NodeTraversal.findAncestor(requester, RelocationParentKey.INSTANCE) as RelocationParent?
                    ?: requester.defaultParent
                // Requesters with no coordinates, or whose coordinates are no longer attached, are
                // skipped.
                val coordinates = requester.coordinates?.takeIf { it.isAttached() } ?: continue
                parent.bringChildIntoView(coordinates, BoundsProvider(null, 0, requester))
            }
        }
    }

    fun isConnected(): Boolean {
        val connectionResult = (value as zabe).d
        // A null d counts as not connected.
        return connectionResult != null && connectionResult.b()
    }


    override fun acquirePoolItem(): PooledBuffer {
        @Suppress("UNCHECKED_CAST")
        val pool = value as ArrayDeque<PooledBuffer>
        // Only the poll happens under the lock. When the deque is empty, poll returns null and a
        // new buffer is made outside the lock.
        return synchronized(pool) {
            pool.poll()
        } ?: PooledBuffer()
    }

    override fun releaseToPool(item: PooledBuffer) {
        @Suppress("UNCHECKED_CAST")
        val pool = value as ArrayDeque<PooledBuffer>
        synchronized(pool) {
            // The pool holds at most 10 buffers. Extra returned items are dropped.
            if (pool.size < 10) {
                pool.offer(item)
            }
        }
    }

    override fun onLoadCancelled(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        released: Boolean,
    ) {
        // Only kind 10 reacts to load events; every other kind ignores them.
        when (kind) {
            10 -> (value as StreamMediaSource).onTimeSyncCancelled(
                loadable as ParsedLoadable,
                elapsedRealtimeMs,
                loadDurationMs,
            )

            else -> Unit
        }
    }

    override fun onLoadCompleted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        when (kind) {
            10 -> {
                val parsedLoadable = loadable as ParsedLoadable
                val source = value as StreamMediaSource
                val dataSource = parsedLoadable.dataSource
                val event = LoadEvent(
                    parsedLoadable.dataRequest,
                    dataSource.lastOpenedUri,
                    dataSource.lastResponseHeaders,
                    elapsedRealtimeMs,
                    loadDurationMs,
                    dataSource.bytesRead,
                )
                source.eventDispatcher.loadCompleted(event, parsedLoadable.dataType)
                // The offset is the loaded value minus the local elapsed time at completion. For
                // example, a result of 1000500 at elapsedRealtimeMs 500 gives 1000000. It is set
                // before processManifest so that call sees the new offset.
                source.elapsedRealtimeOffsetMs = (parsedLoadable.result as Long) - elapsedRealtimeMs
                source.processManifest(true)
            }

            else -> Unit
        }
    }

    override fun onLoadError(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException,
        errorCount: Int,
    ): RetryAction = when (kind) {
        10 -> {
            val parsedLoadable = loadable as ParsedLoadable
            val source = value as StreamMediaSource
            val dataSource = parsedLoadable.dataSource
            val event = LoadEvent(
                parsedLoadable.dataRequest,
                dataSource.lastOpenedUri,
                dataSource.lastResponseHeaders,
                elapsedRealtimeMs,
                loadDurationMs,
                dataSource.bytesRead,
            )
            source.eventDispatcher.loadError(event, parsedLoadable.dataType, error, true)
            source.onTimeSyncError(error)
            // Time sync failures are never retried here; they are passed to onTimeSyncError
            // instead.
            LoadTaskRunner.DONT_RETRY
        }

        else -> LoadTaskRunner.DONT_RETRY
    }

    override fun onLoadStarted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, retryCount: Int) {
    }

    override fun zza(): Any {
        val context = ((value as ModuleHolder).module as ContextModule).context
        return ContextComponent(context)
    }

    /**
     * The duration is measured in wall-clock milliseconds, so a clock change between the start and
     * this call skews it.
     */
    override fun zza(code: Int, startTimeMs: Long) {
        (value as zzk).h.zzd(code, System.currentTimeMillis() - startTimeMs)
    }

    override fun zzb(code: Int, startTimeMs: Long, message: String) {
        (value as zzk).h.zze(code, System.currentTimeMillis() - startTimeMs, message)
    }

    override fun zza(error: Throwable) {
        zzv.C.g.zzw(error, "SignalGeneratorImpl.initializeWebViewForSignalCollection")
        val generator = value as zzau
        val retryCounter = generator.C
        zzaa.d(
            generator.k,
            "sgf",
            Pair("sgf_reason", error.message),
            Pair("se", "query_g"),
            Pair("ad_format", "BANNER"),
            Pair("rtype", Integer.toString(6)),
            Pair("scar", "true"),
            Pair("sgi_rn", Integer.toString(retryCounter.get())),
        )
        zzo.e("Failed to initialize webview for loading SDKCore. ", error)
        val retryEnabled = zzbcl.zzjB
        val settings = zzbe.d
        // Retry needs the flag to be on and B to be unset. B is set only in zzb, so a success
        // stops later retries.
        if ((settings.c.zza(retryEnabled) as Boolean) && !generator.B.get()) {
            // The counter goes up on every failure that reaches here, even once past the limit.
            // With a maximum of 3, attempts 0, 1 and 2 retry and the fourth failure does not.
            val attempt = retryCounter.getAndIncrement()
            val maxAttempts = zzbcl.zzjC
            if (attempt < (settings.c.zza(maxAttempts) as Int)) {
                generator.b2()
            }
        }
    }

    override fun zzb(result: zzbk) {
        zzo.b("Initialized webview successfully for SDKCore.")
        val retryEnabled = zzbcl.zzjB
        if (zzbe.d.c.zza(retryEnabled) as Boolean) {
            val generator = value as zzau
            zzaa.d(
                generator.k,
                "sgs",
                Pair("se", "query_g"),
                Pair("ad_format", "BANNER"),
                Pair("rtype", Integer.toString(6)),
                Pair("scar", "true"),
                Pair("sgi_rn", Integer.toString(generator.C.get())),
            )
            // B is set only when the retry flag is on.
            generator.B.set(true)
        }
    }

    override fun onApplyWindowInsets(view: View?, insets: WindowInsetsData): WindowInsetsData {
        val topInset = insets.topInset()
        with(value as InsetsPaddingLayout) {
            insetTop = topInset
            insetLeft = insets.leftInset()
            insetRight = insets.rightInset()
            applyInsets()
        }
        // The insets are returned unchanged, so they are not consumed here.
        return insets
    }

    override fun queryProvider(uri: Uri?, projection: Array<out String>?, selectionArgs: Array<out String>?): Cursor? {
        // The selection is fixed as "query = ?", so selectionArgs must supply exactly one value. A
        // null uri throws NullPointerException, which is not caught. Only RemoteException becomes
        // a null cursor.
        return try {
            (value as ContentProviderClient?)?.query(
                uri!!,
                projection,
                "query = ?",
                selectionArgs,
                null,
                null,
            )
        } catch (exception: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", exception)
            null
        }
    }


    companion object {
        // Builds the initial state object for the given kind.
        private fun createValue(kind: Int): Any = when (kind) {
            18 -> BoundedCache(500L)
            14 -> SparseArray<Any?>()
            16 -> ArrayDeque<PooledBuffer>()
            // On SDK 28 and above a PlatformDelegate is used; below that, a SyncLock.
            1 -> if (Build.VERSION.SDK_INT >= 28) PlatformDelegate(3) else SyncLock()
            4 -> ArrayList<Any?>()
            else -> MutableVector(arrayOfNulls<RelocationRequester>(16))
        }
    }
}
