/*
 * Binds the dialog_video_list layout. inflate always inflates without attaching and passes the
 * root to bind. bind looks up six required children in a fixed order, then builds the holder, or
 * throws naming the first id it could not find. The holder keeps the root, exposed through
 * getRoot, and each of those children as a public field.
 */
package holders;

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

/** View binding of the in-place folder and history dialogs (dialog_video_list). */
public final class ResultHolder implements ViewBinding {
    /**
     * Private and reachable only through getRoot, the root view of the binding.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final FastScroller fastScroller;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView emptyText;
    @NonNull
    public final FrameLayout frameLayout;

    /**
     * Stores the views as given, without checks; bind is what guarantees that each one was found.
     */
    public ResultHolder(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar,
            @NonNull RecyclerView recyclerView, @NonNull FastScroller fastScroller, @NonNull ProgressBar progressBar,
            @NonNull TextView emptyText, @NonNull FrameLayout frameLayout) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
        this.fastScroller = fastScroller;
        this.progressBar = progressBar;
        this.emptyText = emptyText;
        this.frameLayout = frameLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ResultHolder inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // The layout is inflated unattached: the parent only supplies the root's layout params,
        // and the caller still has to add the root to a container.
        return bind(inflater.inflate(R.layout.dialog_video_list, parent, false));
    }

    @NonNull
    public static ResultHolder bind(@NonNull View rootView) {
        // Reassigned before every lookup, so when a lookup fails and control leaves the block, id
        // names the missing view.
        int id;
        missingId:
        {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) break missingId;
            id = R.id.fastScroller;
            FastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
            if (fastScroller == null) break missingId;
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) break missingId;
            id = R.id.emptyText;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) break missingId;
            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) break missingId;
            // The inflated root must be a ConstraintLayout, or this cast throws.
            return new ResultHolder((ConstraintLayout) rootView, toolbar, recyclerView, fastScroller,
                    progressBar, emptyText, frameLayout);
        }
        // The id is mapped to its package:type/name form so the exception names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
