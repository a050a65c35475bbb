/*
 * Carries one volume value and a kind code; as a consumer it sets or applies that volume on a
 * volume target, and as a listener event it reports it through onVolumeChanged.
 */
package app.player.events;

import app.media.common.PlayerListener;
import app.media2.VolumeTarget;
import app.player.ListenerEvent;
import app.player.ObjectConsumer;

public final class VolumeUpdate implements ListenerEvent, ObjectConsumer {

    public final int kind;

    public final float volume;

    public VolumeUpdate(float volume, int kind) {
        this.kind = kind;
        this.volume = volume;
    }

    @Override
    public void accept(final Object obj) {
        switch (kind) {
            // Only kind 3 uses applyVolume; every other kind, including 0 to 2, calls setVolume.
            case 3:
                ((VolumeTarget) obj).applyVolume(volume);
                break;
            default:
                ((VolumeTarget) obj).setVolume(volume);
                break;
        }
    }

    @Override
    public void invoke(Object obj) {
        // All kinds report the same volume through onVolumeChanged.
        switch (kind) {
            case 0:
                ((PlayerListener) obj).onVolumeChanged(volume);
                break;
            case 1:
                ((PlayerListener) obj).onVolumeChanged(volume);
                break;
            default:
                ((PlayerListener) obj).onVolumeChanged(volume);
                break;
        }
    }
}
