/*
 * Keeps the locals of BillingManagerImpl.triggerPurchaseFlow2 alive across suspension: productId,
 * params and two cached values. On resume it saves the result, sets the sign bit of labelFlags and
 * re-enters triggerPurchaseFlow2.
 */
package app.billing2;

public final class ProductQueryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public BillingManagerImpl controller;
   public Object result;
   public String productId;
   public N3.c_2 params;
   public int labelFlags;
   public Object cachedList;
   public Object cachedDetails;
   public final BillingManagerImpl owner;

   public ProductQueryContinuation(BillingManagerImpl owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelFlags |= Integer.MIN_VALUE;
      return this.owner.triggerPurchaseFlow2(null, null, null, this);
   }
}
