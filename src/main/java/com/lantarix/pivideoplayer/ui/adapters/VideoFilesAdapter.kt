/*
 * Shows video media items as RecyclerView rows, each with a thumbnail, duration, title, size and a
 * background colour that reflects selection. Selection lives in a SelectionTracker: submitting a
 * new list prunes keys of vanished items and reports the new count, refreshItem toggles one item
 * and redraws its row, and clearSelection redraws every row that was selected. Rows whose key is
 * not in VideoRecordsUtil.playedKeys register their holder with NewVideoEvents.observable and are
 * remembered in a set. Recycling a row or destroying the activity unregisters those holders. The
 * adapter observes the activity lifecycle from construction until ON_DESTROY.
 */
package com.lantarix.pivideoplayer.ui.adapters

import android.content.ContentUris
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.events.NewVideoEvents
import pi.logger.LogHelper
import app.model.MediaItem
import app.selection.SelectionTracker
import app.ui.holders.VideoFilesViewHolder
import app.ui.home.ListDiffCallback
import app.ui.home.KeySelectors
import callbacks.ItemSelectionCallback
import app.media4.VideoRecordsUtil
import app.media4.VideoUtils
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.signature.ObjectKey
import com.lantarix.pivideoplayer.R

class VideoFilesAdapter(
    private val activity: AppCompatActivity,
    private val itemListener: ItemSelectionCallback, private val glideManager: RequestManager
) : ListAdapter<MediaItem, RecyclerView.ViewHolder>(
    ListDiffCallback(1)
), LifecycleObserver {
    private val TAG: String = LogHelper.toLogTag("VideoFilesAdapter")

    /**
     * Receives the number of selected keys after a list change has pruned some of them; its return
     * value is ignored.
     */
    @JvmField
    var selectionListener: ((Int) -> Any?)? = null
    private val itemLayoutRes: Int =
        R.layout.item_video
    val selectionTracker = SelectionTracker(KeySelectors.BY_ID)
    /**
     * Holders currently registered with NewVideoEvents.observable; being a set, rebinding the same
     * holder does not add it twice.
     */
    private val newVideoObserverViewHolders = LinkedHashSet<VideoFilesViewHolder>()

    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Runs after ListAdapter has applied a submitted list; the listener fires only when pruneStale
     * returns true, so an unchanged selection stays silent.
     */
    override fun onCurrentListChanged(previous: List<MediaItem>, current: List<MediaItem>) {
        if (selectionTracker.pruneStale(current)) {
            selectionListener?.invoke(selectionTracker.selectedKeys.size)
        }
    }

    fun clearSelection() {
        // Row indices are taken before the keys are cleared, since afterwards the tracker no
        // longer knows which rows were selected; this method does not notify selectionListener.
        val indices = selectionTracker.removeSelectedIndices(currentList)
        selectionTracker.selectedKeys.clear()
        for ( index in indices) {
            notifyItemChanged(index)
        }
    }

    val selectedCount: Int
        get() = selectionTracker.selectedKeys.size

    val selectedItems: ArrayList<MediaItem>
        get() = selectionTracker.selectedItems(currentList)

    /**
     * Toggles the item's selection and rebinds its row; an item not in the current list (index -1)
     * is toggled but no row is redrawn.
     */
    fun refreshItem(mediaItem: MediaItem) {
        selectionTracker.toggle(mediaItem)
        val idx = currentList.indexOfFirst { it.id == mediaItem.id }
        if (idx >= 0) notifyItemChanged(idx)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy() {
        LogHelper.logVerbose(
            TAG,
            "onActivityDestroy() ::  VideoFilesAdapter - activity is destroyed. clearing the newVideoObserverViewHolders with size = " + newVideoObserverViewHolders.size
        )
        // Unregisters every remembered holder so the process-wide observable stops referencing
        // views of a destroyed activity.
        for (holder in newVideoObserverViewHolders) {
            NewVideoEvents.observable.deleteObserver(holder)
        }
        activity.lifecycle.removeObserver(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders always come from onCreateViewHolder, so the cast holds and holder.adapter is
        // this adapter.
        val videoHolder = holder as VideoFilesViewHolder
        val item = getItem(position)!!
        val adapter = videoHolder.adapter
        val tracker = adapter.selectionTracker
        val isSelected = tracker.selectedKeys.contains(tracker.keySelector(item))
        val rootLayout = videoHolder.container
        val context = videoHolder.context
        // Rebinding is the only place the background is set, which is why selection changes call
        // notifyItemChanged.
        if (isSelected) {
            rootLayout.setBackgroundColor(context.getColor(2131099718))
        } else {
            rootLayout.setBackgroundColor(context.getColor(2131099822))
        }
        // The signature joins id, dateAdded and size. For example, id 42 added at 1000 with 5000
        // bytes gives "42_1000_5000", so a file replaced in place gets a new cache key.
        videoHolder.requestManager.asBitmap()
            .load(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.id.toLong()))
            .signature(ObjectKey("${item.id}_${item.dateAdded}_${item.size}"))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transform(CenterCrop(), RoundedCorners(12))
            .into(videoHolder.thumbnail)
        // Holders are reused, so both views are made visible again on every bind.
        val optionsButton = videoHolder.overflowButton
        optionsButton.visibility = View.VISIBLE
        val durationView = videoHolder.durationView
        durationView.visibility = View.VISIBLE
        durationView.text = VideoUtils.formatDuration(item.duration)
        videoHolder.titleView.text = item.title
        videoHolder.subtitleView.text = VideoUtils.formatSize(item.size)
        // The key is stored on the holder and checked against playedKeys while holding that set's
        // monitor.
        val concatKey = VideoRecordsUtil.keyOf(item)
        videoHolder.currentKey = concatKey
        // Only items not yet recorded listen for new-video updates
        if (!synchronized(VideoRecordsUtil.playedKeys) { VideoRecordsUtil.playedKeys.contains(concatKey) }) {
            NewVideoEvents.observable.addObserver(videoHolder)
            adapter.newVideoObserverViewHolders.add(videoHolder)
        }
        videoHolder.updateEmptyState()
        // The holder itself handles row clicks, long presses and the overflow button.
        rootLayout.setOnClickListener(videoHolder)
        rootLayout.setOnLongClickListener(videoHolder)
        optionsButton.setOnClickListener(videoHolder)
    }

    /**
     * Each holder gets this adapter so binding and recycling can reach its tracker and observer
     * set.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
        return VideoFilesViewHolder(activity, view, itemListener, this, glideManager)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val videoHolder = holder as VideoFilesViewHolder
        // Unregistering before reuse stops a recycled holder from reacting to events meant for its
        // old item.
        NewVideoEvents.observable.deleteObserver(videoHolder)
        val adapter = videoHolder.adapter
        if (adapter.newVideoObserverViewHolders.contains(videoHolder)) {
            adapter.newVideoObserverViewHolders.remove(videoHolder)
        }
        // Cancels any pending thumbnail load so a late bitmap cannot land in the view after it is
        // rebound to another item.
        videoHolder.requestManager.clear(videoHolder.thumbnail)
    }
}
