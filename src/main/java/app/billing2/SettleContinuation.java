/*
 * Keeps the suspended state of BillingManagerImpl.ensureConnected2. On resume it stores the
 * result, sets the top bit of labelFlags and calls ensureConnected2 again with a zero argument and
 * this object.
 */
package app.billing2;

public final class SettleContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public Object result;
   public int labelFlags;
   public final BillingManagerImpl owner;

   public SettleContinuation(BillingManagerImpl owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelFlags |= Integer.MIN_VALUE;
      return this.owner.ensureConnected2(0L, this);
   }
}
