/*
 * Looks up the six required child views of the activity_base_video_list layout by ID and keeps
 * them next to the root, so callers reach each view through a field instead of repeated lookups.
 * inflate builds the view tree and hands it to bind, which does every lookup and either returns a
 * filled binding or throws; after that the binding holds no other state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.lantarix.pivideoplayer.R;

/** View binding of the video list screens' layout (activity_base_video_list): folder videos and history. */
public final class ActivityBaseVideoListBinding implements ViewBinding {
    /**
     * Private, so callers reach the root only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final RecyclerView recycler;
    @NonNull
    public final FastScroller fastscroll;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView emptyText;
    @NonNull
    public final FrameLayout bannerAdContainer;

    /**
     * Stores the views as given without checking them; only bind confirms that every view was
     * found before calling this.
     */
    public ActivityBaseVideoListBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar,
            @NonNull RecyclerView recycler, @NonNull FastScroller fastscroll, @NonNull ProgressBar progressBar,
            @NonNull TextView emptyText, @NonNull FrameLayout bannerAdContainer) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.recycler = recycler;
        this.fastscroll = fastscroll;
        this.progressBar = progressBar;
        this.emptyText = emptyText;
        this.bannerAdContainer = bannerAdContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBaseVideoListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        return bind(inflater.inflate(R.layout.activity_base_video_list, parent, false));
    }

    @NonNull
    public static ActivityBaseVideoListBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so when a lookup fails and the block is left it still
        // holds the ID that was missing. Lookups stop at the first miss: with no recycler the
        // message names recycler, and fastscroll is never searched.
        int id;
        missingId:
        {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;
            id = R.id.recycler;
            RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
            if (recycler == null) break missingId;
            id = R.id.fastscroll;
            FastScroller fastscroll = ViewBindings.findChildViewById(rootView, id);
            if (fastscroll == null) break missingId;
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;
            id = R.id.emptyText;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) break missingId;
            id = R.id.bannerAdContainer;
            FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
            if (bannerAdContainer == null) break missingId;
            // The cast assumes the passed view is the layout's ConstraintLayout root; a root of
            // any other class throws ClassCastException.
            return new ActivityBaseVideoListBinding((ConstraintLayout) rootView, toolbar, recycler, fastscroll,
                    progressBar, emptyText, bannerAdContainer);
        }
        // Reached only through a break; getResourceName turns the numeric ID into its resource
        // name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
