/*
 * Coroutine body for one AdMob step of an InterstitialAdManager waterfall. It maps retryIndex to a
 * network key through networkNames, looks up that key's ad unit id in extraParams, and starts
 * InterstitialAd.load with an InterstitialLoadCallback that carries the step and the id. A missing
 * id skips to step retryIndex + 1. If the activity is no longer alive, nothing is loaded and no
 * further step is tried.
 */
package ads;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.lantarix.pivideoplayer.ads.AbstractAdManager;
import com.lantarix.pivideoplayer.ads.InterstitialAdManager;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;

public final class InterstitialLoadCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final InterstitialAdManager adManager;
    public final int retryIndex;

    public InterstitialLoadCoroutine(InterstitialAdManager adManager, int retryIndex, Continuation continuation) {
        super(2, continuation);
        this.adManager = adManager;
        this.retryIndex = retryIndex;
    }

    @Override
    public Continuation create(Object obj, Continuation completion) {
        return new InterstitialLoadCoroutine(adManager, retryIndex, completion);
    }

    @Override
    public Object invoke(CoroutineScope p1, Continuation<? super Unit> p2) {

        return ((InterstitialLoadCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        Object suspendState = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        if (adManager.isActivityAlive(adManager.activity)) {
            // retryIndex is used directly as a list index, so callers must keep it below the size
            // of networkNames.
            String network = adManager.networkNames.get(retryIndex);
            String adUnitId = (String) adManager.extraParams.get(network);
            if (adUnitId == null) {
                adManager.loadAdInternal(retryIndex + 1);
                return Unit.INSTANCE;
            }
            // The load uses the application context rather than the activity; the result comes
            // back only through InterstitialLoadCallback.
            InterstitialAd.load(adManager.activity.getApplicationContext(), adUnitId, AbstractAdManager.buildAdRequest(), new InterstitialLoadCallback(adManager, retryIndex, adUnitId));
        }
        return Unit.INSTANCE;
    }
}
