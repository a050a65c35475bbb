/*
 * Binds the home screen layout's views into one object. Either inflate method inflates the layout
 * and passes its root to bind. bind looks up each required child by id in a fixed order, then
 * builds the holder from the views it keeps, or throws naming the first id it could not find. The
 * app bar, toolbar icon, toolbar title and history title are only checked for presence and are not
 * kept. The holder then exposes the root and the kept views, and getRecyclerView returns the same
 * view as historyRecycler.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.lantarix.pivideoplayer.R;

/** View binding of the home screen layout (activity_home, 0x7f0d001e). */
public final class ResultHolder implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, which is the root the ViewBinding contract
     * hands to callers.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final FrameLayout adContainer;
    @NonNull
    public final FrameLayout bannerAdContainer;
    @NonNull
    public final FrameLayout secondaryAdContainer;
    @NonNull
    public final RecyclerView historyRecycler;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final ViewPager2 viewPager;
    @NonNull
    public final ConstraintLayout historyContainer;

    /**
     * Stores the views without checking them; bind is the path that first proves each one exists.
     */
    public ResultHolder(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adContainer,
            @NonNull FrameLayout bannerAdContainer, @NonNull FrameLayout secondaryAdContainer,
            @NonNull RecyclerView historyRecycler, @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar,
            @NonNull ViewPager2 viewPager, @NonNull ConstraintLayout historyContainer) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.bannerAdContainer = bannerAdContainer;
        this.secondaryAdContainer = secondaryAdContainer;
        this.historyRecycler = historyRecycler;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
        this.historyContainer = historyContainer;
    }

    /** The history strip, under the name TaskRunner's kind 18 reads. */
    @NonNull
    public RecyclerView getRecyclerView() {
        return historyRecycler;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ResultHolder inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout attributes have no container to build layout params
        // from, so they take effect only once the caller adds the view somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ResultHolder inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is always inflated unattached and added by hand only when asked, so bind
        // receives the layout's own root rather than the parent. Inflating with attach set to true
        // would return the parent instead. A true attachToParent therefore needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ResultHolder bind(@NonNull View rootView) {
        // Set before every lookup, so when a lookup fails and the block is left, id still names
        // the view that was missing.
        int id;
        // Each failed lookup breaks out of this labeled block to the throw below; the return
        // inside it is the only normal way out.
        missingId: {
            id = R.id.app_bar_layout;
            // Presence check only: the view must be in the layout, but the binding keeps no field
            // for it.
            if (ViewBindings.<AppBarLayout>findChildViewById(rootView, id) == null) break missingId;
            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) break missingId;
            id = R.id.bannerAdContainer;
            FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
            if (bannerAdContainer == null) break missingId;
            id = R.id.secondaryAdContainer;
            FrameLayout secondaryAdContainer = ViewBindings.findChildViewById(rootView, id);
            if (secondaryAdContainer == null) break missingId;
            id = R.id.historyRecycler;
            RecyclerView historyRecycler = ViewBindings.findChildViewById(rootView, id);
            if (historyRecycler == null) break missingId;
            id = R.id.tabLayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) break missingId;
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) break missingId;
            id = R.id.toolbar_icon;
            if (ViewBindings.<ImageView>findChildViewById(rootView, id) == null) break missingId;
            id = R.id.toolbar_title;
            if (ViewBindings.<TextView>findChildViewById(rootView, id) == null) break missingId;
            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) break missingId;
            id = R.id.historyContainer;
            ConstraintLayout historyContainer = ViewBindings.findChildViewById(rootView, id);
            if (historyContainer == null) break missingId;
            id = R.id.history_title;
            if (ViewBindings.<TextView>findChildViewById(rootView, id) == null) break missingId;
            // The root must itself be a ConstraintLayout; a layout with another root type fails
            // here with a ClassCastException.
            return new ResultHolder((ConstraintLayout) rootView, adContainer, bannerAdContainer,
                    secondaryAdContainer, historyRecycler, tabLayout, toolbar, viewPager, historyContainer);
        }
        // getResourceName gives the id's full package:type/name form, which makes the exception
        // message readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
