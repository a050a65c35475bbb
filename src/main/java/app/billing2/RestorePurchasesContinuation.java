/*
 * Saves the locals of BillingManagerImpl.persistPurchase across suspension: startTime, cached
 * items, a source repository, purchaseToken and a cached record. On resume it stores the result,
 * flags labelFlags and re-enters persistPurchase with null arguments.
 */
package app.billing2;

import billing.PurchaseRecordRepository;

public final class RestorePurchasesContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public BillingManagerImpl controller;
   public Object result;
   public int labelFlags;
   /**
    * startTime is kept here so a time measured from before a suspension stays correct after it.
    */
   public long startTime;
   public Object cachedItems;
   public PurchaseRecordRepository sourceState;
   public String purchaseToken;
   public Object cachedRecord;
   public final BillingManagerImpl owner;

   public RestorePurchasesContinuation(BillingManagerImpl owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelFlags |= Integer.MIN_VALUE;
      return this.owner.persistPurchase(null, null, this);
   }
}
