/*
 * Static store of merged time ranges per key. Ranges for currentKey go into items and ranges for
 * other keys into cache, both merged by RangesKt.mergeRanges with the new entry first. paused
 * freezes items and maxTime for the current key, and keys in seenKeys receive no cache updates.
 */
package com.lantarix.pivideoplayer.helpers;

import app.intervals.RangesKt;

import model.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class ReplayState {
    public static List<TimeRange> items = Collections.emptyList();
    public static final HashMap<String, List<TimeRange>> cache = new HashMap<>();
    public static String currentKey;
    public static boolean paused;
    public static Long lastTime;
    public static long maxTime;
    public static final ReplayState INSTANCE = new ReplayState();
    public static final HashMap<String, Long> pendingCache = new HashMap<>();
    public static final LinkedHashSet<String> seenKeys = new LinkedHashSet<>();

    /**
     * key must be non-null, because key.equals is called on it.
     */
    public static final void appendEntries(String key, TimeRange entry) {
        if (key.equals(currentKey)) {
            if (paused) {
                return;
            }
            List<TimeRange> combined = new ArrayList<>();
            combined.add(entry);
            combined.addAll(items);
            // items is replaced by a new merged list and is never changed in place.
            items = RangesKt.mergeRanges(combined);
        } else {
            if (seenKeys.contains(key)) {
                return;
            }
            List<TimeRange> list = cache.get(key);
            if (list == null) {
                // A key with no cached list starts from empty.
                list = Collections.emptyList();
            }
            List<TimeRange> combined = new ArrayList<>();
            combined.add(entry);
            combined.addAll(list);
            cache.put(key, RangesKt.mergeRanges(combined));
        }
    }

    public static final void updateMaxTime(long time) {
        if (currentKey != null && !paused) {
            // maxTime only grows: a value of 40 followed by 25 leaves 40.
            maxTime = Math.max(maxTime, time);
        }
    }
}
