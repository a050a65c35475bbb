/*
 * A no-argument function tied to a coroutine scope: kind 0 throws CancellationException once the
 * scope is inactive; any other kind passes the scope's context to AnimationHelper.bindToContext.
 */
package app.library

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import app.animation.AnimationHelper

internal class ScopeContextAction(
    private val scope: CoroutineScope,
    private val kind: Int) : () -> Any? {
  override fun invoke(): Any? {
    return when (kind) {
      0 -> scope.coroutineContext.ensureActive()
      else -> AnimationHelper.bindToContext(scope.coroutineContext)
    }
  }
}
