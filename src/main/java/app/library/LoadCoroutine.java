package app.library;

import app.controls.ControlsBinding;

public final class LoadCoroutine extends L9.i_2 implements S9.e_2 {
    public final ControlsBinding owner;

    public LoadCoroutine(ControlsBinding controlsBinding, J9.d_2 continuation) {
        super(2, continuation);
        this.owner = controlsBinding;
    }

    @Override
    public final J9.d_2 create(Object obj, J9.d_2 continuation) {
        // The new instance shares the same owner and gets the given continuation.
        return new LoadCoroutine(this.owner, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadCoroutine) create((da.x_2) obj, (J9.d_2) obj2)).invokeSuspend(F9.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        K9.a_2 aVar = K9.a_2.COROUTINE_SUSPENDED;
        Fa.b_2.C(obj);
        // The function's result is returned as is; this body never suspends on its own.
        return ((FunctionRefDispatcher) this.owner.function).invoke();
    }
}
