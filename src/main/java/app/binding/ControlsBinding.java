/*
 * Inflates or binds the empty-state layout and exposes its views as fields. inflate always
 * inflates without attaching, then delegates to bind. bind looks up each required child and fails
 * with the missing view's resource name. Instances come only from bind, because the constructor is
 * private.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lantarix.pivideoplayer.R;

/**
 * View binding of the empty-state panel (controls_empty_state) that the folders and videos tabs
 * include: a title, a body and the allow-access button. Its root is also the container the tabs
 * show and hide.
 */
public final class ControlsBinding implements ViewBinding {
    /**
     * getRoot returns this, and bind sets it and container to the same LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView body;
    @NonNull
    public final Button button;

    private ControlsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
            @NonNull TextView title, @NonNull TextView body, @NonNull Button button) {
        this.rootView = rootView;
        this.container = container;
        this.title = title;
        this.body = body;
        this.button = button;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root rather than the parent,
        // which bind needs, so attaching is done by hand. A true attachToParent needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.controls_empty_state, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ControlsBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block exits at the first missing child with id still set to that child's
        // ID. If the body is absent, for example, the message names empty_state_body.
        missingId: {
            // The cast assumes a LinearLayout root; any other root type throws ClassCastException
            // before any lookup.
            LinearLayout container = (LinearLayout) rootView;
            id = R.id.empty_state_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) break missingId;
            id = R.id.empty_state_body;
            TextView body = ViewBindings.findChildViewById(rootView, id);
            if (body == null) break missingId;
            id = R.id.empty_state_button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) break missingId;
            return new ControlsBinding((LinearLayout) rootView, container, title, body, button);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
