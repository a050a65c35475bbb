/*
 * Exposes the current AppUtils.pendingTag as a function, read on each call.
 */
package app.library

import app.common.AppUtils

object SharedStateGetter : () -> Any? {
    override fun invoke(): Any? = AppUtils.pendingTag
}
