/*
 * Once added to a view's tree observer, it removes itself before running the action, so the action
 * fires on a single pre-draw pass only. Returning true lets that draw proceed.
 */
package view;

import android.view.View;
import android.view.ViewTreeObserver;

// Runs the action once, right before the view's next draw.
public final class OnPreDrawRunner implements ViewTreeObserver.OnPreDrawListener {
   public final View view;
   public final Runnable action;

   public OnPreDrawRunner(View view, Runnable action) {
      this.view = view;
      this.action = action;
   }

   @Override
   public final boolean onPreDraw() {
      this.view.getViewTreeObserver().removeOnPreDrawListener(this);
      this.action.run();
      return true;
   }
}
