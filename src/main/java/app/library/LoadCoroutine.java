package app.library;

import app.controls.ControlsBinding;

public final class LoadCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2 {
    public final ControlsBinding owner;

    public LoadCoroutine(ControlsBinding controlsBinding, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.owner = controlsBinding;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // The new instance shares the same owner and gets the given continuation.
        return new LoadCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons aVar = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        Fa.b_2.C(obj);
        // The function's result is returned as is; this body never suspends on its own.
        return ((FunctionRefDispatcher) this.owner.function).invoke();
    }
}
