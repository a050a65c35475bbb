package app.store.state

/** One-off outcomes the store screen reacts to (a message, closing). */
sealed interface StoreAction

/** Nothing to do: remove ads is already bought. */
data object StoreActionIdle : StoreAction

/** Play reports remove ads bought (by a purchase or a restore). */
data object StoreActionRemoveAdsPurchased : StoreAction

/** A restore found no purchase of remove ads. */
data object StoreActionRemoveAdsNotPurchased : StoreAction

/** The purchase waits for payment (PENDING is not paid). */
data object StoreActionPending : StoreAction

/** The purchase flow failed. */
data object StoreActionPurchaseFailed : StoreAction

/** The restore could not reach Play. */
data object StoreActionRestoreFailed : StoreAction
