package app.ui.home;

import app.model.FolderCacheEntry;
import app.model.MediaItem;

public final class ListDiffCallback extends androidx.recyclerview.widget.d_2 {

    public final int mode;

    public ListDiffCallback(int mode) {
        this.mode = mode;
    }

    /**
     * Folders count as unchanged when the name and item count match, so replacing items without
     * changing the count goes unseen. Media items use equals.
     */
    @Override
    public final boolean a(Object oldItem, Object newItem) {
        switch (this.mode) {
            case 0:
                FolderCacheEntry folderCacheEntry = (FolderCacheEntry) oldItem;
                FolderCacheEntry folderCacheEntry2 = (FolderCacheEntry) newItem;
                return folderCacheEntry.name.equals(folderCacheEntry2.name) && folderCacheEntry.items.size() == folderCacheEntry2.items.size();
            default:
                return ((MediaItem) oldItem).equals((MediaItem) newItem);
        }
    }

    /**
     * Folders are matched by key and media items by id. Any mode other than 0 casts to MediaItem.
     */
    @Override
    public final boolean b(Object oldItem, Object newItem) {
        switch (this.mode) {
            case 0:
                return ((FolderCacheEntry) oldItem).key.equals(((FolderCacheEntry) newItem).key);
            default:
                return ((MediaItem) oldItem).id == ((MediaItem) newItem).id;
        }
    }
}
