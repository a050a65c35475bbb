/*
 * Holds the suspended state of BillingManagerImpl.cacheProductDetails2. When resumed it stores the
 * result, sets the top bit of labelFlags and calls that static method again, passing itself.
 */
package app.billing2;

public final class LoadPlansContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public Object result;
   public int labelFlags;
   public final BillingManagerImpl owner;

   public LoadPlansContinuation(BillingManagerImpl owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelFlags |= Integer.MIN_VALUE;
      return BillingManagerImpl.cacheProductDetails2(this.owner, null, this);
   }
}
