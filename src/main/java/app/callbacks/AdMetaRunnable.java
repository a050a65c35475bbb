package app.callbacks;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.P1_2;

/**
 * Runs one of P1_2's static callbacks with ad metadata, chosen by mode.
 */
public final class AdMetaRunnable implements Runnable {
    public final P1_2 target;
    public final AdMetaInfo info;
    public final int mode;

    public AdMetaRunnable(P1_2 target, AdMetaInfo info, int mode) {
        this.mode = mode; this.target = target; this.info = info;
    }

    @Override
    public void run() {
        // Mode 0 calls z and any other mode calls y; both receive the same info object.
        switch (mode) {
            case 0: P1_2.z(target, info); break;
            default: P1_2.y(target, info);
        }
    }
}
