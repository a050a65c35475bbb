package app.store.state

/** What the store screen shows. */
sealed interface StoreState

/** The product is being loaded. */
data object StoreStateLoading : StoreState

/**
 * The product is loaded: its Play title and price, whether Play reports it bought, and whether a
 * purchase or a restore is running.
 */
data class StoreStateSuccess(
    val productId: String,
    val title: String,
    val formattedPrice: String,
    val isRemoveAdsPurchased: Boolean,
    val isPurchasing: Boolean = false,
    val isRestoring: Boolean = false
) : StoreState

/** The product could not be loaded; the screen offers a retry. */
data class StoreStateError(val message: String) : StoreState
