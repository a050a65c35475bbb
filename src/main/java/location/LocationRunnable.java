/*
 * Runs one of two actions on a HyBidLocationManager chosen by kind: 0 calls the static
 * HyBidLocationManager.a on it, and any other value stops its location updates.
 */
package location;

import net.pubnative.lite.sdk.location.HyBidLocationManager;

public final class LocationRunnable implements Runnable {
   public final int kind;
   public final HyBidLocationManager manager;

   public LocationRunnable(HyBidLocationManager manager, int kind) {
      this.kind = kind;
      this.manager = manager;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         HyBidLocationManager.a(this.manager);
         break;
      default:
         this.manager.stopLocationUpdates();
      }
   }
}
