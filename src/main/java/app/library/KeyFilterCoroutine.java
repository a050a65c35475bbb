package app.library;

import app.tasks.StoreViewModelHolder;
import app.sync.tasks.SwitchTask;

import java.util.Set;

public final class KeyFilterCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2 {
    public final StoreViewModelHolder session;
    public final Set keys;
    public final da.Y_2 flow;

    public KeyFilterCoroutine(StoreViewModelHolder storeViewModelHolder, Set set, da.Y_2 flow, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.session = storeViewModelHolder;
        this.keys = set;
        this.flow = flow;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Each run gets a fresh instance on the given continuation; session, keys and flow are
        // shared with it.
        return new KeyFilterCoroutine(this.session, this.keys, this.flow, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((KeyFilterCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons aVar = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        Fa.b_2.C(obj);
        StorageWalker store = (StorageWalker) this.session.storageWalker;
        // The root value is read anew on each run, so it follows the provider's current result.
        Object value = ((FunctionRefDispatcher) this.session.rootProvider).invoke();
        SwitchTask task = new SwitchTask(this.flow, 12);
        // The walk runs on this thread and its result is the coroutine's result.
        return store.walk(value, this.keys, task);
    }
}
