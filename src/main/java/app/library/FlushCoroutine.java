package app.library;

public final class FlushCoroutine extends L9.i_2 implements S9.e_2 {
    public FlushCoroutine(int i, J9.d_2 continuation) {
        super(i, continuation);
    }

    @Override
    public final J9.d_2 create(Object obj, J9.d_2 continuation) {
        // Always rebuilt with 2, whatever value the first instance got as i.
        return new FlushCoroutine(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FlushCoroutine) create((da.x_2) obj, (J9.d_2) obj2)).invokeSuspend(F9.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        K9.a_2 aVar = K9.a_2.COROUTINE_SUSPENDED;
        Fa.b_2.C(obj);
        // The volume source is looked up on each run, not held.
        LibraryRegistry.getVolumeSource().flush();
        return F9.m_2.a;
    }
}
