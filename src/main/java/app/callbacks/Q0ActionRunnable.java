package app.callbacks;

import com.inmobi.media.Q0_2;
import com.inmobi.media.Ya;

/**
 * Runs one of Q0_2's static callbacks with a Ya value, chosen by mode.
 */
public final class Q0ActionRunnable implements Runnable {
    public final Q0_2 target;
    public final Ya ya;
    public final int mode;

    public Q0ActionRunnable(Q0_2 target, Ya ya, int mode) {
        this.mode = mode; this.target = target; this.ya = ya;
    }

    @Override
    public void run() {
        // Only mode 0 calls b; all other modes call c, so modes 1 and 7 behave alike.
        switch (mode) {
            case 0: Q0_2.b(target, ya); break;
            default: Q0_2.c(target, ya);
        }
    }
}
