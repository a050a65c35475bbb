/*
 * Holds six untyped fields whose meaning depends on how the instance is set up. With a billing
 * database, it wires the insert, lookup and upsert helpers and runs a product_id query. With
 * player objects, it tracks media periods and collects those a timeline still knows about. Filled
 * field by field, it acts as a builder for two event types that reject missing required fields.
 * Each method casts the fields to the types its own use expects, so a method should only be called
 * on an instance prepared for that use. PurchaseWriteTask reads database, periods and metadata
 * from the database-backed form.
 */
package billing;

import G1.a0_2;
import G1.k0_2;
import G1.n0_2;

import I3.h_2;
import I3.t_2;

import J1.K_2;

import N1.G;

import Q5.H0_2;
import Q5.O_2;

import V2.F1_2;
import V2.G1_2;
import V2.x1_2;

import android.os.Bundle;
import android.os.CancellationSignal;

import com.raltator.playbilling.core.db.BillingDatabase_Impl;
import com.smaato.sdk.core.remoteconfig.global.ConfigUrls;

import d2.A_2;

import da.B_2;
import da.T_2;
import da.g_2;
import da.y_2;

import app.database.livedata.C_2;
import app.database.livedata.x_2;

import java.util.HashMap;
import java.util.Objects;

import app.tasks2.m_2;

import app.playback.util.L_2;
import app.playback.util.U_2;
import app.playback.util.V_2;
import app.playback.util.Y_2;

import z4.k_2;

public final class PurchaseRecordRepository {
   /**
    * Untyped slots whose types are fixed only by the constructor that fills them and by the casts
    * in the method that reads them.
    */
   public Object periods;
   public Object database;
   public Object result;
   public Object current;
   public Object previous;
   public Object metadata;

   public PurchaseRecordRepository() {
   }

   /**
    * Keeps previous non-null by substituting Bundle.EMPTY, so readers of that slot in this form
    * never see null.
    */
   public PurchaseRecordRepository(x1_2 session, F1_2 controller, a0_2 playerState, O_2 layout, Bundle bundle, G1_2 callback) {
      this.database = session;
      this.periods = controller;
      this.result = playerState;
      this.current = layout;
      // A missing bundle is replaced by the shared empty one.
      this.previous = bundle == null ? Bundle.EMPTY : bundle;
      this.metadata = callback;
   }

   /**
    * Sets periods to an insert adapter built with 0. It sets metadata to a t_2 that holds a second
    * adapter built with 1 together with an AppConfig. PurchaseWriteTask's upsert path inserts
    * through that t_2's b and falls back to updating through its c.
    */
   public PurchaseRecordRepository(BillingDatabase_Impl database) {
      this.result = new i5.a_2();
      this.database = database;
      this.periods = new PurchaseInsertAdapter(this, database, 0);
      this.current = new h_2(database, 21);
      this.previous = new h_2(database, 22);
      this.metadata = new t_2(new PurchaseInsertAdapter(this, database, 1), 20, new AppConfig(this, database));
   }

   /**
    * Returns the first queued period that isPeriodMatching accepts for what the player is on now.
    * The queue is checked in order. If the queue is empty, the given playingPeriod is tested
    * instead. Otherwise the result is null.
    */
   public static A_2 findPlayingPeriod(G player, O_2 queue, A_2 playingPeriod, k0_2 period) {
      n0_2 timeline = player.v0();
      int periodIndex = player.w();
      Object periodUid;
      // An empty timeline gives a null uid. Because equals(null) is false, no candidate can then
      // match.
      if (timeline.p()) {
         periodUid = null;
      } else {
         periodUid = timeline.l(periodIndex);
      }

      int adGroupIndex;
      // When no ad is playing and the timeline is non-empty, the next ad group is looked up from
      // K_2.Q of the current position minus period.e. Otherwise it is -1.
      if (!player.h() && !timeline.p()) {
         adGroupIndex = timeline.f(periodIndex, period, false).b(K_2.Q(player.getCurrentPosition()) - period.e);
      } else {
         adGroupIndex = -1;
      }

      for(int index = 0; index < queue.size(); ++index) {
         A_2 candidate = (A_2)queue.get(index);
         if (isPeriodMatching(candidate, periodUid, player.h(), player.m0(), player.K(), adGroupIndex)) {
            return candidate;
         }
      }

      // playingPeriod is only a fallback for an empty queue. A non-empty queue with no match
      // returns null even if playingPeriod would have matched.
      if (queue.isEmpty() && playingPeriod != null && isPeriodMatching(playingPeriod, periodUid, player.h(), player.m0(), player.K(), adGroupIndex)) {
         return playingPeriod;
      } else {
         return null;
      }
   }

   /**
    * The uid must match first. While an ad plays, the ad group and ad index must both equal the
    * player's. Otherwise the period must lie outside any ad group (b is -1) and its e must equal
    * nextAdGroupIndex. Example: with no ad playing, b=-1, e=2 and next=2 gives true; b=0 gives
    * false.
    */
   public static boolean isPeriodMatching(A_2 periodId, Object periodUid, boolean isPlayingAd, int adGroupIndex, int adIndexInAdGroup, int nextAdGroupIndex) {
      if (!periodId.a.equals(periodUid)) {
         return false;
      } else {
         int periodAdGroupIndex = periodId.b;
         return isPlayingAd && periodAdGroupIndex == adGroupIndex && periodId.c == adIndexInAdGroup || !isPlayingAd && periodAdGroupIndex == -1 && periodId.e == nextAdGroupIndex;
      }
   }

   /**
    * Empty or null input gives null without consulting the pattern. Any other input must match the
    * whole pattern, not just a part of it.
    */
   public static String validUrl(String url) {
      return url != null && !url.isEmpty() && ConfigUrls.URL_PATTERN.matcher(url).matches() ? url : null;
   }

   /**
    * Used in the transport-event form, where metadata is the auto-metadata map. A repeated key
    * overwrites its earlier value.
    */
   public void addAutoMetadata(String key, String value) {
      HashMap autoMetadata = (HashMap)this.metadata;
      if (autoMetadata == null) {
         throw new IllegalStateException("Property \"autoMetadata\" has not been set");
      }

      autoMetadata.put(key, value);
   }

   /**
    * A null period is skipped. If the given timeline no longer has the period's uid (index -1),
    * the timeline cached in result is used. When neither is available, the period is silently left
    * out.
    */
   public final void addPeriod(M.a_2 builder, A_2 periodId, n0_2 timeline) {
      if (periodId != null) {
         if (timeline.b(periodId.a) != -1) {
            builder.y(periodId, timeline);
         } else {
            // Fall back to the timeline remembered for this period.
            n0_2 cachedTimeline = (n0_2)((H0_2)this.result).get(periodId);
            if (cachedTimeline != null) {
               builder.y(periodId, cachedTimeline);
            }
         }
      }

   }

   /**
    * Each null required field appends its property name, so one exception lists every gap at once.
    * Example: database and current null gives "Missing required properties: timestamp device".
    * Here previous and metadata are optional and may stay null.
    */
   public final m6.K_2 buildEvent() {
      String afterTimestamp = "";
      if (this.database == null) {
         afterTimestamp = "" + " timestamp";
      }

      String afterType = afterTimestamp;
      if (this.periods == null) {
         afterType = afterTimestamp + " type";
      }

      String afterApp = afterType;
      if (this.result == null) {
         afterApp = a3.a_2.m(afterType, " app");
      }

      String afterDevice = afterApp;
      if (this.current == null) {
         afterDevice = a3.a_2.m(afterApp, " device");
      }

      if (afterDevice.isEmpty()) {
         return new m6.K_2((Long)this.database, (String)this.periods, (L_2)this.result, (U_2)this.current, (V_2)this.previous, (Y_2)this.metadata);
      } else {
         throw new IllegalStateException("Missing required properties:" + afterDevice);
      }
   }

   /**
    * Here periods is the only optional slot. Example: only previous null gives "Missing required
    * properties: uptimeMillis".
    */
   public final z4.h_2 buildTransportEvent() {
      String afterTransportName = "";
      if (this.database == null) {
         afterTransportName = "" + " transportName";
      }

      String afterPayload = afterTransportName;
      if (this.result == null) {
         afterPayload = afterTransportName + " encodedPayload";
      }

      String afterEventMillis = afterPayload;
      if (this.current == null) {
         afterEventMillis = a3.a_2.m(afterPayload, " eventMillis");
      }

      String afterUptimeMillis = afterEventMillis;
      if (this.previous == null) {
         afterUptimeMillis = a3.a_2.m(afterEventMillis, " uptimeMillis");
      }

      String afterAutoMetadata = afterUptimeMillis;
      if (this.metadata == null) {
         afterAutoMetadata = a3.a_2.m(afterUptimeMillis, " autoMetadata");
      }

      if (afterAutoMetadata.isEmpty()) {
         return new z4.h_2((String)this.database, (Integer)this.periods, (k_2)this.result, (Long)this.current, (Long)this.previous, (HashMap)this.metadata);
      } else {
         throw new IllegalStateException("Missing required properties:" + afterAutoMetadata);
      }
   }

   /**
    * With an empty queue, it adds previous, then metadata and current, each only if not equal to a
    * period already added, so no period appears twice. Otherwise it adds every queued period, plus
    * current if the queue lacks it.
    */
   public final void computeSelectedPeriods(n0_2 timeline) {
      M.a_2 builder = new M.a_2(4);
      if (((O_2)this.periods).isEmpty()) {
         this.addPeriod(builder, (A_2)this.previous, timeline);
         if (!Objects.equals((A_2)this.metadata, (A_2)this.previous)) {
            this.addPeriod(builder, (A_2)this.metadata, timeline);
         }

         if (!Objects.equals((A_2)this.current, (A_2)this.previous) && !Objects.equals((A_2)this.current, (A_2)this.metadata)) {
            this.addPeriod(builder, (A_2)this.current, timeline);
         }
      } else {
         for(int index = 0; index < ((O_2)this.periods).size(); ++index) {
            this.addPeriod(builder, (A_2)((O_2)this.periods).get(index), timeline);
         }

         if (!((O_2)this.periods).contains((A_2)this.current)) {
            this.addPeriod(builder, (A_2)this.current, timeline);
         }
      }

      // The built map replaces result, which addPeriod reads back on the next call as its fallback
      // cache.
      this.result = builder.b(true);
   }

   public final Object queryPurchaseRecord(String productId, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
      x_2 query = x_2.e(1, "SELECT * FROM purchase_record WHERE product_id = ?");
      query.c(1, productId);
      // The signal and the launched job are registered together via cancellable.t, so cancelling
      // the waiting caller can reach the running query.
      CancellationSignal signal = new CancellationSignal();
      m_2 queryCallable = new m_2(this, 8, query);
      BillingDatabase_Impl db = (BillingDatabase_Impl)this.database;
      // Run inline when already inside an open transaction on this database.
      if (db.l() && db.g().k().n()) {
         return queryCallable.call();
      } else {
         // A context holding an element under C_2.a makes the call fail before any query is
         // launched.
         if (continuation.getContext().e(C_2.a) != null) {
            throw new ClassCastException();
         }

         da.t_2 dispatcher = h3.h_2.c(db);
         g_2 cancellable = new g_2(1, com.bumptech.glide.d_2.q(continuation));
         cancellable.r();
         B_2 job = y_2.r(T_2.a, dispatcher, new h3.g_2(queryCallable, cancellable, null), 2);
         cancellable.t(new A.T_2(signal, 10, job));
         // Either the query result or the suspension marker, handed back unchanged to the
         // coroutine machinery.
         Object outcome = cancellable.q();
         kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
         return outcome;
      }
   }

}
