/*
 * Launches a purchase flow from a coroutine when the Activity is still usable. It reads the
 * Activity through a WeakReference, builds a single-entry params list from productDetails and
 * hands it to billingClient. Any outcome is returned as the body's value, and the body never
 * suspends. A missing Activity, or a NoClassDefFoundError while building or launching, gives a
 * result with code 6 and a message instead of an exception.
 */
package app.billing2;

import W2.N_2;

import com.lantarix.pivideoplayer.helpers.AppExecutors;
import pi.logger.BillingConstants;
import pi.logger.LogHelper;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class TriggerPurchaseFlowCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2 {

   public final String productId;
   public final N3.i_2 productDetails;
   public final WeakReference activityRef;
   public final N3.b_2 billingClient;

   public TriggerPurchaseFlowCoroutine(WeakReference activityRef, N3.i_2 productDetails, String productId, N3.b_2 billingClient, kotlin.coroutines.Continuation completion) {
      super(2, completion);
      this.activityRef = activityRef;
      this.productDetails = productDetails;
      this.productId = productId;
      this.billingClient = billingClient;
   }

   /**
    * Builds a fresh instance from the same captured Activity reference, details, productId and
    * client. The scope value passed in is not stored.
    */
   public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
      String productId = this.productId;
      N3.b_2 billingClient = this.billingClient;
      return new TriggerPurchaseFlowCoroutine(this.activityRef, this.productDetails, productId, billingClient, completion);
   }

   /**
    * Each invoke runs a new copy via create, starting from Unit, so state never carries over
    * between launches.
    */
   public final Object invoke(Object scope, Object completion) {
      return ((TriggerPurchaseFlowCoroutine)this.create((kotlinx.coroutines.CoroutineScope)scope, (kotlin.coroutines.Continuation)completion)).invokeSuspend(kotlin.Unit.INSTANCE);
   }

   public final Object invokeSuspend(Object result) {
      String productId = this.productId;
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      Fa.b_2.C(result);
      // The reference can be cleared once the Activity is collected. A finishing or destroyed
      // Activity is treated the same as a missing one, so no flow starts on a screen that is going
      // away.
      Activity activity = (Activity)this.activityRef.get();
      if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
         try {
            N_2 detailsBuilder = new N_2(6, false);
            N3.i_2 details = this.productDetails;
            detailsBuilder.b = details;
            // The plan string is copied only when both details.a() and its d field are non-null.
            // Otherwise detailsBuilder.c keeps whatever N_2 set.
            if(details.a() != null) {
                final String plan = details.a().d;
                if(plan != null) {
                  detailsBuilder.c = plan;
                }
            }

            // This NullPointerException is not caught by the NoClassDefFoundError handler below,
            // so it escapes the coroutine instead of becoming a code-6 result.
            if((N3.i_2)detailsBuilder.b == null) {
               throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            }

            final N3.e_2 params = new N3.e_2(detailsBuilder);
            final I3.t_2 paramsBuilder = new I3.t_2(6, false);
            final K1.s_2 changeResult = new K1.s_2();
            changeResult.a = true;
            paramsBuilder.c = changeResult;

            // The flow takes a list even for one product. It is copied into a new ArrayList before
            // being stored in the builder.
            List list = V5.s_2.p(params);
            paramsBuilder.b = new ArrayList(list);
            D7.a_2 flowParams = paramsBuilder.i();
            final ExecutorService executorService = AppExecutors.executor;
            LogHelper.logInfo("PiBillingManagerImpl", "triggerPurchaseFlow() Launching purchase flow for: " + productId);
            // The client call's return value becomes the coroutine's result directly, so callers
            // get it unchanged.
            return this.billingClient.b(activity, flowParams);
         } catch (NoClassDefFoundError error) {
            final ExecutorService executor = AppExecutors.executor;
            LogHelper.logError("PiBillingManagerImpl", M4.p_2.j("triggerPurchaseFlow() :: Billing internal class missing (device/ART issue): ", error.getMessage()));
            final String str = BillingConstants.TAG;
            LogHelper.setCustomKey2("trigger_purchase_no_class_def", "billing_failure_type");
            // No client response exists on this path, so Integer.MIN_VALUE is recorded as the
            // response code.
            Integer responseCode = new Integer(Integer.MIN_VALUE);
            LogHelper.setCustomKey2(responseCode, "billing_response_code");
            LogHelper.setCustomKey2(productId, "billing_product_id");
            LogHelper.recordException(error);
            final N3.f_2 builder = N3.g_2.a();
            builder.a = 6;
            builder.c = "Billing unavailable on this device. Please try again.";
            return builder.a();
         }
      } else {
         final ExecutorService executorService = AppExecutors.executor;
         LogHelper.logWarning("PiBillingManagerImpl", "triggerPurchaseFlow() :: Activity no longer valid, aborting");
         // Uses the same code 6 as the missing-class case, but with a message naming the destroyed
         // Activity.
         final N3.f_2 builder = N3.g_2.a();
         builder.a = 6;
         builder.c = "Activity destroyed before purchase flow could launch";
         return builder.a();
      }
   }
}
