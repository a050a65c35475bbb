package app.library;

import app.tasks.StoreViewModelHolder;

import java.util.Iterator;

public final class FilterContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public StoreViewModelHolder L$0;
    public PathBatch L$1;
    public Iterator L$2;
    public int label;
    public Object result;
    public final StoreViewModelHolder this$0;

    public FilterContinuation(StoreViewModelHolder storeViewModelHolder, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = storeViewModelHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so process picks up at the saved label.
        this.label |= Integer.MIN_VALUE;
        // null is passed because the needed state sits in this continuation.
        return this.this$0.process(null, this);
    }
}
