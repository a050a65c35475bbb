/*
 * Writes one PurchaseRecordEntity through the repository's database. A kind of 0 does a plain
 * insert; any other kind inserts and falls back to an update on a uniqueness failure. Both paths
 * call c() before the write, o() only after the write succeeds, and j() in a finally block. As a
 * result, o() is skipped when the write throws, while j() always runs. Both paths return m_2.a.
 */
package billing;

import kotlin.Unit;

import I3.t_2;

import android.database.sqlite.SQLiteConstraintException;

import app.billing.entity.PurchaseRecordEntity;

import com.raltator.playbilling.core.db.BillingDatabase_Impl;

import java.util.concurrent.Callable;

import m3.i_2;

public final class PurchaseWriteTask implements Callable {
   public final int kind;
   public final PurchaseRecordRepository owner;
   public final PurchaseRecordEntity entity;

   public PurchaseWriteTask(PurchaseRecordRepository owner, PurchaseRecordEntity entity, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.entity = entity;
   }

   @Override
   public final Object call() {
      // 0 uses the insert adapter in repository.periods; every other value takes the
      // insert-or-update path through repository.metadata.
      switch(this.kind) {
      case 0:
         PurchaseRecordRepository repository = this.owner;
         BillingDatabase_Impl database = (BillingDatabase_Impl)repository.database;
         database.c();

         try {
            PurchaseInsertAdapter periods = (PurchaseInsertAdapter)repository.periods;
            PurchaseRecordEntity entity1 = this.entity;
            periods.e(entity1);
            database.o();
         } finally {
            database.j();
         }

         return m_2.a;
      default:
         PurchaseRecordRepository repo = this.owner;
         BillingDatabase_Impl db = (BillingDatabase_Impl)repo.database;
         db.c();

         PurchaseRecordEntity record;
         String message;
         t_2 upsertAdapter;
         try {
            upsertAdapter = (t_2)repo.metadata;
            record = this.entity;
            upsertAdapter.getClass();

            // First attempts a plain insert through the adapter kept in t_2's b.
            try {
               ((PurchaseInsertAdapter)upsertAdapter.b).e(record);
            } catch (SQLiteConstraintException e) {
               // Fall back to an update when the insert violates a unique constraint.
               message = e.getMessage();
               // Without a message, the constraint cannot be identified, so the exception is
               // rethrown.
               if (message == null) {
                  throw e;
               }

               // Rethrown unless ba.d_2.I finds "unique" or one of the two code strings in the
               // message. Any other constraint failure is not turned into an update.
               if (!ba.d_2.I(message, "unique", true) && !ba.d_2.I(message, "2067", false) && !ba.d_2.I(message, "1555", false)) {
                  throw e;
               }

               // Gets a statement from a(), has d fill it from the record and runs b() on it. The
               // statement is handed back to c() in a finally block even when filling or running
               // throws.
               AppConfig updateAdapter = (AppConfig)upsertAdapter.c;
               i_2 statement = updateAdapter.a();

               try {
                  updateAdapter.d(statement, record);
                  statement.b();
               } finally {
                  updateAdapter.c(statement);
               }
            }

            db.o();
         } finally {
            db.j();
         }

         return m_2.a;
      }
   }
}
