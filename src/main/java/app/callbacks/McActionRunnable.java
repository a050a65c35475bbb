/*
 * Holds an Mc instance and a mode so that a later run() calls exactly one of three static Mc
 * methods with that instance.
 */
package app.callbacks;

import com.inmobi.media.Mc;

/**
 * Runs one of Mc's static callbacks, chosen by mode.
 */
public final class McActionRunnable implements Runnable {
    public final Mc target;
    public final int mode;

    public McActionRunnable(Mc target, int mode) {
        this.mode = mode; this.target = target;
    }

    @Override
    public void run() {
        // Mode 0 calls b, mode 1 calls a, and any other value, negatives included, falls to c.
        switch (mode) {
            case 0: Mc.b(target); break;
            case 1: Mc.a(target); break;
            default: Mc.c(target);
        }
    }
}
