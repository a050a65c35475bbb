/*
 * Defers one callback as a Runnable: a constructor stores a target, two values and a boolean with
 * a kind code, and run switches on kind, casts those fields to the types that branch expects and
 * makes one call. Kind 0 attaches a media metrics playback session to a player and records its log
 * session id. Kind 1 dispatches through a controller bridge. Kind 2 may notify a session
 * controller that a notification was dismissed, then runs a follow-up. The remaining kinds pass
 * the boolean and the other fields to static helpers.
 */
package app.player.events;

import app.media2.ControllerBridge;
import app.media2.ControllerCallback;
import app.media2.ControllerInfo;
import app.media2.LogTags;
import app.media2.SequencedResultManager;
import app.media2.SessionCommand;
import app.media2.SessionImpl;
import app.media2.SessionResult;
import app.media2.SessionStub;

import android.content.Context;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import app.core.CompositeCallback;
import app.player.PlayerLog;
import app.player.analytics.AnalyticsCollector;
import app.player.analytics.LogSessionIds;
import app.player.analytics.MetricsListener;
import app.player.analytics.PlayerIdentity;
import app.tasks.TaskResult;

import com.applovin.impl.sdk.EventServiceImpl;
import com.applovin.impl.v2_2;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.inmobi.media.A8_2;
import com.inmobi.media.C8_2;
import com.inmobi.media.L8_2;

import app.util.AdsFlags;

import java.util.Map;

/** Runs one of several deferred callbacks, chosen by {@code kind}. */
public final class CallbackTask implements Runnable {

    /**
     * Selects the branch in run; any value other than 0 to 9 falls to the default branch.
     */
    public final int kind;

    /**
     * target, first and second have no fixed type; run casts each according to kind, so the
     * creator must pass objects that match that branch.
     */
    public final Object target;
    public final Object first;
    public final Object second;
    /**
     * Handed on to the selected branch; in kind 0 it decides whether the metrics listener joins
     * the player's analytics collector, and in kind 2 whether the controller is notified at all.
     */
    public final boolean flag;

    /**
     * The three constructors differ only in parameter order and store the same five values
     * unchanged.
     */
    public CallbackTask(Object target, Object first, Object second, boolean value, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.flag = value;
    }

    public CallbackTask(final Object target, boolean value, final Object first, final Object second, int kind) {
        this.kind = kind;
        this.target = target;
        flag = value;
        this.first = first;
        this.second = second;
    }

    public CallbackTask(boolean value, Object target, Object first, Object second, int kind) {
        this.kind = kind;
        flag = value;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Context context = (Context) target;
                boolean value;
                PlaybackPlayer mediaPlayer = (PlaybackPlayer) first;
                value = flag;
                PlayerIdentity placeholder = (PlayerIdentity) second;
                // getSystemService can return null when the metrics service is absent; then no
                // session is created and only a warning is logged.
                final MediaMetricsManager mediaMetricsManager = (MediaMetricsManager) context.getSystemService(Context.MEDIA_METRICS_SERVICE);
                MetricsListener playbackSession = null;
                if (mediaMetricsManager != null) {
                    playbackSession = new MetricsListener(context, mediaMetricsManager.createPlaybackSession());
                }
                String playerId = "ExoPlayerImpl";
                if (playbackSession == null) {
                    PlayerLog.warn(playerId, "MediaMetricsService unavailable.");
                } else {
                    // With flag false the listener is not registered, but the session id below is
                    // still recorded.
                    if (value) {
                        AnalyticsCollector analyticsCollector = mediaPlayer.analyticsCollector;
                        analyticsCollector.listeners.add(playbackSession);
                    }
                    final LogSessionId sessionId = playbackSession.session.getSessionId();
                    // The log session id may only be set once.
                    synchronized (placeholder) {
                        // The holder's current value is passed through isNone and then
                        // overwritten, both under the lock on the identity object, so no other
                        // thread holding that lock can run between the test and the write.
                        CompositeCallback cc = placeholder.logSessionIdHolder;
                        LogSessionId t = (LogSessionId) cc.value;
                        LogSessionId _LOG_SESSION_ID_NONE = LogSessionId.LOG_SESSION_ID_NONE;
                        com.bumptech.glide.f_2.t(LogSessionIds.isNone(t));
                        cc.value = sessionId;
                    }
                }
                break;
            }
            case 1: {
                ((ControllerBridge) target).dispatch((LogTags) first, (TaskResult) second, flag);
                break;
            }
            case 2: {
                // second must be a Runnable; it runs after the notification step whether or not
                // that step sent anything.
                SessionImpl legacySessionImpl = (SessionImpl) target;
                SessionStub playerWrapper = legacySessionImpl.sessionStub;
                ControllerInfo controller = (ControllerInfo) first;
                // Tells the controller that the notification was dismissed.
                notifyController:
                if (flag) {
                    final SessionCommand command = new SessionCommand("androidx.media3.session.NOTIFICATION_DISMISSED_EVENT_KEY", Bundle.EMPTY);
                    try {
                        int resultCode;
                        // A controller with a sequenced result manager gets a fresh sequence
                        // number as its result code; a connected controller without one uses 0; an
                        // unconnected one yields an immediate -100 result and the command is not
                        // sent.
                        final SequencedResultManager sequencedCallabckControllerCb = playerWrapper.controllers.getSequencedResultManager(controller);
                        if (sequencedCallabckControllerCb != null) {
                            resultCode = sequencedCallabckControllerCb.createSequencedResult(SessionImpl.RESULT_WHEN_CLOSED).sequenceNumber;
                        } else if (legacySessionImpl.isControllerConnected(controller)) {
                            resultCode = 0;
                            AdsFlags.immediate(new SessionResult(resultCode));
                        } else {
                            AdsFlags.immediate(new SessionResult(-100));
                            // Leaves only the flag block, so the runnable and onCommandHandled
                            // below still run; for example an unconnected controller with flag
                            // true records -100, skips onCustomCommand, then runs second.
                            break notifyController;
                        }
                        final ControllerCallback iController = controller.callback;
                        if (iController != null) {
                            iController.onCustomCommand(resultCode, command);
                        }
                    } catch (DeadObjectException e) {
                        legacySessionImpl.sessionStub.controllers.removeController(controller);
                        AdsFlags.immediate(new SessionResult(-100));
                    } catch (RemoteException e) {
                        PlayerLog.warnWithCause("MediaSessionImpl", "Exception in " + controller, e);
                        AdsFlags.immediate(new SessionResult(-1));
                    }
                }
                Runnable runnable = (Runnable) second;
                runnable.run();
                // Reached on every path of this kind, including when flag is false or sending
                // failed.
                playerWrapper.controllers.onCommandHandled(controller);
            }
            break;
            case 3: {
                EventServiceImpl eventServiceImpl = (EventServiceImpl) target;
                // Forwards the string, map and flag unchanged to the service's static helper.
                EventServiceImpl.a(eventServiceImpl, (String) first, (Map) second, flag);
                break;
            }
            case 4: {
                MaxRewardedAdListener listener = (MaxRewardedAdListener) target;
                // Kinds 4 to 9 each cast target to a listener type and pass flag, the listener and
                // the two values, in the order shown, to a static helper.
                v2_2.o(flag, listener, (MaxAd) first, (MaxReward) second);
            }
            break;
            case 5: {
                MaxNativeAdView adView = (MaxNativeAdView) first;
                MaxNativeAdListener listener = (MaxNativeAdListener) target;
                v2_2.N(flag, listener, adView, (MaxAd) second);
            }
            break;
            case 6: {
                MaxAdListener listener = (MaxAdListener) target;
                v2_2.f(flag, listener, (String) first, (MaxError) second);
            }
            break;
            case 7: {
                MaxAdExpirationListener listener = (MaxAdExpirationListener) target;
                v2_2.K(flag, listener, (MaxAd) first, (MaxAd) second);
            }
            break;
            case 8: {
                MaxAdListener listener = (MaxAdListener) target;
                MaxAd ad = (MaxAd) first;
                MaxError error = (MaxError) second;
                v2_2.g(flag, listener, ad, error);
            }
            break;
            case 9: {
                MaxNativeAdListener listener = (MaxNativeAdListener) target;
                String adUnitId = (String) first;
                MaxError error = (MaxError) second;
                v2_2.B(flag, listener, adUnitId, error);
            }
            break;
            default: {
                // Any other kind casts target, first and second and passes them with flag to a
                // static helper.
                A8_2 videoRecorder = (A8_2) first;
                A8_2.a((C8_2) target, flag, videoRecorder, (L8_2) second);
            }
        }
    }
}
