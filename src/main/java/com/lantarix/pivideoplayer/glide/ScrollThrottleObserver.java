/*
 * Lifecycle observer that ties a RecyclerView scroll listener and a FastScroller handle listener
 * to a screen's lifecycle, and resets the shared ScrollFetcher flags. Only onStop and onDestroy
 * act; the other callbacks do nothing.
 */
package com.lantarix.pivideoplayer.glide;

import app.media2.ScrollFetcher;

import scroll.ThrottleScrollListener;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;

public final class ScrollThrottleObserver implements DefaultLifecycleObserver {
    public final ScrollFetcher state;
    public final RecyclerView recyclerView;
    public final ThrottleScrollListener scrollListener;
    public final FastScroller fastScroller;

    public ScrollThrottleObserver(ScrollFetcher scrollFetcher, RecyclerView recyclerView, ThrottleScrollListener scrollListener, FastScroller fastScroller) {
        this.state = scrollFetcher;
        this.recyclerView = recyclerView;
        this.scrollListener = scrollListener;
        this.fastScroller = fastScroller;
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onResume(LifecycleOwner owner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onPause(LifecycleOwner owner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onDestroy(LifecycleOwner owner) {
        // Detaches both view callbacks so they stop firing into a destroyed screen, then removes
        // this observer, which drops the lifecycle's reference to it and to the views it holds.
        this.recyclerView.removeOnScrollListener(this.scrollListener);
        this.fastScroller.setOnHandleStateChangeListener(null);
        owner.getLifecycle().removeObserver(this);
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStart(LifecycleOwner owner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStop(LifecycleOwner owner) {
        ScrollFetcher scrollFetcher = this.state;
        // Clears both flags on stop, so a gesture cut off by the screen stopping does not leave
        // the fetcher marked as scrolling or dragging when the screen starts again.
        scrollFetcher.scrolling = false;
        scrollFetcher.dragging = false;
    }
}
