package app.core

import action.ActionModeCallback
import action.ActionModeHandle

import analytics.EventLogger

import base.Transform

import buffers.PooledBuffer

import collect.EntryTransformer
import collect.TransformedEntry

import collection.MutableVector

import compat.PlatformDelegate

import dialog.AlertBuilder

import events.LoadEvent

import functions.ScopedFunction

import inject.ModuleHolder

import insets.OnApplyWindowInsetsListener
import insets.WindowInsetsData

import app.listeners.VideoTrackDialogClickListener

import loader.BoundedCache
import loader.Loader
import loader.LoaderFactory
import loader.LoaderRegistry
import loader.PassThroughLoader
import loader.ResourceLoader

import logging.Logger

import menu.ActionMenu

import app.model.MediaItem as VideoItem

import module.ContextComponent
import module.ContextModule

import node.NodeTraversal

import playback.VideoMapper

import pool.ObjectPool

import provider.ContentQueryClient

import reader.ByteReader

import referral.ReferrerStateListener

import referrerclient.ReferrerClient

import reporting.ErrorReporter

import retry.RetryAction

import source.StreamMediaSource

import sync.SyncLock

import upstream.LoadCallback
import upstream.LoadTaskRunner
import upstream.Loadable
import upstream.ParsedLoadable

import util.FileUris
import app.media4.PlaybackLauncher

import videos.VideoListFragment

import widget.InsetsPaddingLayout

import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import android.widget.TextView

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
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.helpers.PiException
import com.lantarix.pivideoplayer.ui.activity.SearchActivity

import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * The meaning of value depends on kind, and each method casts value to the type it needs. Calling
 * a method that does not match how this instance was built throws ClassCastException.
 */
class CompositeCallback(
    var value: Any?,
    val kind: Int,
) : OnApplyWindowInsetsListener,
    zzfol,
    Transform<Any?, Any?>,
    LoadCallback<Loadable>,
    ReferrerStateListener,
    zzgcd<zzbk>,
    ObjectPool,
    LoaderFactory,
    ContentQueryClient,
    zaj,
    ByteReader,
    ActionModeCallback {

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

    fun selectedVideoIds(): HashSet<Any?>? {
        val fragment = value as VideoListFragment
        // null means there is no active selection, which is different from an empty set.
        val selectionState = fragment.selectionState?.takeIf { it.isActive } ?: return null
        return (selectionState.items as Iterable<*>)
            .asSequence()
            .map(ScopedFunction(fragment, 13))
            .mapTo(HashSet()) { (it as VideoItem).videoIdInMediaStore }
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

    override fun onPrepareActionMode(mode: ActionModeHandle?, menu: ActionMenu?): Boolean = true

    override fun onCreateActionMode(mode: ActionModeHandle?, menu: ActionMenu?): Boolean {
        @Suppress("NAME_SHADOWING")
        val menu = menu!!

        // This flag is cleared in onDestroyActionMode. Select-all only changes the selection while
        // it is true.
        SearchActivity.isSelectionModeActive = true
        mode!!.getMenuInflater().inflate(
            R.menu.context_menu_search,
            menu,
        )
        return true
    }

    override fun onActionItemClicked(mode: ActionModeHandle?, item: MenuItem?): Boolean {
        val composite = value as SearchActivity

        val actionMode = composite.actionMode ?: return true
        val selectionCount = composite.adapter.selection.selected.size
        var selectionAction = ""
        // With nothing selected, any action other than select-all just closes the mode.
        if (item!!.itemId != R.id.cab_select_all &&
            selectionCount == 0
        ) {
            actionMode.finish()
            return true
        }

        when (item.itemId) {
            R.id.cab_select_all ->
                with(composite.adapter) {
                    if (SearchActivity.isSelectionModeActive) {
                        selection.selectAll(currentList)

                        // The whole range is refreshed so every row redraws its checked state.
                        notifyItemRangeChanged(0, itemCount)
                    }

                    composite.selectTextView(composite.adapter.selection.selected.size)
                    // Select-all is logged with an empty action name.
                    selectionAction = ""
                }

            R.id.cab_play -> {
                selectionAction = "play"
                val selectedVideos =
                    composite.adapter.selection.selectedItems(composite.adapter.currentList)
                PlaybackLauncher.play(composite, ArrayList(selectedVideos.map { VideoMapper.toPlayable(it) }))
            }

            R.id.cab_share -> {
                selectionAction = "share"
                val uriList = ArrayList<Uri>()
                for (video in composite.adapter.selection.selectedItems(composite.adapter.currentList)) {
                    uriList.add(FileUris.uriForFile(composite, File(video.videoUrl)))
                }
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND_MULTIPLE
                    type = "video/*"
                    // The read grant lets the chosen app open the file URIs. Assigning flags
                    // replaces any flags set before.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    putExtra(Intent.EXTRA_STREAM, uriList)
                }

                composite.startActivity(
                    Intent.createChooser(
                        shareIntent,
                        composite.resources.getString(R.string.share_video),
                    ),
                )
            }

            R.id.cab_delete -> {
                selectionAction = "delete"
                // The items are copied now because finishing the mode below clears the selection.
                // The dialog's positive button still needs them.
                val videoList = ArrayList(
                    composite.adapter.selection.selectedItems(composite.adapter.currentList),
                )
                val builder = AlertBuilder(composite)
                builder.setTitle(R.string.dialog_title_delete)
                builder.params.message = composite.resources.getString(
                    R.string.dialog_message_delete,
                    composite.adapter.selection.selected.size,
                )
                val confirmBuilder = builder
                    .setPositiveButton(
                        android.R.string.yes,
                        VideoTrackDialogClickListener(composite, videoList, 0),
                    )
                    .setNegativeButton(android.R.string.no, null)
                // The dialog can only be closed with its yes or no button.
                confirmBuilder.params.cancelable = false

                confirmBuilder
                    .create()
                    .apply messageTextView@{
                        // The message view is looked up after show(). The safe call covers the
                        // case where it is absent.
                        show()
                        findViewById<TextView>(android.R.id.message)?.apply {
                            textDirection = View.TEXT_DIRECTION_LOCALE
                        }
                    }
            }
        }

        // The count is read before finish(), because ending the mode clears the selection in
        // onDestroyActionMode.
        val selectedCount = composite.adapter.selection.selected.size
        if (item.itemId != R.id.cab_select_all) {
            actionMode.finish()
        }

        EventLogger.logSelectionAction(selectedCount, selectionAction, "search_list_activity")
        return true
    }

    override fun onDestroyActionMode(mode: ActionModeHandle?) {
        SearchActivity.isSelectionModeActive = false
        val composite = value as SearchActivity
        composite.actionMode = null
        composite.adapter.apply {
            val currentList = this.currentList
            // Positions are collected before clearing so those rows can be redrawn as unchecked.
            val selectedIndices = selection.selectedPositions(currentList)

            selection.selected.clear()
            selectedIndices.forEach { notifyItemChanged(it) }
        }
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        val listener = value as com.smaato.sdk.core.remoteconfig.publisher.b_2
        val client = listener.c as ReferrerClient
        val tag = listener.b as String
        // Only response code 0 goes on to fetch the referrer details.
        when (responseCode) {
            0 -> Unit
            1 -> {
                Logger.warn(tag, "Unable to connect to the service")
                return
            }

            2 -> {
                Logger.warn(tag, "InstallReferrer not supported")
                return
            }

            else -> {
                Logger.warn(tag, "responseCode not found.")
                return
            }
        }

        try {
            val referrerBundle = client.fetchDetails().bundle
            // The map starts empty, so if parsing fails the raw fields below are still recorded.
            var referrerMap = LinkedHashMap<String, String>()
            try {
                Logger.info(
                    tag,
                    "onInstallReferrerSetupFinished installReferrer : ${referrerBundle.getString("install_referrer")}",
                )
                referrerMap = com.smaato.sdk.core.remoteconfig.publisher.b_2.g(
                    listener,
                    referrerBundle.getString("install_referrer")!!,
                )
            } catch (e: UnsupportedEncodingException) {
                Logger.warn(tag, "onInstallReferrerSetupFinished() :: encountered UnsupportedEncodingException - $e")
                ErrorReporter.report(
                    PiException("onInstallReferrerSetupFinished() :: encountered UnsupportedEncodingException", e),
                )
            } catch (e: StringIndexOutOfBoundsException) {
                Logger.warn(tag, "onInstallReferrerSetupFinished() :: encountered StringIndexOutOfBoundsException - $e")
            }

            // A missing install_referrer throws here and is handled by the generic catch.
            referrerMap["referrerUrl"] = referrerBundle.getString("install_referrer")!!
            referrerMap["referrerClickTime"] = referrerBundle.getLong("referrer_click_timestamp_seconds").toString()
            referrerMap["appInstallTime"] = referrerBundle.getLong("install_begin_timestamp_seconds").toString()
            referrerMap["instantExperienceLaunched"] = referrerBundle.getBoolean("google_play_instant").toString()
            val packageName = com.smaato.sdk.core.remoteconfig.publisher.b_2.w(listener.a as Context)
            // An empty installer package name is left out of the map.
            if (packageName.isNotEmpty()) {
                referrerMap["installer_package"] = packageName
            }
            Logger.info(tag, "onInstallReferrerSetupFinished() :: referrerMap : $referrerMap")
            com.smaato.sdk.core.remoteconfig.publisher.b_2.i(listener, referrerMap)
        } catch (e: RemoteException) {
            Logger.warn(tag, "onInstallReferrerSetupFinished() :: encountered remote exeption")
            ErrorReporter.report(PiException("onInstallReferrerSetupFinished() :: encountered remote exeption", e))
        } catch (e: Exception) {
            Logger.warn(
                tag,
                "onInstallReferrerSetupFinished() :: Encountered exception while fetching install referral data. Reason : ${e.message}",
            )
            ErrorReporter.report(
                PiException(
                    "onInstallReferrerSetupFinished() :: Encountered exception while fetching install referral data",
                    e,
                ),
            )
        } finally {
            // The connection is ended after a success or after any caught failure.
            client.endConnection()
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
