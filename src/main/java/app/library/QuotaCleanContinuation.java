package app.library;

import app.sync.UploadScheduler;

public final class QuotaCleanContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public UploadScheduler L$0;
    public da.m_2 L$1;
    public int label;
    public Object result;
    public final UploadScheduler this$0;

    public QuotaCleanContinuation(UploadScheduler uploadScheduler, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = uploadScheduler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so the saved label is used again.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.sendBatch(null, this);
    }
}
