/*
 * Gives typed access to the playback error dialog's title, body and two buttons. inflate builds
 * the view tree and hands its root to bind. bind finds each child by id and throws if any one is
 * missing. Once built, the binding's fields never change.
 */
package com.lantarix.pivideoplayer.databinding;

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

/** View binding of layout dialog_playback_error, as the binding generator writes it. */
public final class DialogPlaybackErrorBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final TextView bodyText;
  @NonNull public final Button buttonNext;
  @NonNull public final Button buttonPlayNext;
  @NonNull public final TextView titleText;

  private DialogPlaybackErrorBinding(@NonNull LinearLayout rootView, @NonNull TextView bodyText,
      @NonNull Button buttonNext, @NonNull Button buttonPlayNext, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.bodyText = bodyText;
    this.buttonNext = buttonNext;
    this.buttonPlayNext = buttonPlayNext;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlaybackErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params on the XML root are not applied to the inflated view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlaybackErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching afterwards keeps the parent's layout params and returns
    // the dialog's root. Passing true would return the parent instead, and bind would then search
    // the wrong view. attachToParent set to true with a null parent throws.
    View root = inflater.inflate(R.layout.dialog_playback_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlaybackErrorBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so after a break id names the view that was not found.
    // For example, a missing buttonPlayNext yields its resource name in the exception message.
    missingId: {
      id = R.id.bodyText;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) break missingId;
      id = R.id.buttonNext;
      Button buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) break missingId;
      id = R.id.buttonPlayNext;
      Button buttonPlayNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlayNext == null) break missingId;
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) break missingId;
      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogPlaybackErrorBinding((LinearLayout) rootView, bodyText, buttonNext,
          buttonPlayNext, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
