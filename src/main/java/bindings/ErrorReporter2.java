package bindings;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** View binding of the exit sheet (bottom_sheet_exit): its exit button and the frame of the exit ad. */
public final class ErrorReporter2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Button button;
    @NonNull
    public final FrameLayout layout;

    public ErrorReporter2(@NonNull ConstraintLayout rootView, @NonNull Button button, @NonNull FrameLayout layout) {
        this.rootView = rootView;
        this.button = button;
        this.layout = layout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
