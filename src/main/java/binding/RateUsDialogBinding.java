/*
 * Holds the rate dialog's root view and its other views: a rate button, and five image views,
 * layouts and labels numbered 1 to 5. The constructor only stores the views it receives and does
 * no lookup of its own. getRoot is the only way to reach the root view. All fields are final, so a
 * binding always points at the views it was built with.
 */
package binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of layout dialog_rate_us (0x7f0d0037). PromptFocusUtils.showRatePrompt looks the views up
 * itself and builds the binding from them.
 */
public final class RateUsDialogBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView rateButton;

  @NonNull
  public final ImageView star1;

  @NonNull
  public final ImageView star2;

  @NonNull
  public final ImageView star3;

  @NonNull
  public final ImageView star4;

  @NonNull
  public final ImageView star5;

  /**
   * The binding itself does not tie a layout, star and label of the same number together; only the
   * names pair them.
   */
  @NonNull
  public final LinearLayout starLayout1;

  @NonNull
  public final LinearLayout starLayout2;

  @NonNull
  public final LinearLayout starLayout3;

  @NonNull
  public final LinearLayout starLayout4;

  @NonNull
  public final LinearLayout starLayout5;

  @NonNull
  public final TextView starLabel1;

  @NonNull
  public final TextView starLabel2;

  @NonNull
  public final TextView starLabel3;

  @NonNull
  public final TextView starLabel4;

  @NonNull
  public final TextView starLabel5;

  public RateUsDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView rateButton,
      @NonNull ImageView star1, @NonNull ImageView star2, @NonNull ImageView star3,
      @NonNull ImageView star4, @NonNull ImageView star5, @NonNull LinearLayout starLayout1,
      @NonNull LinearLayout starLayout2, @NonNull LinearLayout starLayout3,
      @NonNull LinearLayout starLayout4, @NonNull LinearLayout starLayout5,
      @NonNull TextView starLabel1, @NonNull TextView starLabel2, @NonNull TextView starLabel3,
      @NonNull TextView starLabel4, @NonNull TextView starLabel5) {
    this.rootView = rootView;
    this.rateButton = rateButton;
    this.star1 = star1;
    this.star2 = star2;
    this.star3 = star3;
    this.star4 = star4;
    this.star5 = star5;
    this.starLayout1 = starLayout1;
    this.starLayout2 = starLayout2;
    this.starLayout3 = starLayout3;
    this.starLayout4 = starLayout4;
    this.starLayout5 = starLayout5;
    this.starLabel1 = starLabel1;
    this.starLabel2 = starLabel2;
    this.starLabel3 = starLabel3;
    this.starLabel4 = starLabel4;
    this.starLabel5 = starLabel5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
