package app.library;

import app.work.CrashReportHandler;

import java.util.Set;

public final class NamesContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public CrashReportHandler L$0;
    public Set L$1;
    public LookupEntry L$2;
    public int label;
    public Object result;
    public final CrashReportHandler this$0;

    public NamesContinuation(CrashReportHandler crashReportHandler, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = crashReportHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so process continues at the saved label.
        this.label |= Integer.MIN_VALUE;
        // null is passed because the needed state sits in this continuation.
        return CrashReportHandler.process(this.this$0, null, this);
    }
}
