/*
 * Coroutine body for SplashActivity that resolves a pending dynamic link. It initialises analytics
 * when needed, gets the dynamic links client for the default app, and starts a remote lookup with
 * the intent's data string. When link bytes are embedded in the intent, that task is replaced by
 * an already completed one. Listeners scoped to the activity then receive success or failure.
 */
package app.listeners;

import actions.ActionWrapper;
import adapters.TaskCallbackAdapter;
import app.analytics.AnalyticsHelper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import dynamiclinkimpl.DynamicLinksClientImpl;
import dynamiclinkimpl.GetDynamicLinkCall;
import dynamiclinkimpl.LinkData;
import dynamiclinks.DynamicLinksClient;
import dynamiclinks.PendingLinkData;
import firebasecore.FirebaseAppRef;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import com.lantarix.pivideoplayer.helpers.AppExecutors;
import pi.logger.LogHelper;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantarix.pivideoplayer.ui.activity.SplashActivity;

import java.util.concurrent.ExecutorService;

/**
 * Coroutine body that fetches the pending dynamic link for the splash screen.
 **/
public final class SplashDynamicLinkCoroutine extends SuspendLambda implements Function2 {

    public final SplashActivity activity;

    public SplashDynamicLinkCoroutine(SplashActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    /**
     * Copies the activity into a new instance tied to the given completion.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SplashDynamicLinkCoroutine(this.activity, completion);
    }

    /**
     * Runs the body synchronously and returns Unit; nothing here suspends.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        SplashDynamicLinkCoroutine coroutine = (SplashDynamicLinkCoroutine) this.create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);

        // Make sure Firebase Analytics is initialised before the link is read
        AnalyticsHelper analyticsHelper = AnalyticsHelper.instance;
        if (AnalyticsHelper.firebaseAnalytics == null) {
            // The returned instance is not kept here.
            FirebaseAnalytics.getInstance(activity.getApplicationContext());
        }

        ExecutorService executor = AppExecutors.executor;
        LogHelper.logInfo(activity.logTag, "getDynamicLink " + " fetching dynamic link");
        DynamicLinksClient client;
        // The client is looked up while holding the DynamicLinksClient class monitor, so it cannot
        // overlap other code that synchronises on that class.
        synchronized (DynamicLinksClient.class) {
            client = DynamicLinksClient.forApp(FirebaseAppRef.getDefault());
        }

        Intent intent = activity.getIntent();
        // The cast throws ClassCastException if forApp returns another type; provider and api are
        // read from the implementation class.
        DynamicLinksClientImpl clientImpl = (DynamicLinksClientImpl) client;
        PendingLinkData pendingLinkData = null;
        String dataString;
        // A null intent gives a null data string, which is passed to the call as is.
        if (intent != null) {
            dataString = intent.getDataString();
        } else {
            dataString = null;
        }
        GetDynamicLinkCall call = new GetDynamicLinkCall(clientImpl.provider, dataString);
        // The remote call starts before the extras are checked, so it is issued even when embedded
        // data later replaces the task.
        Task task = clientImpl.api.execute(1, call);

        // Link data already attached to the intent is used directly instead of the remote lookup
        if (intent != null) {
            Parcelable.Creator<LinkData> creator = LinkData.CREATOR;
            // A missing extra leaves the remote task in place.
            byte[] linkBytes = intent.getByteArrayExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
            SafeParcelable parcelable;
            if (linkBytes == null) {
                parcelable = null;
            } else {
                Preconditions.checkNotNull(creator);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(linkBytes, 0, linkBytes.length);
                // Rewinding after unmarshall makes createFromParcel read from the first byte
                // rather than from the end of the data.
                parcel.setDataPosition(0);
                parcelable = creator.createFromParcel(parcel);
                // The Parcel goes back to the pool once the object has been read from it.
                parcel.recycle();
            }
            LinkData linkData = (LinkData) parcelable;
            if (linkData != null) {
                pendingLinkData = new PendingLinkData(linkData);
            }
            // pendingLinkData is non-null exactly when linkData was, so the task becomes one
            // already completed with that value.
            if (pendingLinkData != null) {
                task = Tasks.forResult(pendingLinkData);
            }
        }

        SplashActivity successActivity = activity;
        ActionWrapper successAction = new ActionWrapper(successActivity, 22);
        // Both listeners are bound to the activity, so they are removed when it stops. Success
        // goes through an ActionWrapper with code 22 and adapter code 15. Failure goes straight to
        // the activity with adapter code 16. addOnSuccessListener returns the same task, so the
        // failure listener attaches to it.
        Task successTask = task.addOnSuccessListener(successActivity, new TaskCallbackAdapter(successAction, 15));
        SplashActivity failureActivity = activity;
        successTask.addOnFailureListener(failureActivity, new TaskCallbackAdapter(failureActivity, 16));

        // Returns without awaiting the task; the result arrives later through the listeners.
        return Unit.INSTANCE;
    }
}
