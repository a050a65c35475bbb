/*
 * Wraps one PlayerActivity reference in a final field so it travels as one object.
 */
package app.listeners;

import com.lantarix.pivideoplayer.ui.activity.PlayerActivity;

public final class PlayerActivityHolder {

    public final PlayerActivity activity;

    public PlayerActivityHolder(PlayerActivity activity) {
        this.activity = activity;
    }
}
