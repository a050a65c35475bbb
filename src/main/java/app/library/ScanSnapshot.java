package app.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ScanSnapshot {
    public final List folders;
    public final ArrayList items;
    public final HashMap pathLookup;
    public final HashMap dirToMediaFiles;

    /**
     * Keeps the passed list and maps themselves; later changes by the caller show here.
     */
    public ScanSnapshot(List list, ArrayList arrayList, HashMap hashMap, HashMap hashMap2) {
        this.folders = list;
        this.items = arrayList;
        this.pathLookup = hashMap;
        this.dirToMediaFiles = hashMap2;
    }
}
