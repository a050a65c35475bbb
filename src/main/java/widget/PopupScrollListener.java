/*
 * Reacts only to scroll state changes of a D0_2 popup's list.
 */
package widget;

import android.os.Handler;
import android.widget.AbsListView;

public final class PopupScrollListener implements AbsListView.OnScrollListener {
   public final D0_2 popup;

   public PopupScrollListener(D0_2 popup) {
      this.popup = popup;
   }

   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

   @Override
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      // When scrollState is 1, the popup's input method mode is not 2 and content is present, any
      // pending post of q on handler u is cancelled and q runs at once. The resize then happens
      // now and is not repeated later by the post.
      if (scrollState == 1 && this.popup.y.getInputMethodMode() != 2 && this.popup.y.getContentView() != null) {
         Handler handler = this.popup.u;
         PopupRunnable resizer = this.popup.q;
         handler.removeCallbacks(resizer);
         resizer.run();
      }

   }
}
