/*
 * Binds the fragment_directory_list layout: inflate creates the view tree and hands it to bind,
 * which finds each required child by id and wraps them with the root in one holder. Every child is
 * required, so bind throws with the first missing view's resource name rather than returning a
 * partial binding, and a binding it returns holds no null field.
 */
package widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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

/** View binding of the folders tab (fragment_directory_list, 0x7f0d0060). */
public final class BannerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ControlsBinding controls;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final ViewStub emptyStub;
    @NonNull
    public final TextView message;
    @NonNull
    public final FastScroller fastScroller;

    /**
     * Only stores the views; whether they exist is checked in bind, not here.
     */
    public BannerBinding(@NonNull ConstraintLayout rootView, @NonNull ControlsBinding controls,
            @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView, @NonNull ViewStub emptyStub,
            @NonNull TextView message, @NonNull FastScroller fastScroller) {
        this.rootView = rootView;
        this.controls = controls;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.emptyStub = emptyStub;
        this.message = message;
        this.fastScroller = fastScroller;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToParent false still lets a non-null parent supply the root's
        // layout params; the root is added by hand afterwards so both paths end in bind. parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_directory_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BannerBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so breaking out of this labeled block leaves id
        // holding the missing view's id, and control falls through to the throw below instead of
        // reaching the return.
        missingId: {
            id = R.id.folder_list_controls;
            View controls = ViewBindings.findChildViewById(rootView, id);
            if (controls == null) break missingId;
            // The controls child is wrapped at once in its own nested binding.
            ControlsBinding controlsBinding = ControlsBinding.bind(controls);
            id = R.id.folder_list_progress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;
            id = R.id.folder_list_recycler;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;
            id = R.id.folder_list_empty_stub;
            ViewStub emptyStub = ViewBindings.findChildViewById(rootView, id);
            if (emptyStub == null) break missingId;
            id = R.id.folder_list_message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) break missingId;
            id = R.id.folder_list_fast_scroller;
            FastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
            if (fastScroller == null) break missingId;
            // The cast requires the layout's top view to be a ConstraintLayout; any other root
            // type throws ClassCastException here.
            return new BannerBinding((ConstraintLayout) rootView, controlsBinding, progressBar, recyclerView,
                    emptyStub, message, fastScroller);
        }
        // The id is turned back into its resource name, so a layout lacking folder_list_message
        // would report that name in the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
