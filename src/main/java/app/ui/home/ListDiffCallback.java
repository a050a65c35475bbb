/*
 * Tells a RecyclerView diff which items match and whether their contents changed. The mode chosen
 * at construction decides the item type: 0 compares FolderCacheEntry objects, and any other value
 * compares MediaItem objects.
 */
package app.ui.home;

import app.model.FolderCacheEntry;
import app.model.MediaItem;

import androidx.recyclerview.widget.DiffUtil;

public final class ListDiffCallback<T> extends DiffUtil.ItemCallback<T> {

    public final int mode;

    public ListDiffCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean areContentsTheSame(T oldItem, T newItem) {
        switch (this.mode) {
            case 0:
                FolderCacheEntry folderCacheEntry = (FolderCacheEntry) oldItem;
                FolderCacheEntry folderCacheEntry2 = (FolderCacheEntry) newItem;
                // Two folders count as unchanged when the name and the video count match. Swapping
                // one video for another keeps the count and is not seen as a change.
                return folderCacheEntry.folderName.equals(folderCacheEntry2.folderName) && folderCacheEntry.videos.size() == folderCacheEntry2.videos.size();
            default:
                return ((MediaItem) oldItem).equals((MediaItem) newItem);
        }
    }

    @Override
    public final boolean areItemsTheSame(T oldItem, T newItem) {
        switch (this.mode) {
            case 0:
                // Folder identity is the path, so a renamed folder at the same path is the same
                // item with new contents.
                return ((FolderCacheEntry) oldItem).folderPath.equals(((FolderCacheEntry) newItem).folderPath);
            default:
                // Media items match by id alone, so an item with the same id but other fields is
                // treated as an update of the same row.
                return ((MediaItem) oldItem).id == ((MediaItem) newItem).id;
        }
    }
}
