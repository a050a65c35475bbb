/*
 * Carries a video size to listeners: with kind 0 it goes to a player listener's
 * onVideoSizeChanged, and with kind 1 to a metrics listener. There it completes a pending video
 * format that still lacks a height by copying in the new width and height.
 */
package app.player.events;

import app.media.common.PlayerListener;
import app.media.common.TrackFormat;
import app.media.common.TrackFormatBuilder;
import app.media.common.VideoSize;

import app.player.ListenerEvent;
import app.player.analytics.EventTime;
import app.player.analytics.MetricsListener;
import app.support.ValueHolder;

public final class StateUpdate implements ListenerEvent {

    public final int kind;

    public final VideoSize update;

    public StateUpdate(VideoSize update) {
        this.kind = 0;
        this.update = update;
    }

    public StateUpdate(EventTime instance, VideoSize update) {
        this.kind = 1;
        this.update = update;
    }

    @Override
    public final void invoke(final Object obj) {
        switch (kind) {
            case 0:
                ((PlayerListener) obj).onVideoSizeChanged(update);
                break;
            default:
                MetricsListener eventTime = (MetricsListener) obj;
                VideoSize videoSize = update;
                ValueHolder pendingFormat = eventTime.pendingVideoFormat;
                if (pendingFormat != null) {
                    TrackFormat mediaItem = (TrackFormat) pendingFormat.value;
                    // Fill in the dimensions of a pending format that has no height yet.
                    if (mediaItem.height == -1) {
                        TrackFormatBuilder builder = mediaItem.buildUpon();
                        builder.width = videoSize.width;
                        builder.height = videoSize.height;
                        TrackFormat newMediaItem = new TrackFormat(builder);
                        int windowIndex = pendingFormat.number;
                        String s = (String) pendingFormat.key;
                        // The holder is replaced rather than changed, keeping its key and number
                        // and storing the rebuilt format.
                        eventTime.pendingVideoFormat = new ValueHolder(s, windowIndex, 1, newMediaItem);
                    }
                }
                int width = videoSize.width;
        }
    }
}
