package app.billing2

import ads.AdPaidEventListener
import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import app.billing.entity.ProductEntity
import app.billing.entity.PurchaseRecordEntity
import app.billing.result.MessageError
import app.billing.result.ProductDetailsResult
import app.billing.result.ProductType
import app.billing.result.PurchaseCancelled
import app.billing.result.PurchaseResult
import app.billing.result.PurchaseResult2
import app.billing.result.ResponseError
import app.media2.PurchaseQueryListener
import app.billing.BillingCallbacks
import billing.PurchasesResponseCallback
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.raltator.playbilling.core.db.BillingDatabase
import connection.BillingConnectionListener
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import pi.logger.logError
import pi.logger.logInfo
import pi.logger.logWarning

/**
 * Google Play Billing Library integration.
 *
 * ## Storage
 *
 * - **Memory** `purchaseStates` — current purchase state per product.
 * - **SharedPreferences** — mirror of the purchase state, read synchronously on start.
 * - **Room DB** — purchase records and product details.
 */
class BillingManagerImpl : BillingManager, PurchasesUpdatedListener {

    var billingClient: BillingClient? = null
    var database: BillingDatabase? = null

    /**
     * Each scheduled reconnect increments this, and the delay grows with it.
     */
    var reconnectAttempts: Int = 0

    /**
     * Starts DISCONNECTED; CLOSED stops all further connection attempts.
     */
    val connectionState = MutableStateFlow(ConnectionState.DISCONNECTED)

    /**
     * Keyed by product ID; a present entry lets the purchase flow skip querying Play.
     */
    val productDetailsCache: ConcurrentHashMap<String, ProductDetails> = ConcurrentHashMap()
    /**
     * Keyed by product ID; a missing entry is read as NONE.
     */
    val purchaseStates: ConcurrentHashMap<String, PurchaseResult2> = ConcurrentHashMap()

    /**
     * Outcomes of purchase updates, exposed through [updateFlow].
     */
    val updateChannel = MutableSharedFlow<PurchaseResult>()

    val updateFlow = updateChannel.asSharedFlow()

    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others launched here.
     */
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Guards the one-time initialization of the billing client */
    val stateLock = Any()

    /** The purchase cache "pi_billing_purchase_cache"; null until [initialize] opens it. */
    var purchasePrefs: SharedPreferences? = null

    /**
     * True only when the last state known for the product (from Play, or cached from Play's answer
     * in Room/prefs) is PURCHASED; PENDING and NONE (no entry) are not paid.
     */
    override fun isProductSupported(productId: String): Boolean {
        return purchaseStates[productId] == PurchaseResult2.PURCHASED
    }

    /**
     * Initializes the BillingManager singleton.
     *
     * @param app The Application instance
     */
    fun initialize(app: Application) {
        // Serializes initialization so that concurrent calls create exactly one BillingClient.
        synchronized(stateLock) {
            // A non-null client is the initialized marker; a repeat call returns before touching
            // prefs or Room.
            if (billingClient != null) {
                logInfo(TAG, "BillingManager already initialized, skipping")
                return
            }

            val context = app.applicationContext

            // Prefs must be open before the synchronous load below; with no handle, that load
            // finds nothing. Mode 0 is Context.MODE_PRIVATE.
            if (purchasePrefs == null) {
                purchasePrefs = context.applicationContext.getSharedPreferences("pi_billing_purchase_cache", 0)
            }

            // Read cached purchase state from prefs immediately (sync)
            loadPurchaseStateFromPrefs2()

            // Create billing client
            billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(
                    PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build()
                )
                .build()

            // Initialize Room DB in background
            coroutineScope.launch {
                // Until this assignment runs, Room-dependent methods return early or skip their
                // Room step.
                database = BillingDatabase.getInstance(context)
                // Runs after the prefs load, so a Room record overrides the value read from prefs
                // for remove_ads_forever.
                loadPurchaseStateFromDb()
                // Then Play is asked (BillingConnectionListener syncs product and purchases).
                startConnection2()
            }

            logInfo(TAG, "BillingManager initialized")
        }
    }

    /**
     * Loads the cached "remove_ads_forever" purchase state from SharedPreferences.
     */
    fun loadPurchaseStateFromPrefs2() {
        // The key matches the one written by updatePurchaseState for this product. A stored name
        // that no longer matches a PurchaseResult2 constant makes valueOf throw, and the entry is
        // treated as absent.
        val saved = purchasePrefs?.getString("purchase_state_remove_ads_forever", null)?.let {
            try {
                PurchaseResult2.valueOf(it)
            } catch (_: IllegalArgumentException) {
                null
            }
        }
        // Without a readable saved value, purchaseStates is left untouched.
        if (saved != null) {
            purchaseStates["remove_ads_forever"] = saved
            logInfo(TAG, "loadPurchaseStateFromPrefs() :: Loaded state=$saved from prefs cache")
        }
    }

    /**
     * Loads the "remove_ads_forever" purchase record from Room into the cached state.
     */
    suspend fun loadPurchaseStateFromDb() {
        // Returns without loading anything when Room is not open yet.
        val db = database ?: return
        val dao = db.purchaseDao() ?: return
        val record = dao.queryPurchaseRecord("remove_ads_forever")
        if (record != null) {
            val state = record.purchaseState
            // Goes through updatePurchaseState so the prefs mirror is rewritten with the Room
            // value.
            updatePurchaseState(record.productId, state)
            logInfo(TAG, "loadPurchaseStateFromDb() :: Loaded state=$state from Room")
        }
    }

    /**
     * Handles [PurchasesUpdatedListener] callback from Play Billing Library.
     *
     * Purchase handling and result emission run on the coroutine scope.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        val subCode = billingResult.onPurchasesUpdatedSubResponseCode
        logInfo(TAG, "onPurchasesUpdated(): responseCode=$responseCode, subResponseCode=$subCode, purchases=${purchases?.size}")

        when (responseCode) {
            BillingResponseCode.OK -> {
                // Each purchase is handled in its own coroutine, then its outcome is emitted to
                // updateChannel; a null list does nothing.
                purchases?.forEach { purchase ->
                    coroutineScope.launch { PurchasesUpdated(this@BillingManagerImpl, purchase)() }
                }
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Item is already owned on Google Play: re-sync purchases so the entitlement is restored.
                logInfo(
                    TAG,
                    "onPurchasesUpdated(): Item already owned, syncing purchases"
                )
                // This re-sync only runs when the state is CONNECTED; otherwise it returns without
                // querying.
                queryAndCachePurchaseDetails2()
                coroutineScope.launch {
                    // emit is suspending, so it is launched on the scope. The flow has no replay
                    // or buffer, so a result emitted while no one collects is lost.
                    updateChannel.emit(ResponseError(billingResult.debugMessage, BillingResponseCode.ITEM_ALREADY_OWNED, subCode))
                }
            }
            BillingResponseCode.USER_CANCELED -> {
                logInfo(TAG, "onPurchasesUpdated(): User cancelled the purchase flow")
                coroutineScope.launch {
                    updateChannel.emit(PurchaseCancelled)
                }
            }
            else -> {
                // A sub-response code of 0 adds nothing; otherwise it is appended, e.g. "msg
                // [sub=2]".
                val msg = if (subCode != 0) "${billingResult.debugMessage} [sub=$subCode]"
                else billingResult.debugMessage
                logError(TAG, "onPurchasesUpdated() Purchase failed: $msg")
                BillingCallbacks.recordBillingFailure2(
                    "purchase_update_failed",
                    msg,
                    responseCode,
                    true
                )
                coroutineScope.launch {
                    EmitPurchaseFailed(this@BillingManagerImpl, billingResult, responseCode, subCode)()
                }
            }
        }
    }

    /**
     * Begins asynchronous connection to Google Play Billing.
     *
     * Does nothing when the manager is closed, already connected or already connecting.
     */
    fun startConnection2() {
        val client = billingClient ?: run {
            logWarning(TAG, "startConnection() :: BillingClient not initialized, returning")
            return
        }
        // CLOSED is final for this method and for scheduleReconnect2; neither will start a
        // connection again.
        if (connectionState.value == ConnectionState.CLOSED) {
            logInfo(TAG, "startConnection() :: BillingManager is closed, not reconnecting")
            return
        }
        if (connectionState.value == ConnectionState.CONNECTED) {
            logInfo(TAG, "startConnection() :: Already connected")
            return
        }
        if (connectionState.value == ConnectionState.CONNECTING) {
            logInfo(TAG, "startConnection() :: Connection already in progress")
            return
        }
        // Set before the asynchronous start, so another call arriving during the handshake sees
        // CONNECTING and returns.
        connectionState.value = ConnectionState.CONNECTING
        logInfo(TAG, "startConnection() :: Starting billing connection...")

        client.startConnection(BillingConnectionListener(this))
    }

    /**
     * Schedules a reconnect attempt; the delay grows by one second per attempt.
     */
    fun scheduleReconnect2() {
        if (connectionState.value == ConnectionState.CLOSED) {
            logInfo(
                TAG,
                "scheduleReconnect() :: BillingManager is closed, not scheduling reconnect"
            )
            return
        }
        // Example: the third scheduled attempt waits 3 × 1000 = 3000 ms.
        reconnectAttempts++
        val reconnectDelayMs = reconnectAttempts * 1000L
        logInfo(
            TAG,
            "scheduleReconnect() :: Scheduling reconnect in ${reconnectDelayMs}ms (attempt $reconnectAttempts)"
        )

        coroutineScope.launch {
            // 1s, 2s, 3s... by attempt number
            // Re-checked after the delay; if another path connected, is connecting, or closed
            // meanwhile, no new attempt is started.
            ReconnectIfDisconnected(reconnectDelayMs, this@BillingManagerImpl)()
        }
    }

    /**
     * Ensures the BillingClient is connected, with timeout.
     *
     * Uses non-blocking `withTimeoutOrNull` instead of busy-wait.
     */
    suspend fun ensureConnected2(timeoutMs: Long): Boolean {
        val client = billingClient
        // Both the state flag and the client's own readiness must agree before the connection is
        // reused.
        if (connectionState.value == ConnectionState.CONNECTED && client != null && client.isReady()) return true
        // A closed manager is never reconnected; false is returned without waiting.
        if (connectionState.value == ConnectionState.CLOSED) return false

        // If state says connected but client isn't actually ready, force reconnect
        if (connectionState.value == ConnectionState.CONNECTED) {
            logWarning(
                TAG,
                "ensureConnected() :: stale CONNECTED but client not ready, forcing reconnect"
            )
            // startConnection2 returns early while the state reads CONNECTED, so the state is
            // dropped to DISCONNECTED first; otherwise a client that is no longer ready would
            // never be reconnected.
            connectionState.value = ConnectionState.DISCONNECTED
        }

        // When a connection attempt is already CONNECTING, this call does nothing and the wait
        // below simply joins that attempt.
        startConnection2()

        // first() suspends until the state becomes CONNECTED; a timeout yields null, which
        // compares unequal and returns false. If the state turns CLOSED while waiting, the full
        // timeout still elapses before false is returned.
        return withTimeoutOrNull(timeoutMs) {
            connectionState.first { it == ConnectionState.CONNECTED }
        } == ConnectionState.CONNECTED
    }

    /**
     * Triggers Google Play Billing purchase flow for the given product.
     *
     * Activity context is weakly referenced.
     *
     * @param activity The foreground Activity for the billing UI
     * @param productId The product ID to purchase
     * @return BillingResult from the purchase flow
     */
    suspend fun triggerPurchaseFlow2(
        activity: Activity,
        productId: String,
        productType: ProductType
    ): BillingResult {
        // Held weakly because connecting and querying can suspend for several seconds, during
        // which the Activity may be finished and should be collectable.
        val weakActivity = WeakReference(activity)
        val client = billingClient
        if (client == null || !ensureConnected2(5000L)) {
            logWarning(
                TAG,
                "triggerPurchaseFlow() :: Billing client not connected (or) initialised :: client:${client}"
            )
            BillingCallbacks.recordBillingFailure2(
                "trigger_purchase_failed",
                "Billing client not connected",
                -1,
                true
            )
            return BillingResult.newBuilder()
                .setResponseCode(-1)
                .setDebugMessage("Billing client not connected")
                .build()
        }

        // The result is read only on a cache miss below; a cache hit returns a default result that
        // is never inspected.
        val queryResult: ProductDetailsResult = ensureProductDetailsAvailable2(productId, productType)

        val productDetails = productDetailsCache[productId]
        if (productDetails == null) {
            logWarning(
                TAG,
                "triggerPurchaseFlow() :: Product details not found in cache for: $productId (queryResponseCode=${queryResult.responseCode})"
            )
            // A query that reported OK but left the cache without this product is turned into
            // ITEM_UNAVAILABLE; any other query code is passed through unchanged.
            val reportedCode = if (queryResult.responseCode == BillingResponseCode.OK) BillingResponseCode.ITEM_UNAVAILABLE else queryResult.responseCode
            return BillingResult.newBuilder()
                .setResponseCode(reportedCode)
                .setDebugMessage("cache_miss: ${queryResult.debugMessage ?: "no product details available"}")
                .build()
        }

        // Switch to main thread for the actual purchase flow
        return withContext(Dispatchers.Main) {
            // The Activity may have been collected during the suspending steps above; the flow is
            // then not launched.
            val currentActivity = weakActivity.get()
            if (currentActivity == null) {
                logWarning(TAG, "triggerPurchaseFlow() :: Activity reference is null")
                return@withContext BillingResult.newBuilder()
                    .setResponseCode(-1)
                    .setDebugMessage("Activity reference is null")
                    .build()
            }

            logInfo(TAG, "triggerPurchaseFlow() :: Launching purchase flow for: $productId (productType: ${productDetails.productType})")

            val productDetailsParamsBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)

            // Set offer token for subscriptions (required)
            if (productDetails.productType == BillingClient.ProductType.SUBS) {
                // Only the first subscription offer's token is used; a null offer list leaves the
                // token unset.
                productDetails.subscriptionOfferDetails
                    ?.first()
                    ?.let { offer ->
                        productDetailsParamsBuilder.setOfferToken(offer.offerToken)
                    }
            }

            val productDetailsParamsList = listOf(productDetailsParamsBuilder.build())
            val flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // This result only tells whether the billing UI was launched; the purchase outcome
            // arrives later through onPurchasesUpdated.
            val result = client.launchBillingFlow(currentActivity, flowParams)
            logInfo(
                TAG,
                "triggerPurchaseFlow() :: Billing flow launched, result=${result.responseCode}"
            )
            result
        }
    }

    /**
     * Queries in-app purchases from Google Play; the response listener caches them.
     *
     * Only runs while the billing connection is established.
     */
    fun queryAndCachePurchaseDetails2() {
        val client = billingClient ?: run {
            logInfo(TAG, "queryAndCachePurchaseDetails: BillingClient not initialized")
            return
        }
        // Unlike restorePurchases2, this does not try to connect; a disconnected client means no
        // query.
        if (connectionState.value != ConnectionState.CONNECTED) {
            logInfo(TAG, "queryAndCachePurchaseDetails() :: Cannot query purchases: not connected")
            return
        }

        logInfo(TAG, "queryAndCachePurchaseDetails() :: Querying purchase details...")

        val queryParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        client.queryPurchasesAsync(queryParams, PurchaseQueryListener(this, 23))
    }

    /**
     * Restores all purchases from Google Play (also refreshes cache).
     *
     * Queries Google Play, updates cache, then returns latest info.
     */
    override suspend fun restorePurchases2(productId: String?): Any {
        logInfo(TAG, "restorePurchases() :: Refreshing purchases from Google Play")

        val client = billingClient ?: run {
            logWarning(TAG, "restorePurchases() :: BillingClient not initialized")
            return MessageError("Billing client not initialized")
        }

        if (!ensureConnected2(5000L)) {
            logWarning(TAG, "restorePurchases() :: Not connected to billing service")
            return MessageError("Not connected to billing service")
        }

        // Suspends until the continuation passed to PurchasesResponseCallback is resumed;
        // cancelling the caller cancels the wait.
        return suspendCancellableCoroutine<Any> { continuation ->
            val queryParams =
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            client.queryPurchasesAsync(queryParams, PurchasesResponseCallback(continuation, this, productId, 19))
        }
    }

    /**
     * Caches the purchases reported by Google Play and clears the local entitlement
     * of [productId] when Google Play no longer reports it.
     */
    suspend fun syncPurchaseSnapshot(purchases: List<Purchase>, productId: String) {
        // Purchases reported by Play are written first; the check below then decides only whether
        // an entitlement that Play no longer reports must be cleared.
        cachePurchaseDetails(purchases)

        val presentInPlay = purchases.any { it.products.contains(productId) }
        val localState = purchaseStates[productId] ?: PurchaseResult2.NONE
        // Example: local state PURCHASED and no Play purchase contains productId, so the
        // entitlement is cleared. If Play still lists it, or the local state is already NONE,
        // nothing changes.
        if (presentInPlay || localState == PurchaseResult2.NONE) return

        logInfo(
            TAG,
            "syncPurchaseSnapshot() :: $productId absent from Play (local=$localState), clearing entitlement"
        )
        val dao = database?.purchaseDao()
        if (dao != null) {
            dao.resetPurchaseState(productId, PurchaseResult2.NONE.name, System.currentTimeMillis())
        }
        // The memory and prefs state is reset even when Room is not ready and the Room step was
        // skipped.
        updatePurchaseState(productId, PurchaseResult2.NONE)
    }

    /**
     * Writes each purchase to Room, updates the cached purchase state and
     * acknowledges purchased items that are not yet acknowledged.
     */
    suspend fun cachePurchaseDetails(purchases: List<Purchase>) {
        val db = database ?: return
        val dao = db.purchaseDao() ?: return

        for (purchase in purchases) {
            val now = System.currentTimeMillis()
            // One timestamp fills lastSyncedAt, createdAt and updatedAt, so all three match for a
            // new record.
            val record = PurchaseRecordEntity(
                id = 0L,
                productId = purchase.products.first(),
                orderId = purchase.orderId,
                purchaseToken = purchase.purchaseToken,
                purchaseState = when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> PurchaseResult2.PURCHASED
                    Purchase.PurchaseState.PENDING -> PurchaseResult2.PENDING
                    else -> PurchaseResult2.NONE
                },
                purchaseTimeMs = purchase.purchaseTime,
                lastSyncedAt = now,
                isAcknowledged = purchase.isAcknowledged,
                createdAt = now,
                updatedAt = now
            )
            dao.insert(record)

            val productId = purchase.products.firstOrNull() ?: continue
            val state = when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> PurchaseResult2.PURCHASED
                Purchase.PurchaseState.PENDING -> PurchaseResult2.PENDING
                else -> PurchaseResult2.NONE
            }
            updatePurchaseState(productId, state)
            // Only PURCHASED items are acknowledged; a PENDING purchase waits until a later update
            // reports it as PURCHASED.
            if (state == PurchaseResult2.PURCHASED && !purchase.isAcknowledged) {
                logInfo(
                    TAG,
                    "cachePurchaseDetails() :: Found unacknowledged purchase: $productId, attempting to acknowledge"
                )
                acknowledgePurchase2(1, purchase.purchaseToken, productId)
            }
        }
    }

    /**
     * Stores the purchase and acknowledges it when it is purchased but not yet acknowledged.
     */
    suspend fun handlePurchase2(purchase: Purchase) {
        // A purchase covering several products is recorded under its first product only; an empty
        // product list is ignored.
        val productId = purchase.products.firstOrNull() ?: return

        val state = when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> PurchaseResult2.PURCHASED
            Purchase.PurchaseState.PENDING -> PurchaseResult2.PENDING
            else -> PurchaseResult2.NONE
        }

        logInfo(
            TAG,
            "handlePurchase() :: Handling purchase: $productId, state=$state, acknowledged=${purchase.isAcknowledged}"
        )

        // Cache purchase to Room + update prefs
        persistPurchase(purchase, state)

        // Acknowledge the purchase if needed
        if (state == PurchaseResult2.PURCHASED && !purchase.isAcknowledged) {
            acknowledgePurchase2(1, purchase.purchaseToken, productId)
        }
    }

    /**
     * Inserts or updates the purchase record in Room DB, then updates the cached purchase state.
     */
    suspend fun persistPurchase(
        purchase: Purchase,
        state: PurchaseResult2
    ) {
        // Every early return here happens before updatePurchaseState, so while Room is not yet
        // open a purchase updates neither memory nor prefs.
        val productId = purchase.products.firstOrNull() ?: return
        val db = database ?: return
        val dao = db.purchaseDao() ?: return

        val now = System.currentTimeMillis()
        // When a row exists, copy keeps its id and createdAt and refreshes every other field.
        val existing = dao.queryPurchaseRecord(productId)

        val record = existing?.copy(
            orderId = purchase.orderId,
            purchaseToken = purchase.purchaseToken,
            purchaseState = state,
            purchaseTimeMs = purchase.purchaseTime,
            lastSyncedAt = now,
            isAcknowledged = purchase.isAcknowledged,
            updatedAt = now
        ) ?: PurchaseRecordEntity(
            id = 0L,
            productId = productId,
            orderId = purchase.orderId,
            purchaseToken = purchase.purchaseToken,
            purchaseState = state,
            purchaseTimeMs = purchase.purchaseTime,
            lastSyncedAt = now,
            isAcknowledged = purchase.isAcknowledged,
            createdAt = now,
            updatedAt = now
        )
        dao.upsert(record)

        updatePurchaseState(productId, state)
    }

    /**
     * Updates the in-memory cached purchase state and persists to SharedPreferences.
     *
     * Room DB must be updated separately via [persistPurchase].
     */
    fun updatePurchaseState(productId: String, state: PurchaseResult2) {
        purchaseStates[productId] = state
        // The key is "purchase_state_" plus the product ID, the same form
        // loadPurchaseStateFromPrefs2 reads. Without a prefs handle, only memory is updated; apply
        // writes in the background.
        purchasePrefs?.edit()?.putString(
            "purchase_state_$productId",
            state.name
        )?.apply()
    }

    /**
     * Acknowledges a purchase to Google Play.
     *
     * The response is handled by [AdPaidEventListener].
     */
    fun acknowledgePurchase2(acknowledgeAttempt: Int, purchaseToken: String, productId: String?) {
        // Returns silently without a client; the connection state is not checked here.
        val client = billingClient ?: return
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        logInfo(
            TAG,
            "acknowledgePurchase() :: Acknowledging purchase for: $productId (attempt $acknowledgeAttempt)"
        )

        client.acknowledgePurchase(
            acknowledgePurchaseParams,
            AdPaidEventListener(productId, this, acknowledgeAttempt, purchaseToken)
        )
    }

    /**
     * Stores the product details in Room DB.
     */
    suspend fun cacheProductDetails(productDetails: ProductDetails) {
        val dao = database?.productDao()
        if (dao == null) {
            logWarning(TAG, "cacheProductDetails() :: Database not initialized, cannot cache product details")
            return
        }
        val now = System.currentTimeMillis()
        // For products without a one-time offer, such as subscriptions, this is null and the price
        // fields are stored as null.
        val offer = productDetails.oneTimePurchaseOfferDetails
        val entity = ProductEntity(
            productDetails.productId,
            ProductType.fromValue(productDetails.productType),
            productDetails.name,
            offer?.formattedPrice,
            offer?.priceAmountMicros,
            offer?.priceCurrencyCode,
            now,
            now
        )
        dao.upsert(entity)
    }

    /**
     * Queries product details from Google Play for the specified product.
     *
     * Results are cached in [productDetailsCache] for later purchase flow launches.
     * Returns [ProductDetailsResult] so callers can distinguish success from failure.
     */
    suspend fun queryAndCacheProductDetails2(
        productId: String,
        productType: ProductType,
        reportErrors: Boolean
    ): ProductDetailsResult {
        val client = billingClient ?: run {
            logWarning(TAG, "queryAndCacheProductDetails() :: BillingClient not initialized")
            // reportErrors gates reporting only for these setup failures; failed queries below
            // always go to the reporter, with reportErrors passed along.
            if (reportErrors) {
                BillingCallbacks.recordBillingFailure2(
                    "query_product_details_failed",
                    "BillingClient not initialized",
                    -1,
                    true
                )
            }
            // -1 marks local failures in this class (no client, not connected), not a Play
            // response code.
            return ProductDetailsResult(false, -1, "BillingClient not initialized")
        }
        if (!ensureConnected2(5000L)) {
            logWarning(TAG, "queryAndCacheProductDetails() :: BillingClient not connected")
            if (reportErrors) {
                BillingCallbacks.recordBillingFailure2(
                    "query_product_details_failed",
                    "BillingClient not connected",
                    -1,
                    true
                )
            }
            return ProductDetailsResult(false, -1, "BillingClient not connected")
        }

        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(
                    if (productType == ProductType.INAPP) BillingClient.ProductType.INAPP
                    else BillingClient.ProductType.SUBS
                )
                .build()
        )

        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

        logInfo(
            TAG,
            "queryAndCacheProductDetails(): querying product details for: $productList"
        )

        var result = suspendCancellableCoroutine<ProductDetailsResult> { cont ->
            client.queryProductDetailsAsync(params, ProductDetailsListener(cont, productId, this))
        }

        // Retry on transient errors
        var retryAttempt = 1
        // At most 3 queries in all: the first and up to two retries, only for codes in
        // retryableResponseCodes. With retryAttempt 1 the wait is 500 ms, with 2 it is 1000 ms,
        // and the loop stops once retryAttempt reaches 3.
        while (!result.success
            && result.responseCode in retryableResponseCodes
            && retryAttempt < 3
        ) {
            logInfo(
                TAG,
                "queryAndCacheProductDetails() :: retry $retryAttempt for $productId (code=${result.responseCode})"
            )
            delay((retryAttempt * 500).toLong())  // 500ms, 1s
            // If reconnecting fails, the loop ends and the last failed result is the one reported
            // and returned.
            if (!ensureConnected2(5000L)) break
            result = suspendCancellableCoroutine { cont ->
                client.queryProductDetailsAsync(params, ProductDetailsListener(cont, productId, this))
            }
            retryAttempt++
        }

        if (result.success) {
            return result
        } else {
            BillingCallbacks.recordBillingFailure2(
                "query_product_details_failed",
                result.debugMessage ?: "",
                result.responseCode,
                reportErrors
            )

            return result
        }
    }

    /**
     * Ensures product details are in [productDetailsCache] for the given product.
     *
     * If cached, returns a default [ProductDetailsResult]. Otherwise fetches from
     * Google Play via [queryAndCacheProductDetails2].
     */
    private suspend fun ensureProductDetailsAvailable2(
        productId: String,
        productType: ProductType
    ): ProductDetailsResult {
        // Presence alone counts; a cached entry is never refreshed here.
        if (productDetailsCache.containsKey(productId)) {
            return ProductDetailsResult()
        }

        logInfo(
            TAG,
            "ensureProductDetailsAvailable() :: Cache miss for $productId, fetching on-demand"
        )
        return queryAndCacheProductDetails2(productId, productType, true)
    }

    /** Marks the product's stored purchase as acknowledged (after Play confirmed it). */
    suspend fun insertPurchaseRecord(productId: String) = InsertPurchaseRecord(this, productId)()

    /** Acknowledges again after a delay that grows with the attempt number. */
    suspend fun retryAcknowledge(attempt: Int, purchaseToken: String?, productId: String) {
        if (purchaseToken != null) AcknowledgeRetry(attempt, this, productId, purchaseToken)()
    }

    companion object {
        private const val TAG = "PiBillingManagerImpl"

        /**
         * Volatile so a write from one thread is visible to readers on other threads.
         */
        @Volatile
        var instance: BillingManagerImpl? = null

        /**
         * Only these codes trigger the product details retry loop.
         */
        val retryableResponseCodes = setOf(
            BillingResponseCode.SERVICE_DISCONNECTED,
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.NETWORK_ERROR,
            BillingResponseCode.ERROR
        )

        val fatalResponseCodes = setOf(
            BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.FEATURE_NOT_SUPPORTED
        )

        /**
         * Codes that tell of the device or network rather than of the app; failures with these are
         * only logged unless the caller asks for a report.
         */
        val environmentErrorCodes = setOf(
            BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingResponseCode.SERVICE_DISCONNECTED,
            BillingResponseCode.NETWORK_ERROR
        )

        fun reportBillingError(failureType: String, message: String, responseCode: Int) =
            BillingCallbacks.recordBillingFailure2(failureType, message, responseCode, true)
    }
}
