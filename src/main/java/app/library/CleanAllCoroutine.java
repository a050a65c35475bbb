package app.library;

import app.sync.UploadScheduler;
import app.dispatch2.CallbackDelegate;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class CleanAllCoroutine extends L9.i_2 implements S9.e_2 {
    /**
     * create passes the same counter and scope on, so every copy shares them.
     */
    public final AtomicInteger counter;
    public final da.m_2 scope;
    public final List $paths;
    public final UploadScheduler store;

    public CleanAllCoroutine(UploadScheduler uploadScheduler, List list, AtomicInteger atomicInteger, da.m_2 scope, J9.d_2 continuation) {
        super(2, continuation);
        this.store = uploadScheduler;
        this.$paths = list;
        this.counter = atomicInteger;
        this.scope = scope;
    }

    @Override
    public final J9.d_2 create(Object obj, J9.d_2 continuation) {
        return new CleanAllCoroutine(this.store, this.$paths, this.counter, this.scope, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CleanAllCoroutine) create((da.x_2) obj, (J9.d_2) obj2)).invokeSuspend(F9.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        K9.a_2 aVar = K9.a_2.COROUTINE_SUSPENDED;
        Fa.b_2.C(obj);
        ((CallbackDelegate) this.store.pendingRecords).scanFiles(
            this.$paths,
            new CountdownCallback(this.counter, this.scope, 1)
        );
        // Returns as soon as the paths are handed off; the result arrives later through
        // CountdownCallback with counter and scope.
        return F9.m_2.a;
    }
}
