package com.lantarix.pivideoplayer.helpers;

import java.util.Comparator;

import app.model.MediaItem;
import app.model.FolderCacheEntry;

import util.CloseHelper;

import app.player.ui.SortComparator;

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
        // any other mode needs a SortComparator and FolderCacheEntry arguments.
        switch (this.mode) {
            case 0:
                return comparator.compare(((MediaItem) o1).name, ((MediaItem) o2).name);
            case 1:
                return comparator.compare(((MediaItem) o2).name, ((MediaItem) o1).name);
            default:
                int compare = ((SortComparator) this.comparator).compare(o1, o2);
                // Ties from the delegate are broken by folder name, so entries it calls equal
                // still get a fixed order.
                return compare == 0 ? CloseHelper.compareValues(((FolderCacheEntry) o1).name, ((FolderCacheEntry) o2).name) : compare;
        }
    }
}
