/*
 * Kotlin coroutine body that, when run, calls resumeFromPosition on the captured PlayerActivity
 * and then completes with Unit; it never suspends.
 */
package app.listeners;

import com.lantarix.pivideoplayer.ui.activity.PlayerActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;

/**
 * Coroutine body that calls resumeFromPosition on the player activity.
 */
public final class PlayerResumeCoroutine extends SuspendLambda implements Function2 {

    public final PlayerActivity activity;

    public PlayerResumeCoroutine(PlayerActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    /**
     * Builds a new instance bound to the same activity and the given completion; the value
     * argument is ignored.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PlayerResumeCoroutine(this.activity, completion);
    }

    /**
     * Creates a fresh coroutine and runs its body at once with Unit as the prior result; whatever
     * invokeSuspend returns is dropped and Unit is returned.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        PlayerResumeCoroutine coroutine = (PlayerResumeCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the incoming result is a Kotlin failure; Unit passes through.
        ResultKt.throwOnFailure(result);
        String tag = PlayerActivity.logTag;
        this.activity.resumeFromPosition();

        return Unit.INSTANCE;
    }
}
