package app.library;

import app.controls.ControlsBinding;

public final class LoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ControlsBinding L$0;
    public int label;
    public Object result;
    public final ControlsBinding this$0;

    public LoadContinuation(ControlsBinding controlsBinding, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = controlsBinding;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume, so load continues at the saved label.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.load(null, this);
    }
}
