package com.lantarix.pivideoplayer.helpers;

import java.util.Comparator;

import app.model.MediaItem;
import app.model.FolderCacheEntry;

import kotlin.comparisons.ComparisonsKt;

public final class DelegatingComparator implements Comparator {
    public final Comparator comparator;
    public final int mode;

    public DelegatingComparator(Comparator comparator, int i) {
        this.mode = i;
        this.comparator = comparator;
    }

    @Override // java.util.Comparator
    public final int compare(Object o1, Object o2) {
        // Modes 0 and 1 order MediaItem names ascending and descending with the given comparator;
        // any other mode orders FolderCacheEntry arguments with the given comparator.
        switch (this.mode) {
            case 0:
                return comparator.compare(((MediaItem) o1).title, ((MediaItem) o2).title);
            case 1:
                return comparator.compare(((MediaItem) o2).title, ((MediaItem) o1).title);
            default:
                int compare = this.comparator.compare(o1, o2);
                // Ties from the delegate are broken by folder name, so entries it calls equal
                // still get a fixed order.
                return compare == 0 ? ComparisonsKt.compareValues(((FolderCacheEntry) o1).folderName, ((FolderCacheEntry) o2).folderName) : compare;
        }
    }
}
