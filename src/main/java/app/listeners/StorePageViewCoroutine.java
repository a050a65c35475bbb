/*
 * Coroutine body that reads the store state once and sends at most one analytics event per
 * outcome: the screen event on success and the load-failure event on failure. The two Boolean
 * flags are MutableValues supplied by the caller, so a rerun with the same flag objects skips an
 * event that was already sent. Any other state sends nothing.
 */
package app.listeners;

import app.analytics.EventManager;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import state.MutableValue;
import store.StoreState;
import store.StoreStateFailure;
import store.StoreStateSuccess;
import kotlin.Unit;

/**
 * Tracks "store_page_viewed" once when the store page has loaded, and the load failure once when it has failed.
 */
public final class StorePageViewCoroutine extends SuspendLambda implements Function2 {

    /**
     * viewState must hold a StoreState or null, or the cast in invokeSuspend throws.
     */
    public final MutableValue viewState;
    /**
     * Both flags must hold non-null Booleans, because they are unboxed before the check.
     */
    public final MutableValue viewedEventSent;
    public final MutableValue failedEventSent;

    public StorePageViewCoroutine(MutableValue viewState, MutableValue viewedEventSent, MutableValue failedEventSent, Continuation completion) {
        super(2, completion);
        this.viewState = viewState;
        this.viewedEventSent = viewedEventSent;
        this.failedEventSent = failedEventSent;
    }

    /**
     * Passes on the same three MutableValue objects, so every instance created from this one
     * shares the flags.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new StorePageViewCoroutine(this.viewState, this.viewedEventSent, this.failedEventSent, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs the body synchronously and returns Unit.
        StorePageViewCoroutine coroutine = (StorePageViewCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        // A null state matches neither instanceof check, and nothing is sent.
        StoreState state = (StoreState) this.viewState.getValue();
        if (state instanceof StoreStateSuccess) {
            // The flag keeps the event from being sent more than once
            MutableValue viewedFlag = this.viewedEventSent;
            if (!(Boolean) viewedFlag.getValue()) {
                EventManager eventManager = EventManager.INSTANCE;
                EventManager.trackScreenEvent("store_page_viewed");
                // The flag is set only after the tracking call returns, so if that call throws,
                // the flag stays false and a later run tries again.
                viewedFlag.setValue(Boolean.TRUE);
            }
        } else if (state instanceof StoreStateFailure) {
            // Failure has its own flag, so a success after a failure, or the reverse, still sends
            // its own event once.
            MutableValue failedFlag = this.failedEventSent;
            if (!(Boolean) failedFlag.getValue()) {
                EventManager eventManager = EventManager.INSTANCE;
                EventManager.trackStorePageLoadFailed();
                failedFlag.setValue(Boolean.TRUE);
            }
        }

        return Unit.INSTANCE;
    }
}
