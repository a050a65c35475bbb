/*
 * Binds the fragment_video_list layout: bind finds eight child views by ID, wraps one of them in a
 * nested ControlsBinding, and returns them with the root, while inflate builds the tree,
 * optionally attaches it, then calls bind. The fields do not share names with the IDs they are
 * read from, so check bind for a view's ID rather than inferring it from the field; for example
 * titleText comes from rootLayout and fastScroller from menuButton. Lookups run in a fixed order
 * and the first missing ID ends binding with an exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.binding.ControlsBinding;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.lantarix.pivideoplayer.R;

/**
 * View binding of the videos tab (fragment_video_list). The fields are named after the views'
 * roles: the empty-state panel, the video count title, the sort button and the empty text.
 */
public final class FragmentVideoListBinding implements ViewBinding {
    /**
     * Public here, and also returned by getRoot.
     */
    @NonNull
    public final ConstraintLayout root;
    /**
     * Built by ControlsBinding.bind from the view with ID backHeaderDivider, so that view's
     * children are reached through this nested object.
     */
    @NonNull
    public final ControlsBinding emptyState;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerView;
    /**
     * Holds the stub itself, not the view it inflates; a ViewStub removes itself from the
     * hierarchy when inflated, so afterwards this reference is no longer a live child.
     */
    @NonNull
    public final ViewStub instructionsStub;
    @NonNull
    public final TextView listOptionsText;
    @NonNull
    public final FastScroller fastScroller;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView sortButton;

    public FragmentVideoListBinding(@NonNull ConstraintLayout root, @NonNull ControlsBinding emptyState,
            @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
            @NonNull ViewStub instructionsStub, @NonNull TextView listOptionsText,
            @NonNull FastScroller fastScroller, @NonNull TextView titleText, @NonNull ImageView sortButton) {
        this.root = root;
        this.emptyState = emptyState;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.instructionsStub = instructionsStub;
        this.listOptionsText = listOptionsText;
        this.fastScroller = fastScroller;
        this.titleText = titleText;
        this.sortButton = sortButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentVideoListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so parent only provides layout parameters; when attachToParent is
        // true the root is then added with addView, which places it after parent's existing
        // children.
        View root = inflater.inflate(R.layout.fragment_video_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentVideoListBinding bind(@NonNull View rootView) {
        // id is updated before each lookup so that after a break it names the first view not
        // found; the message then reports that ID.
        int id;
        missingId: {
            id = R.id.backHeaderDivider;
            View emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) break missingId;
            // The nested binding is created as soon as its outer view is found, before the
            // remaining lookups run.
            ControlsBinding emptyStateBinding = ControlsBinding.bind(emptyState);
            id = R.id.emptyViewStateContainer;
            // Read from emptyViewStateContainer; because the generic lookup result is assigned to
            // a ProgressBar, a view of another class under that ID throws ClassCastException here.
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;
            id = R.id.emptyTextView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;
            id = R.id.instructions_stub;
            ViewStub instructionsStub = ViewBindings.findChildViewById(rootView, id);
            if (instructionsStub == null) break missingId;
            id = R.id.listOptions;
            TextView listOptionsText = ViewBindings.findChildViewById(rootView, id);
            if (listOptionsText == null) break missingId;
            id = R.id.menuButton;
            FastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
            if (fastScroller == null) break missingId;
            id = R.id.rootLayout;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) break missingId;
            id = R.id.sortByButton;
            ImageView sortButton = ViewBindings.findChildViewById(rootView, id);
            if (sortButton == null) break missingId;
            // Assumes the root passed in is a ConstraintLayout; any other root throws
            // ClassCastException on this cast.
            return new FragmentVideoListBinding((ConstraintLayout) rootView, emptyStateBinding, progressBar,
                    recyclerView, instructionsStub, listOptionsText, fastScroller, titleText, sortButton);
        }
        // Only reached through a break; the numeric ID becomes its resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
