/*
 * Keeps the locals of BillingManagerImpl.handlePurchase2 across suspension: a verifier result,
 * productDetails, productId and the controller. On resume it records the incoming result, sets the
 * sign bit of labelFlags and re-enters handlePurchase2 with this object.
 */
package app.billing2;

import app.billing.result.PurchaseResult2;

public final class PurchaseVerifyContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public PurchaseResult2 verifier;
   public Object result;
   public int labelFlags;
   public N3.j productDetails;
   public String productId;
   public BillingManagerImpl controller;
   public final BillingManagerImpl owner;

   public PurchaseVerifyContinuation(BillingManagerImpl owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelFlags |= Integer.MIN_VALUE;
      return BillingManagerImpl.handlePurchase2(this.owner, null, this);
   }
}
