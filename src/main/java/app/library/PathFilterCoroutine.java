package app.library;

import app.sync.UploadScheduler;

import java.util.ArrayList;
import java.util.HashMap;

public final class PathFilterCoroutine extends L9.i_2 implements S9.e_2 {
    public final ArrayList $paths;
    public final UploadScheduler store;

    public PathFilterCoroutine(UploadScheduler uploadScheduler, ArrayList arrayList, J9.d_2 continuation) {
        super(2, continuation);
        this.store = uploadScheduler;
        this.$paths = arrayList;
    }

    @Override
    public final J9.d_2 create(Object obj, J9.d_2 continuation) {
        return new PathFilterCoroutine(this.store, this.$paths, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PathFilterCoroutine) create((da.x_2) obj, (J9.d_2) obj2)).invokeSuspend(F9.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        K9.a_2 aVar = K9.a_2.COROUTINE_SUSPENDED;
        Fa.b_2.C(obj);
        UploadScheduler store = this.store;
        // Match results are cached per normalized path
        HashMap cache = new HashMap();
        ArrayList filtered = new ArrayList();
        for (Object item : this.$paths) {
            String path = (String) item;
            StorageVolumeRegistry registry = (StorageVolumeRegistry) store.retryRecords;
            // normalize may return null for a path.
            String normalized = registry.normalize(path);
            boolean z = false;
            // A null normalization drops the path without calling matches.
            if (normalized != null) {
                Object cached = cache.get(normalized);
                // Cached values are boxed results of matches and never null, so null here only
                // means a miss.
                if (cached == null) {
                    cached = registry.matches(normalized);
                    cache.put(normalized, cached);
                }
                z = ((Boolean) cached).booleanValue();
            }
            if (z) {
                // The original path is kept in input order, not its normalized form; duplicate
                // inputs stay duplicated.
                filtered.add(item);
            }
        }
        return filtered;
    }
}
