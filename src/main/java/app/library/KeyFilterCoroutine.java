package app.library;

import app.tasks.StoreViewModelHolder;
import app.sync.tasks.SwitchTask;

import java.util.Set;

public final class KeyFilterCoroutine extends L9.i_2 implements S9.e_2 {
    public final StoreViewModelHolder session;
    public final Set keys;
    public final da.Y_2 flow;

    public KeyFilterCoroutine(StoreViewModelHolder storeViewModelHolder, Set set, da.Y_2 flow, J9.d_2 continuation) {
        super(2, continuation);
        this.session = storeViewModelHolder;
        this.keys = set;
        this.flow = flow;
    }

    @Override
    public final J9.d_2 create(Object obj, J9.d_2 continuation) {
        // Each run gets a fresh instance on the given continuation; session, keys and flow are
        // shared with it.
        return new KeyFilterCoroutine(this.session, this.keys, this.flow, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((KeyFilterCoroutine) create((da.x_2) obj, (J9.d_2) obj2)).invokeSuspend(F9.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        K9.a_2 aVar = K9.a_2.COROUTINE_SUSPENDED;
        Fa.b_2.C(obj);
        StorageWalker store = (StorageWalker) this.session.storageWalker;
        // The root value is read anew on each run, so it follows the provider's current result.
        Object value = ((FunctionRefDispatcher) this.session.rootProvider).invoke();
        SwitchTask task = new SwitchTask(this.flow, 12);
        // The walk runs on this thread and its result is the coroutine's result.
        return store.walk(value, this.keys, task);
    }
}
