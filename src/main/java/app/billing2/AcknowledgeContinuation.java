/*
 * Keeps the suspended state of BillingManagerImpl.loadPurchaseStateFromDb2 between suspension
 * points. On resume it stores the result, sets the sign bit of labelFlags and re-enters that
 * static method with this object.
 */
package app.billing2;

public final class AcknowledgeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public Object result;
   public int labelFlags;
   public BillingManagerImpl controller;
   public final BillingManagerImpl owner;

   public AcknowledgeContinuation(BillingManagerImpl owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelFlags |= Integer.MIN_VALUE;
      return BillingManagerImpl.loadPurchaseStateFromDb2(this.owner, this);
   }
}
