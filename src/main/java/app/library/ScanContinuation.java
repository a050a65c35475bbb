package app.library;

import V2.R0_2;

import app.support.SharedUtilities;
import app.model.MediaItem;
import java.util.HashMap;
import java.util.Set;

public final class ScanContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int I$0;
    public int I$1;
    public int I$2;
    public SharedUtilities L$0;
    public R0_2 L$1;
    public Set L$2;
    public HashMap L$3;
    public Integer L$4;
    public ScanProgress L$5;
    public MediaItem L$6;
    public long J$0;
    public int label;
    public Object result;
    public final SharedUtilities this$0;

    public ScanContinuation(SharedUtilities sharedUtilities, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = sharedUtilities;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so the saved label is used.
        this.label |= Integer.MIN_VALUE;
        // The I$, L$ and J$ fields keep fetchAvailableItems' locals across suspension; label
        // records where to go on.
        return this.this$0.fetchAvailableItems(null, this);
    }
}
