package app.library;

import app.controls.ControlsBinding;

public final class LoadContinuation extends L9.c_2 {
    public ControlsBinding L$0;
    public int label;
    public Object result;
    public final ControlsBinding this$0;

    public LoadContinuation(ControlsBinding controlsBinding, L9.c_2 completion) {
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
