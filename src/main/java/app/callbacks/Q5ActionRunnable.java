package app.callbacks;

import com.inmobi.media.Q5_2;

/**
 * Runs one of Q5_2's static callbacks, chosen by mode.
 */
public final class Q5ActionRunnable implements Runnable {
    public final Q5_2 target;
    public final int mode;

    public Q5ActionRunnable(Q5_2 target, int mode) {
        this.mode = mode; this.target = target;
    }

    /**
     * Executes the delegated action based on mode.
     */
    @Override
    public void run() {
        // The order is not alphabetical: 0 calls b, 1 calls e, 2 calls c, and any other mode calls
        // d.
        switch (mode) {
            case 0: Q5_2.b(target); break;
            case 1: Q5_2.e(target); break;
            case 2: Q5_2.c(target); break;
            default: Q5_2.d(target);
        }
    }
}
