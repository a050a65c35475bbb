/*
 * A single Runnable multiplexes many deferred jobs: taskType selects a branch in run(), and target
 * plus arg1..arg3 are cast to whatever that branch needs. A caller must pair each type code with
 * objects of the matching classes in the matching slots, or run() fails with ClassCastException.
 * Types 0 to 8 contain their own logic for event scheduling, request processing, controller
 * connection, queue publishing and session-bound completion. Higher types only pass the four
 * objects, sometimes reordered, to a static helper. Instances hold no mutable state; anything
 * shared lives in the target and argument objects.
 */
package app.tasks;

import backends.Backend;

import app.model.MediaItem;
import media.PlayerInfo;

import scheduling.TransportScheduler;

import controls.ControlsBinding;

import futures.FutureUtils;

import compat.ItemResult;
import compat.MediaMetadata;
import compat.SessionRef;

import bundles.SessionBundle;

import app.common.Completer;
import app.common.LoadableValue;
import app.common.ResultCompleter;

import app.media2.ConnectResult;
import app.media2.ConnectionInfo;
import app.media2.ConnectionManager;
import app.media2.ConnectionRequest;
import app.media2.ControllerHandle;
import app.media2.ControllerHolder;
import app.media2.ControllerInfo;
import app.media2.ControllerCallback;
import app.media2.ControllerRef;
import app.media2.ExceptionUtil;
import app.media2.LegacyCallback;
import app.media2.LibraryResults;
import app.media2.MediaItemFactory;
import app.media2.MediaSessionImpl;
import app.media2.Notifier;
import app.media2.PendingRequest;
import app.media2.PlaybackController;
import app.media2.ResultFuture;
import app.media2.SessionCommands;
import app.media2.SessionHost;
import app.media2.SessionKey;
import app.media2.SessionStub;
import app.media2.StubBinder;
import app.media2.SweepRequest;

import app.player.Acceptor;
import app.player.DispatchRunnable;
import app.player.PlayerLog;
import app.player.Ready;

import callbacks.ResultCallback;

import transport.BackendImpl;

import events.Event;
import events.EventRecord;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.adview.AppLovinFullscreenAdViewObserver;
import com.applovin.impl.f2_2;
import com.applovin.impl.g1_2;
import com.applovin.impl.g2_2;
import com.applovin.impl.j;
import com.applovin.impl.m0_2;
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.impl.p2;
import com.applovin.impl.sdk.EventServiceImpl;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;
import com.applovin.impl.sdk.utils.ImageViewUtils;
import com.applovin.impl.v2_2;
import com.applovin.sdk.AppLovinAd;
import com.google.android.ump.FormError;
import com.inmobi.commons.core.configs.AdConfig;
import com.inmobi.media.G6_2;
import com.inmobi.media.S7_2;
import com.inmobi.media.f5;
import com.inmobi.media.hd;
import com.inmobi.media.id;
import com.inmobi.media.z6_2;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.smaato.sdk.core.linkhandler.LinkHandler;
import com.smaato.sdk.core.mvvm.model.soma.SomaAdRequest;
import com.smaato.sdk.core.mvvm.repository.SmaatoSdkRepository;
import com.smaato.sdk.core.util.fi.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Runnable that performs one of several deferred tasks, chosen by {@code taskType},
 * on a target and up to three arguments.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Type codes 0..26 each have a branch; any other value falls into the default branch.
     */
    public final int taskType;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    // type 3; the handle is not kept
    public TaskRunnable(ConnectionManager cm, ControllerHandle handle, String command, Bundle args, PlaybackController controller) {
        // The command goes into arg1, the bundle into arg2 and the controller into arg3, which is
        // exactly the order case 3 casts them back.
        this(cm, command, args, controller, 3);
    }

    // general constructor
    public TaskRunnable(Object target, Object arg1, Object arg2, Object arg3, int taskType) {
        // No checks happen here; the argument types are validated only by the casts in run().
        this.taskType = taskType;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0: {
                final Event event = (Event) arg1;
                final String backendName = event.backendName;
                final ResultCallback doneCallback = (ResultCallback) arg2;
                final EventRecord eventRecord = (EventRecord) arg3;
                final EventScheduler scheduler = (EventScheduler) target;
                try {
                    // An unregistered backend name is reported to doneCallback as an
                    // IllegalArgumentException instead of being thrown.
                    final Backend backend = scheduler.backends.get(backendName);
                    if (backend == null) {
                        final String msg = "Transport backend '" + backendName + "' is not registered";
                        EventScheduler.logger.warning(msg);
                        doneCallback.onComplete(new IllegalArgumentException(msg));
                    } else {
                        // The record is prepared by the backend first, and the stored result is
                        // what the guarded TaggedCallback works on; success (null) is reported
                        // only after runGuarded returns.
                        final EventRecord stored = ((BackendImpl) backend).prepare(eventRecord);
                        ((TransportScheduler) scheduler.guard).runGuarded(new TaggedCallback(scheduler, event, stored, 0));
                        doneCallback.onComplete(null);
                    }
                } catch (Exception ex) {
                    // Failures from lookup, prepare or the guarded run are logged and passed to
                    // doneCallback instead of escaping run().
                    EventScheduler.logger.warning("Error scheduling event " + ex.getMessage());
                    doneCallback.onComplete(ex);
                }
                return;
            }

            case 1: {
                final ControlsBinding binding = (ControlsBinding) target;
                final AtomicBoolean cancelled = (AtomicBoolean) arg1;
                final PendingRequest pending = (PendingRequest) arg2;
                final AtomicBoolean deliveredFlag = (AtomicBoolean) arg3;
                // Checking the cancelled flag and processing happen under binding.lock, so a
                // cancellation made under the same lock cannot slip in between. A cancelled
                // request is not processed; the arg3 flag is set instead.
                synchronized (binding.lock) {
                    if (!cancelled.get()) {
                        binding.process(pending);
                    } else {
                        deliveredFlag.set(true);
                    }
                }
                return;
            }

            case 2: {
                final Completer completer = (ResultFuture) arg1;
                final ConnectionRequest pc = (ConnectionRequest) arg2;
                final ControllerHandle handle = (ControllerHandle) arg3;
                final ConnectionManager cm = (ConnectionManager) target;
                try {
                    // A zero timeout means the future must already be complete; if it is not,
                    // TimeoutException sends control to the unregister path.
                    final PlaybackController playin = (PlaybackController) completer.get(
                            0L, TimeUnit.MILLISECONDS);
                    // The existing connection is released before the new controller connects,
                    // never after.
                    if (cm.shouldRelease(handle)) {
                        pc.owner.release(pc.handle, false);
                    }
                    playin.connect(pc);
                } catch (CancellationException | ExecutionException
                         | InterruptedException | TimeoutException ignored) {
                    // Any failure or cancellation of the future drops the handle from the
                    // registry, and no connect happens.
                    cm.registry.unregister(handle);
                }
                return;
            }

            case 3: {
                final ConnectionManager cm = (ConnectionManager) target;
                // The dispatch itself runs later on cm.executor, not on the thread running this
                // task.
                final DispatchRunnable dr = new DispatchRunnable(cm,
                        (PlaybackController) arg3, (String) arg1, (Bundle) arg2);
                cm.executor.execute(dr);
                return;
            }

            case 4: {
                // Once the last bitmap load has finished, publish all items at once.
                final SweepRequest sweep = (SweepRequest) target;
                // arg1 is a counter shared by every bitmap-load task and arg2 is the item list.
                // Only the task whose increment reaches the item count continues; for 3 items, the
                // first two finishers return here and the third publishes.
                if (((AtomicInteger) arg1).incrementAndGet() != ((ArrayList) arg2).size()) return;
                final ArrayList<ItemResult> items = new ArrayList<>();
                // arg3 holds one bitmap future per item, matched to arg2 by index i.
                for (int i = 0; ; ) {
                    if (i < ((ArrayList) arg3).size()) {
                        LoadableValue future = (LoadableValue) ((ArrayList) arg3).get(i);
                        Bitmap bmp = null;
                        // A missing future yields an entry without a bitmap. A failed or cancelled
                        // load is logged, and the item is still published without an image.
                        if (future != null) {
                            try {
                                bmp = (Bitmap) FutureUtils.getUninterruptibly(future);
                            } catch (CancellationException | ExecutionException e) {
                                PlayerLog.error("MediaSessionLegacyStub",
                                        "Failed to get bitmap", e);
                            }
                        }
                        MediaMetadata item =
                                MediaItemFactory.createMetadata((MediaItem) ((ArrayList) arg2).get(i), bmp);
                        // Each entry's id is its position in the list.
                        items.add(new ItemResult(null, item, i == -1 ? -1L : i));
                        i++;
                    } else {
                        break;
                    }
                }
                // The whole list replaces the queue in one call on the owner's sessionCompat.
                LibraryResults.setQueue(((LibraryResults) sweep.owner).sessionCompat, items);
                return;
            }

            case 5: {
                final SessionHost host = (SessionHost) target;
                final ControllerRef controller = (ControllerRef) arg2;
                // The result is stored in the arg1 reference before arg3 is signalled, so a thread
                // woken by the signal already sees it.
                final ConnectResult result = host.impl.onConnect(controller);
                ((AtomicReference) arg1).set(result);
                ((Ready) arg3).signal();
                return;
            }

            case 6: {
                final SessionStub stub = (SessionStub) target;
                final ControllerRef controller = (ControllerRef) arg1;
                final MediaSessionImpl session = (MediaSessionImpl) arg2;
                final ControllerCallback callback = (ControllerCallback) arg3;
                final ControlsBinding binding = stub.binding;
                // success decides the finally block: a released session, an unknown controller
                // record, a RemoteException or any thrown exception all leave it false and trigger
                // the failure notification.
                boolean success = false;
                try {
                    // The controller leaves the pending set before any other step, even if the
                    // connection later fails.
                    stub.pendingControllers.remove(controller);
                    if (!session.isReleased()) {
                        final IBinder binder =
                                ((ControllerHolder) controller.remote).callback.asBinder();
                        final ConnectResult result = session.onConnect(controller);
                        // A repeated connection request is only logged; the controller is still
                        // added again with the new commands and player info.
                        if (binding.isConnected(controller)) {
                            PlayerLog.warn("MediaSessionStub",
                                    "Controller " + controller + " has sent connection request multiple times");
                        }
                        binding.addController(binder, controller, result.commands, result.playerInfo);
                        final ControllerInfo info = binding.getRecord(controller);
                        if (info == null) {
                            PlayerLog.warn("MediaSessionStub",
                                    "Ignoring connection request from unknown controller info");
                            // fall through to finally
                        } else {
                            final SessionCommands commands = session.sessionCommands;
                            final SessionKey sessionKey = session.sessionKey;
                            final PlayerInfo pi = result.playerInfo;
                            final SessionKey adjustedKey = stub.adjustKey(sessionKey);
                            // Bundles missing from the connect result fall back to the session's
                            // defaults.
                            final SessionBundle playerConf = result.primaryBundle != null
                                    ? result.primaryBundle : session.defaultPrimaryBundle;
                            final SessionBundle playerCommands = result.secondaryBundle != null
                                    ? result.secondaryBundle : session.defaultSecondaryBundle;
                            final ConnectionInfo cinfo = new ConnectionInfo(1009002300, 8, stub,
                                    session.sessionActivity, playerConf, playerCommands,
                                    session.sessionToken, result.commands, pi, commands.snapshot(),
                                    session.wrapper.source.getExtras(), session.connectionExtras,
                                    adjustedKey, ((SessionRef) session.legacyStub.sessionCompat.impl).session.token);
                            // Released state is checked again because onConnect and the setup
                            // above ran after the first check.
                            if (!session.isReleased()) {
                                Bundle bundleForCallback;
                                try {
                                    // A sequence number is taken from the controller's record for
                                    // this callback before either bundle is built.
                                    int sequence = info.nextSequenceNumber();
                                    // A LegacyCallback receives a binder wrapping the connection
                                    // info. Any other callback receives the info serialized for
                                    // the controller's interface version.
                                    if (callback instanceof LegacyCallback) {
                                        bundleForCallback = new Bundle();
                                        bundleForCallback.putBinder(ConnectionInfo.BINDER_KEY,
                                                new StubBinder(cinfo));
                                    } else {
                                        bundleForCallback = cinfo.toBundle(controller.interfaceVersion);
                                    }
                                    callback.onConnected(sequence, bundleForCallback);
                                    success = true;
                                } catch (RemoteException ignored) {
                                    // success stays false, so the callback is notified of the failure
                                }
                                if (success && (!session.restrictControllers
                                        || !MediaSessionImpl.isRestricted(controller))) {
                                    session.callback.getClass();
                                }
                                // Returning here still runs finally, but with success true no
                                // failure is sent.
                                if (success) {
                                    return;
                                }
                            }
                        }
                    }
                } finally {
                    if (!success) {
                        ExceptionUtil.notifyFailure(callback);
                    }
                }
                return;
            }

            case 7: {
                final MediaSessionImpl session = (MediaSessionImpl) target;
                final Acceptor acceptor = (Acceptor) arg2;
                final LoadableValue value = (LoadableValue) arg3;
                final Completer completer = (ResultCompleter) arg1;
                // For a released session the completer finishes with null and the acceptor is
                // never called; anything the acceptor throws completes the completer exceptionally
                // instead.
                if (session.isReleased()) {
                    completer.set(null);
                } else {
                    try {
                        acceptor.accept(value);
                        completer.set(null);
                    } catch (Throwable t) {
                        completer.setException(t);
                    }
                }
                return;
            }

            case 8: {
                final MediaSessionImpl session = (MediaSessionImpl) target;
                // The notification is dropped when the session is already released.
                if (!session.isReleased()) {
                    final SessionCommands commands = session.sessionCommands;
                    ((Notifier) arg1).dispatch(commands, (ControllerRef) arg2,
                            (List) arg3);
                }
                return;
            }

            case 9:
                // From here on each type forwards target and arguments to a static helper, with
                // casts that must match the slots the constructor was given.
                g1_2.c((g1_2) target, (AppLovinNativeAdImpl) arg1, (Activity) arg2, (Uri) arg3);
                return;
            case 10:
                g1_2.d((g1_2) target, (com.applovin.impl.adview.a_2) arg1, (Activity) arg2, (Uri) arg3);
                return;
            case 11:
                g2_2.a((g2_2) target, (String) arg1, (f2_2) arg2, (JSONObject) arg3);
                return;
            case 12:
                j.a((j) target, (j.b_2) arg1, (String) arg2, (String) arg3);
                return;
            case 13:
                MaxFullscreenAdImpl.r((MaxFullscreenAdImpl) target, (Activity) arg1, (Context) arg2,
                        (com.applovin.impl.i_2) arg3);
                return;
            case 14:
                MaxFullscreenAdImpl.m((MaxFullscreenAdImpl) target, (String) arg1, (String) arg2, (Activity) arg3);
                return;
            case 15:
                // The order is changed here: arg2 and arg3 come before arg1, which is passed last.
                p2.d((p2) target, (Activity) arg2, (AppLovinFullscreenAdViewObserver) arg3, (ViewGroup) arg1);
                return;
            case 16:
                // The target is not the first parameter here; it is passed third, after arg2 and
                // arg3, and arg1 goes last.
                com.applovin.impl.privacy.cmp.a_2.f((m0_2) arg2, (com.applovin.impl.privacy.cmp.a_2.a_3) arg3,
                        (com.applovin.impl.privacy.cmp.a_2) target, (FormError) arg1);
                return;
            case 17:
                com.applovin.impl.s1_2.e((com.applovin.impl.s1_2) target, (String) arg1, (String) arg2,
                        (Throwable) arg3);
                return;
            case 18:
                EventServiceImpl.b((EventServiceImpl) target, (String) arg1, (Map) arg2, (Map) arg3);
                return;
            case 19:
                com.applovin.impl.sdk.d_2.b((com.applovin.impl.sdk.d_2) target, (File) arg1,
                        (com.applovin.impl.sdk.d_2.c_2) arg2, (com.applovin.impl.sdk.d_2.a_2) arg3);
                return;
            case 20:
                // For this type the target slot carries a String, not the object the call acts on.
                ImageViewUtils.c((String) target, (com.applovin.impl.sdk.l_2) arg1, (ImageView) arg2, (Uri) arg3);
                return;
            case 21:
                v2_2.y((AppLovinAdViewEventListener) target, (AppLovinAd) arg1, (AppLovinAdView) arg2,
                        (AppLovinAdViewDisplayErrorCode) arg3);
                return;
            case 22:
                LinkHandler.d((LinkHandler) target, (String) arg1, (Runnable) arg2, (Runnable) arg3);
                return;
            case 23:
                SmaatoSdkRepository.i((SmaatoSdkRepository) target, (Consumer) arg1,
                        (SomaAdRequest) arg2, (Consumer) arg3);
                return;
            case 24:
                G6_2.a((G6_2) target, (Context) arg1, (String) arg2, (z6_2) arg3);
                return;
            case 25:
                // Here too the target is a String, while the helper's own object travels in arg1.
                S7_2.a((String) target, (S7_2) arg1, (JSONObject) arg2, (String) arg3);
                return;
            case 26:
                hd.b((com.inmobi.media.h_2) target, (AdConfig) arg1, (id) arg2, (f5) arg3);
                return;
            default:
                // Every type code without its own case, including out-of-range values, reaches
                // this call, so a wrong code fails in these casts rather than being ignored.
                InMobiSdk.a((Context) target, (SdkInitializationListener) arg1, (String) arg2, (JSONObject) arg3);
                return;
        }
    }
}
