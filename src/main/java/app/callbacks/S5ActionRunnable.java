/*
 * Holds an S5_2 instance and a mode so that run() later calls exactly one of three static S5_2
 * methods with it.
 */
package app.callbacks;

import com.inmobi.media.S5_2;

/**
 * Runs one of S5_2's static callbacks, chosen by mode.
 */
public final class S5ActionRunnable implements Runnable {
    public final S5_2 target;
    public final int mode;

    public S5ActionRunnable(S5_2 target, int mode) {
        this.mode = mode; this.target = target;
    }

    @Override
    public void run() {
        // Mode 0 selects x, mode 1 selects A; every other value, including negatives, runs z.
        switch (mode) {
            case 0: S5_2.x(target); break;
            case 1: S5_2.A(target); break;
            default: S5_2.z(target);
        }
    }
}
