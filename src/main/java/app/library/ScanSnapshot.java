package app.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.FolderCacheEntry;
import app.model.MediaItem;

public final class ScanSnapshot {
    public final List<FolderCacheEntry> folders;
    public final ArrayList<MediaItem> items;
    public final HashMap<String, MediaItem> pathLookup;
    public final HashMap<String, FolderCacheEntry> dirToMediaFiles;

    /**
     * Keeps the passed list and maps themselves; later changes by the caller show here.
     */
    public ScanSnapshot(List<FolderCacheEntry> list, ArrayList<MediaItem> arrayList, HashMap<String, MediaItem> hashMap, HashMap<String, FolderCacheEntry> hashMap2) {
        this.folders = list;
        this.items = arrayList;
        this.pathLookup = hashMap;
        this.dirToMediaFiles = hashMap2;
    }
}
