/*
 * Carries the locals of BillingManagerImpl.cachePurchaseDetails2 across suspension, including the
 * plan and pending repositories, the current product and a live iterator. On resume it keeps the
 * result, flags labelFlags and re-enters that method with this object.
 */
package app.billing2;

import billing.PurchaseRecordRepository;

import java.util.Iterator;

public final class ProductLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

   public PurchaseRecordRepository plan;
   public Object result;
   public int labelFlags;
   public N3.j product;
   public PurchaseRecordRepository pending;
   public BillingManagerImpl controller;
   /**
    * The iterator is kept so a resumed call goes on from the element where it stopped.
    */
   public Iterator iterator;
   public final BillingManagerImpl owner;

   public ProductLoadContinuation(BillingManagerImpl owner, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelFlags |= Integer.MIN_VALUE;
      return this.owner.cachePurchaseDetails2(null, this);
   }
}
