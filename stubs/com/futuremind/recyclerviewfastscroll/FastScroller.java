// Stand-in for com.futuremind.recyclerviewfastscroll.FastScroller (the recycler-fast-scroll library,
// not served by the build's registry): a small working vertical fast scroller for a RecyclerView, with
// only the members the app calls. A handle follows the list's scroll position; dragging the handle
// (or touching the track) scrolls the list, and the handle-state listener hears when a drag starts
// and ends. It hides itself while the list has nothing to scroll.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends LinearLayout {

    /** Told when the user grabs the handle (true) and lets it go (false). */
    public interface OnHandleStateChangeListener {
        void onHandleStateChanged(boolean grabbed);
    }

    private final View handle;
    private RecyclerView recyclerView;
    private OnHandleStateChangeListener handleStateListener;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!dragging) moveHandle(scrollFraction());
            updateVisibility();
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
        float density = context.getResources().getDisplayMetrics().density;
        handle = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.GRAY);
        shape.setCornerRadius(4 * density);
        handle.setBackground(shape);
        addView(handle, new LayoutParams((int) (8 * density), (int) (48 * density)));
        setMinimumWidth((int) (24 * density));
    }

    /** Attaches the scroller to the list it moves. */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> updateVisibility());
        updateVisibility();
    }

    /** Sets (or, with null, clears) the listener told when a handle drag starts and ends. */
    public void setOnHandleStateChangeListener(OnHandleStateChangeListener listener) {
        handleStateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                setDragging(true);
                // fall through: the list jumps to the touched point
            case MotionEvent.ACTION_MOVE:
                float fraction = clamp(event.getY() / Math.max(1, getHeight() - handle.getHeight()));
                moveHandle(fraction);
                scrollListTo(fraction);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setDragging(false);
                return true;
            default:
                return false;
        }
    }

    private void setDragging(boolean value) {
        if (dragging == value) return;
        dragging = value;
        if (handleStateListener != null) handleStateListener.onHandleStateChanged(value);
    }

    private void scrollListTo(float fraction) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) return;
        int last = adapter.getItemCount() - 1;
        recyclerView.scrollToPosition(Math.round(fraction * last));
    }

    private float scrollFraction() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0f : clamp(recyclerView.computeVerticalScrollOffset() / (float) range);
    }

    private void moveHandle(float fraction) {
        handle.setY(fraction * Math.max(0, getHeight() - handle.getHeight()));
    }

    private void updateVisibility() {
        boolean scrollable = recyclerView != null
                && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
        super.setVisibility(scrollable ? VISIBLE : INVISIBLE);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
