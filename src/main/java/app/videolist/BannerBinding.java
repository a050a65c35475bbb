/*
 * Binds the background-playback banner layout to typed fields for its thumbnail, two text views
 * and two buttons. inflate builds the layout and hands the root to bind. bind looks up each
 * required child by id and builds the binding, or throws a NullPointerException naming the first
 * missing id.
 */
package app.videolist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lantarix.pivideoplayer.R;

/** View binding of the background-playback banner (fragment_background_banner). */
public final class BannerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView thumbnail;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView positionText;
    @NonNull
    public final ImageButton playPauseButton;
    @NonNull
    public final ImageButton closeButton;

    public BannerBinding(@NonNull LinearLayout rootView, @NonNull ImageView thumbnail, @NonNull TextView titleText,
            @NonNull TextView positionText, @NonNull ImageButton playPauseButton, @NonNull ImageButton closeButton) {
        this.rootView = rootView;
        this.thumbnail = thumbnail;
        this.titleText = titleText;
        this.positionText = positionText;
        this.playPauseButton = playPauseButton;
        this.closeButton = closeButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches, so the returned view is the banner root rather than the
        // parent. When attachToParent is true, parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.fragment_background_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BannerBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names the view that was
        // missing.
        int id;
        // Each null lookup breaks out of this labeled block, skipping the return and falling
        // through to the error below; lookups stop at the first missing view.
        missingId:
        {
            id = R.id.thumbnail;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) break missingId;
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) break missingId;
            id = R.id.positionText;
            TextView positionText = ViewBindings.findChildViewById(rootView, id);
            if (positionText == null) break missingId;
            id = R.id.playPauseButton;
            ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
            if (playPauseButton == null) break missingId;
            id = R.id.closeButton;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) break missingId;
            // The cast requires the root to be a LinearLayout; any other root type throws
            // ClassCastException.
            return new BannerBinding((LinearLayout) rootView, thumbnail, titleText, positionText, playPauseButton, closeButton);
        }
        // The numeric id becomes its resource name, so the exception message names the missing
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
