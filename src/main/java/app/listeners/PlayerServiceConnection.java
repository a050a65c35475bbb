package app.listeners;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lantarix.pivideoplayer.ui.activity.PlayerActivity;

import service.LocalBinder;
import com.lantarix.pivideoplayer.helpers.AppExecutors;
import pi.logger.LogHelper;

import java.util.concurrent.ExecutorService;

/**
 * Connection between PlayerActivity and its playback service.
 **/
public final class PlayerServiceConnection implements ServiceConnection {

    public final PlayerActivity activity;

    public PlayerServiceConnection(PlayerActivity playerActivity) {
        super();
        this.activity = playerActivity;
    }

    // The service returned no binder: drop the binding and close the player
    @Override
    public final void onNullBinding(ComponentName name) {
        ExecutorService executor = AppExecutors.executor;

        LogHelper.logError(PlayerActivity.TAG, "onNullBinding :: service returned null binder");
        PlayerActivity playerActivity = this.activity;
        // Both fields are cleared so later code does not use a binder that was never delivered.
        playerActivity.serviceBinder = null;
        playerActivity.serviceBound = false;
        playerActivity.finishWithError();
    }

    // Stores the binder if it is a LocalBinder; any other binder is reported and the player is closed
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {

        // The instanceof check yields null both for a foreign binder type and for a null binder,
        // so both take the error path.
        LocalBinder localBinder = (LocalBinder) ((binder instanceof LocalBinder) ? binder : null);

        if (localBinder == null) {
            ExecutorService executor = AppExecutors.executor;
            LogHelper.logError(PlayerActivity.TAG, "onServiceConnected :: unexpected binder type: " + binder);

            // The message holds the binder's class name, or null when there was no binder.
            LogHelper.recordException(new IllegalStateException("LocalBinder cast failed; got "
                    + (binder != null ? binder.getClass().getName() : null)));

            PlayerActivity playerActivity = this.activity;
            playerActivity.finishWithError();
            return;
        }

        PlayerActivity playerActivity = this.activity;
        // The binder is stored before the lifecycle check, so a finishing activity still keeps it;
        // serviceBound is not set here.
        playerActivity.serviceBinder = localBinder;

        // resumePlayback runs only for a live activity that still holds the binder.
        if (this.activity.isDestroyed() || this.activity.isFinishing() || this.activity.serviceBinder == null) {
            return;
        }

        this.activity.resumePlayback();
    }

    // The service died: drop the binding, release the player and close the activity if it is still alive
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        ExecutorService executor = AppExecutors.executor;

        LogHelper.logError(PlayerActivity.TAG, "onServiceDisconnected :: playback service died");
        PlayerActivity playerActivity = this.activity;
        playerActivity.serviceBinder = null;
        playerActivity.serviceBound = false;

        // A finishing or destroyed activity only has its fields cleared; the release and finish
        // steps are skipped.
        if (this.activity.isDestroyed() || this.activity.isFinishing()) {
            return;
        }

        // The player is released before finish, while the activity is still alive.
        this.activity.releasePlayer();
        this.activity.finish();
    }
}
