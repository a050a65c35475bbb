/*
 * Runs one of two actions on a D0_2 popup chosen by kind. With 0, it hides the list's selection
 * and requests a layout when the list exists. With any other value, it may re-show the popup.
 * PopupScrollListener runs the popup's q instance of this class directly.
 */
package widget;

import android.view.View;

public final class PopupRunnable implements Runnable {
   public final int kind;
   public final D0_2 popup;

   public PopupRunnable(D0_2 popup, int kind) {
      this.kind = kind;
      this.popup = popup;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         t0_2 list = this.popup.c;
         if (list != null) {
            list.setListSelectionHidden(true);
            list.requestLayout();
         }
         break;
      default:
         D0_2 owner = this.popup;
         View listView = owner.c;
         // Grow the popup while the list has more items than it shows, up to the limit.
         if (listView != null && listView.isAttachedToWindow() && owner.c.getCount() > owner.c.getChildCount() && owner.c.getChildCount() <= owner.m) {
            // Input method mode 2 is set before show(), so the re-shown popup uses it.
            // PopupScrollListener skips running this resize once the mode is already 2.
            owner.y.setInputMethodMode(2);
            owner.show();
         }
      }

   }
}
