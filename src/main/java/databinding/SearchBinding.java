/*
 * Binds the search screen layout. inflate always inflates without attaching and passes the root to
 * bind. bind looks up the five required children in order, then builds the binding from them, or
 * throws naming the first id it could not find. There is no attach option, so a caller that wants
 * the root inside a container adds getRoot() itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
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

/** View binding of the search screen layout (activity_search), used by SearchActivity and its dialog twin. */
public final class SearchBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final AutoCompleteTextView searchInput;
    @NonNull
    public final RecyclerView resultsList;
    @NonNull
    public final FastScroller fastScroller;
    @NonNull
    public final TextView emptyText;

    public SearchBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar,
            @NonNull AutoCompleteTextView searchInput, @NonNull RecyclerView resultsList,
            @NonNull FastScroller fastScroller, @NonNull TextView emptyText) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.searchInput = searchInput;
        this.resultsList = resultsList;
        this.fastScroller = fastScroller;
        this.emptyText = emptyText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null);
    }

    @NonNull
    public static SearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // The layout is inflated unattached: the parent only supplies layout params for the root,
        // and the caller adds the root itself.
        return bind(inflater.inflate(R.layout.activity_search, parent, false));
    }

    @NonNull
    public static SearchBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so after a failed lookup breaks out of the block it holds
        // the missing view's id for the message below.
        int id;
        missingId:
        {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;
            id = R.id.searchInput;
            AutoCompleteTextView searchInput = ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) break missingId;
            id = R.id.resultsList;
            RecyclerView resultsList = ViewBindings.findChildViewById(rootView, id);
            if (resultsList == null) break missingId;
            id = R.id.fastScroller;
            FastScroller fastScroller = ViewBindings.findChildViewById(rootView, id);
            if (fastScroller == null) break missingId;
            id = R.id.emptyText;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) break missingId;
            // The layout's root must be a ConstraintLayout, or this cast throws.
            return new SearchBinding((ConstraintLayout) rootView, toolbar, searchInput, resultsList, fastScroller, emptyText);
        }
        // The id is turned into its full resource name, so the exception names the missing view
        // and not just a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
