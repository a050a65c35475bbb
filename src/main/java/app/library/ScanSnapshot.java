package app.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ScanSnapshot {
    public final List roots;
    public final ArrayList files;
    public final HashMap sizes;
    public final HashMap hashes;

    /**
     * Keeps the passed list and maps themselves; later changes by the caller show here.
     */
    public ScanSnapshot(List list, ArrayList arrayList, HashMap hashMap, HashMap hashMap2) {
        this.roots = list;
        this.files = arrayList;
        this.sizes = hashMap;
        this.hashes = hashMap2;
    }
}
