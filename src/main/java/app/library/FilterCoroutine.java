package app.library;

import app.model.MediaItem;

import java.util.HashSet;
import java.util.Iterator;

public final class FilterCoroutine extends L9.i_2 implements S9.e_2 {
    public final AppConfig appConfig;
    public final SyncRequest request;
    public final LibraryScanController store;

    public FilterCoroutine(SyncRequest syncRequest, LibraryScanController libraryScanController, AppConfig appConfig, J9.d_2 continuation) {
        super(2, continuation);
        this.request = syncRequest;
        this.store = libraryScanController;
        this.appConfig = appConfig;
    }

    @Override
    public final J9.d_2 create(Object obj, J9.d_2 continuation) {
        // The new instance shares request, store and appConfig.
        return new FilterCoroutine(this.request, this.store, this.appConfig, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FilterCoroutine) create((da.x_2) obj, (J9.d_2) obj2)).invokeSuspend(F9.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        K9.a_2 aVar = K9.a_2.COROUTINE_SUSPENDED;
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
