package app.callbacks;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.media.Mc;

/**
 * Runs one of Mc's static callbacks with an ad request status, chosen by mode.
 */
public final class AdStatusRunnable implements Runnable {
    public final Mc target;
    public final InMobiAdRequestStatus status;
    public final int mode;

    public AdStatusRunnable(Mc target, InMobiAdRequestStatus status, int mode) {
        this.mode = mode; this.target = target; this.status = status;
    }

    @Override
    public void run() {
        // Only mode 0 calls a; every other value, including unknown or negative modes, falls
        // through to b.
        switch (mode) {
            case 0: Mc.a(target, status); break;
            default: Mc.b(target, status);
        }
    }
}
