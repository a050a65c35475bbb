package app.callbacks;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.S5_2;

/**
 * Runs one of S5_2's static callbacks with ad metadata, chosen by mode.
 */
public final class S5MetaRunnable implements Runnable {
    public final S5_2 target;
    public final AdMetaInfo info;
    public final int mode;

    public S5MetaRunnable(S5_2 target, AdMetaInfo info, int mode) {
        this.mode = mode; this.target = target; this.info = info;
    }

    @Override
    public void run() {
        // Mode 0 calls y; every other mode calls the uppercase B, with the same info object.
        switch (mode) {
            case 0: S5_2.y(target, info); break;
            default: S5_2.B(target, info);
        }
    }
}
