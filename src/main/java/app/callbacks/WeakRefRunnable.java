package app.callbacks;

import com.inmobi.media.O0_2;
import com.inmobi.media.Q0_2;

import java.lang.ref.WeakReference;

/**
 * Runs one of O0_2's static callbacks with a weak reference, chosen by mode.
 */
public final class WeakRefRunnable implements Runnable {
    public final Q0_2 target;
    public final WeakReference reference;
    public final int mode;

    public WeakRefRunnable(Q0_2 target, WeakReference reference, int mode) {
        this.mode = mode; this.target = target; this.reference = reference;
    }

    @Override
    public void run() {
        // Mode 0 calls O0_2.b and every other mode calls O0_2.a; the reference is handed over
        // without being dereferenced here.
        switch (mode) {
            case 0: O0_2.b(target, reference); break;
            default: O0_2.a(target, reference);
        }
    }
}
