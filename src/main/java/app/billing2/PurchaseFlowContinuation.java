/*
 * Holds what BillingManagerImpl.queryAndCacheProductDetails2 needs between suspension points: a
 * details result, productId, an acknowledged flag, retryCount, a payload and a token. On resume it
 * stores the result, flags labelFlags and calls the method again with null arguments and false.
 */
package app.billing2;

import app.billing.result.ProductDetailsResult;

public final class PurchaseFlowContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public ProductDetailsResult purchaseRecord;
   public String productId;
   public boolean acknowledged;
   public Object result;
   /**
    * retryCount survives suspension, so attempts made before a pause still count after it.
    */
   public int retryCount;
   public int labelFlags;
   public BillingManagerImpl controller;
   public Object payload;
   public Object token;
   public final BillingManagerImpl owner;

   public PurchaseFlowContinuation(BillingManagerImpl owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelFlags |= Integer.MIN_VALUE;
      return this.owner.queryAndCacheProductDetails2(null, null, false, this);
   }
}
