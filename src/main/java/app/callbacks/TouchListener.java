/*
 * Sends each touch event, with its view, to one of four static Q3 handlers picked by the stored
 * mode, and returns that handler's boolean as the consumed result.
 */
package app.callbacks;

import android.view.MotionEvent;
import android.view.View;

import com.inmobi.media.Q3;

/**
 * Forwards touch events to one of Q3's static handlers, chosen by mode.
 */
public final class TouchListener implements View.OnTouchListener {
    public final Q3 target;
    public final int mode;

    public TouchListener(Q3 target, int mode) {
        this.mode = mode; this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Mode 0 goes to a, 1 to c, 2 to b and anything else to d, so the modes do not follow the
        // handler names in order.
        switch (mode) {
            case 0: return Q3.a(target, view, event);
            case 1: return Q3.c(target, view, event);
            case 2: return Q3.b(target, view, event);
            default: return Q3.d(target, view, event);
        }
    }
}
