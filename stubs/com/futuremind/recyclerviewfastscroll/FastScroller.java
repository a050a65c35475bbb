/*
 * Stand-in for com.futuremind.recyclerviewfastscroll.FastScroller (recyclerview-fastscroll), which no
 * package registry reachable here serves. Only the members the list screens call: it keeps the
 * RecyclerView it is attached to and the handle-state listener, and draws no handle of its own.
 */
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends LinearLayout {

    /** Told when the user starts (true) or stops (false) dragging the handle. */
    public interface OnHandleStateChangeListener {
        void onHandleStateChanged(boolean dragging);
    }

    private RecyclerView recyclerView;
    private OnHandleStateChangeListener handleStateListener;

    public FastScroller(Context context) {
        super(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setOnHandleStateChangeListener(OnHandleStateChangeListener listener) {
        this.handleStateListener = listener;
    }
}
