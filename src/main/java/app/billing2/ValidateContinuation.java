package app.billing2;

/**
 * Saves the resumed value and marks labelFlags with its sign bit. It then calls restorePurchases2
 * again with null and this object.
 */
public final class ValidateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public BillingManagerImpl controller;
   public Object result;
   public int labelFlags;
   public String productId;
   public N3.b_2 client;
   public final BillingManagerImpl owner;

   public ValidateContinuation(BillingManagerImpl owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelFlags |= Integer.MIN_VALUE;
      return this.owner.restorePurchases2(null, this);
   }
}
