/*
 * Shows folder entries in a list, one row per entry, with selection highlighting, a thumbnail from
 * the folder's first video, a video count and an icon chosen from the folder path. Each time a new
 * list is submitted, the adapter rebuilds a per-position list of section letters and drops
 * selected keys for folders that left the list. Each holder receives the fragment listener and
 * this adapter, and is registered as the click and long-click handler for its row container and
 * overflow button.
 */
package app.ui.home

import app.model.FolderCacheEntry
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.ui.holders.FolderViewHolder
import app.videolist.DirectoryListFragment
import com.bumptech.glide.Glide
import com.lantarix.pivideoplayer.R
import app.callbacks.NavigationCallback
import app.selection.SelectionTracker
import android.content.ContentUris
import android.provider.MediaStore
import java.util.Locale

class DirectoryAdapter(private val context: Context, private val listener: DirectoryListFragment) :
    ListAdapter<FolderCacheEntry, FolderViewHolder>(ListDiffCallback<FolderCacheEntry>(0)) {
    /**
     * Every row, whatever its view type, inflates this same layout.
     */
    private val layoutResId = R.layout.title_header_separator
    /**
     * Selection is keyed by each entry's path, so a folder stays selected across list updates.
     */
    val selectionTracker = SelectionTracker(KeySelectors.BY_PACKAGE)
    /**
     * Holds one entry per position of the current list, with an empty string for unnamed folders,
     * so its size matches the list size after each rebuild.
     */
    private val sectionLetters: ArrayList<String> = ArrayList()
    var onSelectionChanged: NavigationCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)

        return FolderViewHolder(context, view, listener, this)
    }

    override fun onCurrentListChanged(
        previousList: MutableList<FolderCacheEntry>,
        currentList: MutableList<FolderCacheEntry>
    ) {
        // Cleared first so letters from the previous list do not pile up and each index lines up
        // with the new list's positions.
        sectionLetters.clear()
        for (entry in currentList) {
            var section = ""
            // Section is the upper-cased first letter of non-empty names, else empty
            if (entry.folderName.isNotEmpty()) {
                // Example: "videos" gives "V". The default locale is used, so the upper-casing
                // follows the device locale.
                section = entry.folderName.substring(0, 1).uppercase(Locale.getDefault())
            }
            sectionLetters.add(section)
        }

        // The listener gets the number of selected keys, and only when stale keys were dropped.
        if (selectionTracker.pruneStale(currentList)) {
            onSelectionChanged?.invoke(selectionTracker.selectedKeys.size)
        }
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val folderCache = getItem(position)
        // The lookup goes through the holder's adapter, and selection is keyed by folder path.
        val isSelected = holder.adapter.selectionTracker.isSelected(folderCache)
        val container = holder.container
        val context = holder.context
        if (isSelected) {
            container.setBackgroundColor(context.getColor(R.color.colorButton2))
        } else {
            container.setBackgroundColor(context.getColor(R.color.white))
        }
        // The folder shows the thumbnail of its first video.
        val firstVideo = folderCache.videos.firstOrNull()
        // With id 42 the model is the external video content URI with "/42" appended, and a folder
        // with no videos passes null.
        Glide.with(context).asBitmap()
            .load(firstVideo?.let { ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, it.id.toLong()) })
            .into(holder.thumbnailView)

        val overFlow = holder.overflowButton
        // The overflow button stays hidden on every row, though it still gets a click listener
        // below.
        overFlow.visibility = View.GONE
        val countView = holder.countView
        countView.visibility = View.VISIBLE
        val count = folderCache.videos.size
        // Example: 1 gives "1 Video", while 0 or 3 give "0 Videos" or "3 Videos".
        countView.text = if (count == 1) "$count Video" else "$count Videos"
        holder.titleView.text = folderCache.folderName
        // Icon for folders of well-known apps
        val pkg = folderCache.folderPath
        // The match is a case-insensitive substring test, and the first matching case wins. A path
        // containing both "whatsapp" and "camera" gets the WhatsApp icon, and "Downloads" matches
        // "download". -1 means no icon.
        val pinRes = when {
            pkg.contains("whatsapp", ignoreCase = true) -> R.drawable.ic_key_folder_whatsapp
            pkg.contains("camera", ignoreCase = true) -> R.drawable.ic_key_folder_picamera
            pkg.contains("shareit", ignoreCase = true) -> R.drawable.ic_key_folder_shareit
            pkg.contains("Hike", ignoreCase = true) -> R.drawable.ic_key_folder_hike
            pkg.contains("Telegram", ignoreCase = true) -> R.drawable.ic_key_folder_teligram
            pkg.contains("Snapchat", ignoreCase = true) -> R.drawable.ic_key_folder_snapchat
            pkg.contains("Skype", ignoreCase = true) -> R.drawable.ic_key_folder_skype
            pkg.contains("AzRecorder", ignoreCase = true) -> R.drawable.ic_avd_folder_az_recorder
            pkg.contains("ScreenCapture", ignoreCase = true) -> R.drawable.ic_key_folder_screen_capture
            pkg.contains("Mobizen", ignoreCase = true) -> R.drawable.ic_key_folder_mobizen
            pkg.contains("download", ignoreCase = true) -> R.drawable.ic_key_folder_downloads
            else -> -1
        }

        val pin = holder.pinView
        // Visibility is set in both branches, so a recycled row never keeps the icon from an
        // earlier folder.
        if (pinRes != -1) {
            pin.setImageResource(pinRes)
            pin.visibility = View.VISIBLE
        } else {
            pin.visibility = View.GONE
        }

        // The holder itself handles clicks and long clicks for the row.
        container.setOnClickListener(holder)
        container.setOnLongClickListener(holder)
        overFlow.setOnClickListener(holder)
    }
}
