/*
 * Wraps an item list with a kind code so it serves both as a session task, which hands the list to
 * the session's handleCommand for the calling controller, and as a listener event, which reports
 * the list through onItemsChanged.
 */
package app.player.events;

import app.collect.ItemList;

import app.media.common.PlayerListener;
import app.media2.ControllerInfo;
import app.media2.SessionImpl;
import app.media2.SessionTask;
import app.player.ListenerEvent;

public final class CommandForwarder implements ListenerEvent, SessionTask {

    public final int kind;

    public final ItemList payload;

    public CommandForwarder(int kind, ItemList config) {
        this.kind = kind;
        payload = config;
    }

    @Override
    public Object execute(SessionImpl session, ControllerInfo controller, int i) {
        // Every kind makes the same handleCommand call with the stored payload.
        switch (kind) {
            case 1:
                return session.handleCommand(controller, payload);
            case 2:
                return session.handleCommand(controller, payload);
            default:
                return session.handleCommand(controller, payload);
        }
    }

    @Override
    public void invoke(Object obj) {
        ((PlayerListener) obj).onItemsChanged(payload);
    }
}
