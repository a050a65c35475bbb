package com.lantarix.pivideoplayer.helpers;

import app.collections.EmptyList;
import app.collections.ListUtils;

import ranges.ListsKt;

import app.common.AbstractTextHost;

import ads.AdNetwork;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class ReplayState {
    public static List items = EmptyList.INSTANCE;
    public static final HashMap cache = new HashMap();
    public static String currentKey;
    public static boolean paused;
    public static Long lastTime;
    public static long maxTime;
    public static final ReplayState INSTANCE = new ReplayState();
    public static final HashMap timesByKey = new HashMap();
    public static final LinkedHashSet seenKeys = new LinkedHashSet();

    /**
     * Entries for the current key go into items unless paused; entries for other keys collect in
     * cache, and are dropped once the key is in seenKeys.
     */
    public static final void appendEntries(String key, AdNetwork entry) {
        if (key.equals(currentKey)) {
            if (paused) {
                return;
            }
            // The new entry is placed before the existing items and the combined list is then
            // passed through mergeRanges.
            items = ListsKt.mergeRanges(ListUtils.plus((Iterable) AbstractTextHost.singletonListOf(entry), items));
        } else {
            if (seenKeys.contains(key)) {
                return;
            }
            HashMap hashMap = cache;
            List list = (List) hashMap.get(key);
            // A key with no cached list yet starts from the empty list.
            if (list == null) {
                list = EmptyList.INSTANCE;
            }
            hashMap.put(key, ListsKt.mergeRanges(ListUtils.plus((Iterable) AbstractTextHost.singletonListOf(entry), (Collection) list)));
        }
    }

    public static final void updateMaxTime(long time) {
        // Only raised while a key is current and not paused; an earlier time never lowers it.
        if (currentKey != null && !paused) {
            maxTime = Math.max(maxTime, time);
        }
    }
}
