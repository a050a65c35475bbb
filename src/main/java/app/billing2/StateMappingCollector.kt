/*
 * Wraps a downstream collector and transforms each value before forwarding it, with kind choosing
 * the transform. Kind 0 forwards only connected, disconnected or closed connection states. Kind 1
 * turns a product entity into a ProductInfo. Any other kind casts the value to the q1 result type
 * and, depending on its subclass, either forwards its a field or throws.
 */
package app.billing2

import app.billing.entity.ProductEntity
import com.raltator.playbilling.core.model.ProductInfo
import kotlinx.coroutines.flow.FlowCollector

class StateMappingCollector(
    private val upstream: FlowCollector<Any?>,
    private val kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Every branch casts without checking, so kind must match the element type of the flow
        // being collected, or a ClassCastException is thrown.
        when (kind) {
            0 -> {
                // Any state other than the three listed is dropped without emitting anything.
                val state = value as ConnectionState
                when (state) {
                    ConnectionState.CONNECTED,
                    ConnectionState.DISCONNECTED,
                    ConnectionState.CLOSED -> upstream.emit(state)
                    else -> Unit
                }
            }

            1 -> {
                // A null entity forwards null. A null title becomes an empty string, while price
                // and product type are copied as they are.
                val product = value as ProductEntity?
                upstream.emit(
                    product?.let { entity ->
                        ProductInfo(
                            productId = entity.productId,
                            title = entity.title ?: "",
                            price = entity.price,
                            productType = entity.productType
                        )
                    }
                )
            }

            else -> when (val result = value as q1.D_2<*>) {
                is q1.a_2<*> -> upstream.emit(result.a)
                is q1.h_2<*> -> throw result.a
                is q1.g_2<*> -> throw result.a
                is q1.E_2 -> throw IllegalStateException(
                    "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542"
                )
            }
        }
    }
}
