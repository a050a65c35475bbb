package app.callbacks;

import com.inmobi.media.Mc;

import java.util.Map;

/**
 * Runs one of Mc's static callbacks with a map, chosen by mode.
 */
public final class McMapRunnable implements Runnable {
    public final Mc target;
    public final Map map;
    public final int mode;

    public McMapRunnable(Mc target, Map map, int mode) {
        this.mode = mode; this.target = target; this.map = map;
    }

    @Override
    public void run() {
        // Only mode 0 calls a; any other mode calls b. The map is passed on as given.
        switch (mode) {
            case 0: Mc.a(target, map); break;
            default: Mc.b(target, map);
        }
    }
}
