package app.library;

import app.sync.UploadScheduler;

import java.util.ArrayList;
import java.util.HashMap;

public final class PathFilterCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2 {
    public final ArrayList $paths;
    public final UploadScheduler store;

    public PathFilterCoroutine(UploadScheduler uploadScheduler, ArrayList arrayList, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.store = uploadScheduler;
        this.$paths = arrayList;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new PathFilterCoroutine(this.store, this.$paths, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PathFilterCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons aVar = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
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
