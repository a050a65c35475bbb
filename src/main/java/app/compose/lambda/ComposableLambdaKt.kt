/*
 * Keeps one ComposableLambda per call site in the composer's remembered slots. It also computes
 * the changed-flag codes the lambda passes to its block, one code per parameter slot inside a
 * three-bit group.
 */
package app.compose.lambda

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImpl

@JvmField
val EMPTY = LongKeyMap(0, LongArray(0), arrayOf<Any?>())

private const val bitsPerGroup = 3
/**
 * The group for slot n starts at bit n % 10 * 3 + 1, so bit 0 stays clear; e.g. differentBits(1) =
 * 0b10 shl 4 = 32 and sameBits(0) = 2.
 */
fun Int.keyFor(slot: Int) = this shl (slot % 10 * bitsPerGroup + 1)

internal fun differentBits(slot: Int) = 0b10.keyFor(slot)
internal fun sameBits(slot: Int) = 0b01.keyFor(slot)

/**
 * Returns the [ComposableLambda] remembered under [key]. When [block] differs from the remembered
 * one it replaces it, and every scope the lambda was recorded in is invalidated.
 */
fun rememberComposableLambda(
    composer: Composer, key: Int, block: Any?
): ComposableLambda = composer.run {
    startReplaceableGroup(key.rotateLeft(1))
    val slot = rememberedValue()
    val result = if (slot === Composer.Empty) {
        ComposableLambda(key, true, block).also {
            updateRememberedValue(it)
        }
    } else {
        (slot as ComposableLambda).apply {
            if (this.block != block) {
                this.block = block
                if (this.tracked) {
                    lastScope?.let {
                        it.owner?.invalidate(it, null)
                        lastScope = null
                    }

                    scopes?.forEach {
                        it.owner?.invalidate(it, null)
                    }
                    scopes?.clear()
                }
            }
        }
    }
    endReplaceableGroup()
    result
}

/**
 * True when other may take scope's place: there is no scope yet, scope is no longer valid, or it
 * is the same scope or sits at the same anchor.
 */
fun canReuse(scope: RecomposeScopeImpl?, other: RecomposeScopeImpl) =
    scope == null || scope is RecomposeScopeImpl && (!scope.valid || scope == other || scope.anchor == other.anchor)
