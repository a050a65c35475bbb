package app.library;

import app.sync.UploadScheduler;

import java.util.ArrayList;
import java.util.List;

public final class CollectContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public UploadScheduler L$0;
    public List L$1;
    public ArrayList L$2;
    public int label;
    public Object result;
    public final UploadScheduler this$0;

    public CollectContinuation(UploadScheduler uploadScheduler, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = uploadScheduler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so the saved label is used.
        this.label |= Integer.MIN_VALUE;
        // uploadPending is static and takes the scheduler as its first argument.
        return UploadScheduler.uploadPending(this.this$0, this);
    }
}
