/*
 * Saves the locals of BillingManagerImpl.syncPurchaseSnapshot2 across suspension: the controller,
 * productId and token. On resume it records the result, flags labelFlags and re-enters that method
 * with this object.
 */
package app.billing2;

public final class ConsumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public BillingManagerImpl controller;
   public Object result;
   public int labelFlags;
   public String productId;
   public Object token;
   public final BillingManagerImpl owner;

   public ConsumeContinuation(BillingManagerImpl owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelFlags |= Integer.MIN_VALUE;
      // Both leading arguments are null, so only the fields kept here carry the inputs.
      return BillingManagerImpl.syncPurchaseSnapshot2(this.owner, null, null, this);
   }
}
