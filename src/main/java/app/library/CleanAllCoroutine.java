package app.library;

import app.sync.UploadScheduler;
import app.dispatch2.CallbackDelegate;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class CleanAllCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2 {
    /**
     * create passes the same counter and scope on, so every copy shares them.
     */
    public final AtomicInteger counter;
    public final da.m_2 scope;
    public final List $paths;
    public final UploadScheduler store;

    public CleanAllCoroutine(UploadScheduler uploadScheduler, List list, AtomicInteger atomicInteger, da.m_2 scope, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.store = uploadScheduler;
        this.$paths = list;
        this.counter = atomicInteger;
        this.scope = scope;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new CleanAllCoroutine(this.store, this.$paths, this.counter, this.scope, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CleanAllCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons aVar = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        Fa.b_2.C(obj);
        ((CallbackDelegate) this.store.pendingRecords).scanFiles(
            this.$paths,
            new CountdownCallback(this.counter, this.scope, 1)
        );
        // Returns as soon as the paths are handed off; the result arrives later through
        // CountdownCallback with counter and scope.
        return kotlin.Unit.INSTANCE;
    }
}
