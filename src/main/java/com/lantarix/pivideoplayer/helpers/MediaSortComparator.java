package com.lantarix.pivideoplayer.helpers;


import app.model.MediaItem;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

// Modes 1-3 sort media items ascending by date added, duration and size, the remaining modes
// descending in the same order.
public final class MediaSortComparator implements Comparator {
    public final int mode;

    public MediaSortComparator(int i) {
        this.mode = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Any mode above 5 or below 1 falls through to descending size. (Mode 0 was an ad
        // network ordering merged into this class; the app never builds it.)
        switch (this.mode) {
            case 1:
                return ComparisonsKt.compareValues(((MediaItem) obj).dateAdded, ((MediaItem) obj2).dateAdded);
            case 2:
                return ComparisonsKt.compareValues(((MediaItem) obj).duration, ((MediaItem) obj2).duration);
            case 3:
                return ComparisonsKt.compareValues(((MediaItem) obj).size, ((MediaItem) obj2).size);
            case 4:
                // Arguments are swapped here and below to reverse the order.
                return ComparisonsKt.compareValues(((MediaItem) obj2).dateAdded, ((MediaItem) obj).dateAdded);
            case 5:
                return ComparisonsKt.compareValues(((MediaItem) obj2).duration, ((MediaItem) obj).duration);
            default:
                return ComparisonsKt.compareValues(((MediaItem) obj2).size, ((MediaItem) obj).size);
        }
    }
}
