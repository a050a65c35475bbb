/*
 * Attaches the process-wide Room database to the manager, reads the stored purchase state from it
 * and then starts the billing connection, in that order.
 */
package app.billing2

import android.content.Context
import androidx.room.Room
import com.raltator.playbilling.core.db.BillingDatabase

class InitDatabase(
    private val manager: BillingManagerImpl,
    private val context: Context
) {
    suspend operator fun invoke() {
        // Lazily creates the shared database instance (double-checked locking)
        manager.database = BillingDatabase.INSTANCE ?: synchronized(BillingDatabase.Companion) {
            // The second check inside the lock keeps two callers that both saw null from building
            // two databases. The application context keeps the shared instance from holding a
            // shorter-lived context.
            BillingDatabase.INSTANCE ?: Room.databaseBuilder(
                context.applicationContext,
                BillingDatabase::class.java,
                "play_billing_db"
            ).build().also { BillingDatabase.INSTANCE = it }
        }
        manager.loadPurchaseStateFromDb()
        manager.startConnection()
    }
}
