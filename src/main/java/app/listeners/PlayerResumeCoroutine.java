package app.listeners;

import com.lantarix.pivideoplayer.ui.activity.PlayerActivity;

import continuations.Continuation;
import coroutines.SuspendLambda;
import functions.Function2;
import app.coroutine.CoroutineSuspendState;
import results.IntentUtils;
import scopes.CoroutineScope;
import units.Unit;

/**
 * Coroutine body that calls resumeFromPosition on the player activity.
 */
public final class PlayerResumeCoroutine extends SuspendLambda implements Function2 {

    public final PlayerActivity activity;

    public PlayerResumeCoroutine(PlayerActivity activity, Continuation completion) {
        // Arity 2 matches Function2: the scope and the continuation.
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PlayerResumeCoroutine(this.activity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invoke wraps the same activity in a fresh instance and runs it without suspending.
        PlayerResumeCoroutine coroutine = (PlayerResumeCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSuspendState suspended = CoroutineSuspendState.COROUTINE_SUSPENDED;
        // A failed result is rethrown before the activity is touched, so resumeFromPosition never
        // runs after a failure.
        IntentUtils.throwOnFailure(result);
        String tag = PlayerActivity.logTag;
        this.activity.resumeFromPosition();

        return Unit.INSTANCE;
    }
}
