/*
 * Gives typed access to the player layout: a ConstraintLayout root and thirteen child views,
 * namely the ad close button and ad container, the brightness and volume panels with their
 * progress bars, the loading spinner, the overlay, the video view, its control view and the resume
 * prompt. inflate builds the tree detached, adds it to the parent only when asked, then passes it
 * to bind. bind looks up sixteen ids in a fixed order and throws on the first one not found; the
 * two guidelines and the prompt title are checked but not kept.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.PlayerControlView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lantarix.library.ui.PiVideoPlayerView;
import com.lantarix.pivideoplayer.R;

/** View binding of layout activity_player (0x7f0d0020), as the binding generator writes it. */
public final class PlayerBinding implements ViewBinding {
  /**
   * The root is private and reached only through getRoot.
   */
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final ImageView adCloseButton;
  @NonNull public final ConstraintLayout brightnessLayout;
  @NonNull public final ConstraintLayout volumeLayout;
  @NonNull public final ProgressBar brightnessProgress;
  @NonNull public final ProgressBar volumeProgress;
  @NonNull public final FrameLayout adContainer;
  @NonNull public final ProgressBar loadingProgress;
  /**
   * Typed as a plain View, so bind accepts any view class under overlay_view.
   */
  @NonNull public final View overlayView;
  @NonNull public final PiVideoPlayerView playerView;
  @NonNull public final PlayerControlView controlView;
  @NonNull public final LinearLayout promptLayout;
  @NonNull public final ImageView promptIcon;
  @NonNull public final TextView promptText;

  /**
   * Public, and unlike bind it runs no id checks; it stores whatever views it is given.
   */
  public PlayerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView adCloseButton,
      @NonNull ConstraintLayout brightnessLayout, @NonNull ConstraintLayout volumeLayout,
      @NonNull ProgressBar brightnessProgress, @NonNull ProgressBar volumeProgress,
      @NonNull FrameLayout adContainer, @NonNull ProgressBar loadingProgress, @NonNull View overlayView,
      @NonNull PiVideoPlayerView playerView, @NonNull PlayerControlView controlView,
      @NonNull LinearLayout promptLayout, @NonNull ImageView promptIcon, @NonNull TextView promptText) {
    this.rootView = rootView;
    this.adCloseButton = adCloseButton;
    this.brightnessLayout = brightnessLayout;
    this.volumeLayout = volumeLayout;
    this.brightnessProgress = brightnessProgress;
    this.volumeProgress = volumeProgress;
    this.adContainer = adContainer;
    this.loadingProgress = loadingProgress;
    this.overlayView = overlayView;
    this.playerView = playerView;
    this.controlView = controlView;
    this.promptLayout = promptLayout;
    this.promptIcon = promptIcon;
    this.promptText = promptText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false makes root the inflated layout; attaching here would return the
    // parent instead.
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerBinding bind(@NonNull View rootView) {
    // Holds the id under lookup, so after a break it names the view that was not found.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss, so the error names only the earliest
      // absent view even when several are missing.
      id = R.id.ad_close_button;
      ImageView adCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (adCloseButton == null) break missingId;
      id = R.id.brightness_layout;
      ConstraintLayout brightnessLayout = ViewBindings.findChildViewById(rootView, id);
      if (brightnessLayout == null) break missingId;
      id = R.id.volume_layout;
      ConstraintLayout volumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (volumeLayout == null) break missingId;
      // The guideline must exist for bind to succeed, even though the binding keeps no field for
      // it.
      id = R.id.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) break missingId;
      id = R.id.brightness_progress;
      ProgressBar brightnessProgress = ViewBindings.findChildViewById(rootView, id);
      if (brightnessProgress == null) break missingId;
      id = R.id.volume_progress;
      ProgressBar volumeProgress = ViewBindings.findChildViewById(rootView, id);
      if (volumeProgress == null) break missingId;
      id = R.id.player_ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) break missingId;
      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) break missingId;
      id = R.id.overlay_view;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) break missingId;
      id = R.id.pi_player_view;
      PiVideoPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) break missingId;
      id = R.id.player_control_view;
      PlayerControlView controlView = ViewBindings.findChildViewById(rootView, id);
      if (controlView == null) break missingId;
      id = R.id.guideline_end;
      // Like guideline_start, this one is checked and then dropped.
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) break missingId;
      id = R.id.resume_prompt_layout;
      LinearLayout promptLayout = ViewBindings.findChildViewById(rootView, id);
      if (promptLayout == null) break missingId;
      id = R.id.resume_prompt_icon;
      ImageView promptIcon = ViewBindings.findChildViewById(rootView, id);
      if (promptIcon == null) break missingId;
      id = R.id.resume_prompt_title;
      // The prompt title must also exist, though only the prompt's layout, icon and text are
      // stored.
      TextView promptTitle = ViewBindings.findChildViewById(rootView, id);
      if (promptTitle == null) break missingId;
      id = R.id.resume_prompt_text;
      TextView promptText = ViewBindings.findChildViewById(rootView, id);
      if (promptText == null) break missingId;
      // The cast needs a ConstraintLayout root. Arguments must follow the constructor's order;
      // neighbours such as the two ProgressBars share a type, so a swap would still compile.
      return new PlayerBinding((ConstraintLayout) rootView, adCloseButton, brightnessLayout,
          volumeLayout, brightnessProgress, volumeProgress, adContainer, loadingProgress, overlayView,
          playerView, controlView, promptLayout, promptIcon, promptText);
    }
    // For example, if resume_prompt_icon is absent, id still holds its value and the message ends
    // with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
