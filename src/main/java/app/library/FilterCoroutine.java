package app.library;

import app.model.MediaItem;

import java.util.HashSet;
import java.util.Iterator;

public final class FilterCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2 {
    public final AppConfig appConfig;
    public final SyncRequest request;
    public final LibraryScanController store;

    public FilterCoroutine(SyncRequest syncRequest, LibraryScanController libraryScanController, AppConfig appConfig, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.request = syncRequest;
        this.store = libraryScanController;
        this.appConfig = appConfig;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // The new instance shares request, store and appConfig.
        return new FilterCoroutine(this.request, this.store, this.appConfig, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FilterCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons aVar = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        Fa.b_2.C(obj);
        // Item ids are collected lazily on first use
        if (this.request.ids == null) {
            SyncRequest acquireEvaluateRequest = this.request;
            Iterable items = (Iterable) acquireEvaluateRequest.items;
            // A set, so items that share an id collapse into one entry.
            HashSet hashSet = new HashSet();
            Iterator it = items.iterator();
            while (it.hasNext()) {
                hashSet.add(((MediaItem) it.next()).id);
            }
            // Cached on the request; later runs reuse it even if items has changed since.
            acquireEvaluateRequest.ids = hashSet;
        }
        // retryControl gets the full items, not the ids; the ids here only fill request.ids.
        return this.store.retryControl.invoke(this.request.items, this.appConfig);
    }
}
