/*
 * Holds the suspended state of StateMappingCollector.collect. On resume it keeps the incoming
 * result, sets the sign bit of labelFlags and calls collect again on the same repository.
 */
package app.billing2;

public final class ConnectClientContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public Object result;
   public int labelFlags;
   public final StateMappingCollector repository;

   public ConnectClientContinuation(StateMappingCollector repository, kotlin.coroutines.Continuation completion) {
      super(completion);
      this.repository = repository;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelFlags |= Integer.MIN_VALUE;
      // The null argument leaves collect only the fields kept here to work from.
      return this.repository.collect(null, this);
   }
}
