/*
 * Gives typed access to the guide_settings layout: a LinearLayout root holding a cancel button, an
 * open button and a body text. inflate builds the tree detached, adds it to the parent only when
 * asked, then hands it to bind. bind looks up each id in turn and either builds the binding or
 * throws, naming the first id it did not find.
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

/** View binding of layout guide_settings, as the binding generator writes it. */
public final class GuideSettingsBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final Button buttonCancel;
  @NonNull public final Button buttonOpen;
  @NonNull public final TextView textBody;

  /**
   * Private, so bind is the only way to make an instance, and every field has passed its lookup.
   */
  private GuideSettingsBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonOpen, @NonNull TextView textBody) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonOpen = buttonOpen;
    this.textBody = textBody;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes root the inflated layout itself; attaching here would
    // return the parent instead.
    View root = inflater.inflate(R.layout.guide_settings, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block to the throw below, and id still holds the missing
    // view's id.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) break missingId;
      id = R.id.buttonOpen;
      Button buttonOpen = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpen == null) break missingId;
      id = R.id.textBody;
      TextView textBody = ViewBindings.findChildViewById(rootView, id);
      if (textBody == null) break missingId;
      // The cast needs a LinearLayout root; any other root type throws ClassCastException.
      return new GuideSettingsBinding((LinearLayout) rootView, buttonCancel, buttonOpen, textBody);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
