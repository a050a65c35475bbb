/*
 * Keeps a handler on a caller-given looper and one on the main looper, and posts show or hide
 * tasks through them. The first constructor builds both handlers and a context wrapper chosen by
 * paramType. The second stores a context, a name and a database callback in the same untyped
 * fields and fixes paramType at 2. showAfterDelay and hideAfterDelay cast looperHandler and
 * mainHandler2 to HandlerWrapper, so they need an object made by the first constructor.
 */
package app.player

import android.content.Context
import android.os.Looper

import app.compat.ContextHolder
import app.core.HostContext
import app.database.DatabaseCallback
import app.work.TimeoutTask

import com.google.android.gms.internal.measurement.P_2

import java.util.concurrent.atomic.AtomicBoolean

class DelayedVisibilityController {

    /**
     * For the first constructor this is a wrapper built around the application context. For the
     * second it is the raw Context that was passed in.
     */
    @JvmField val context2: Any?
    @JvmField val mainHandler2: Any?
    @JvmField val looperHandler: Any?
    @JvmField var newParam: Boolean = false
    /**
     * Only the second constructor assigns this. Objects built by the first constructor keep false
     * unless the field is set from elsewhere.
     */
    @JvmField var newParam2: Boolean = false
    @JvmField val paramType: Int

    /**
     * Both branches create the same two handlers. Only the context wrapper differs: paramType 1
     * picks one wrapper class and every other value picks ContextHolder. Both wrappers get the
     * application context, not the given one.
     */
    constructor(context: HostContext, looper: Looper, handlerFactory: HandlerFactory, paramType: Int) {
        this.paramType = paramType
        when (paramType) {
            1 -> {
                context2 = P_2(context.applicationContext as Any, 3)
                looperHandler = handlerFactory.createHandler(looper, null)
                mainHandler2 = handlerFactory.createHandler(Looper.getMainLooper(), null)
            }
            else -> {
                context2 = ContextHolder(context.applicationContext, 3)
                looperHandler = handlerFactory.createHandler(looper, null)
                mainHandler2 = handlerFactory.createHandler(Looper.getMainLooper(), null)
            }
        }
    }

    /**
     * Puts unrelated values into the untyped fields: looperHandler holds the name and mainHandler2
     * the callback. The Boolean parameter named paramType is stored in newParam2.
     */
    constructor(context: Context?, name: String?, handler: DatabaseCallback, paramType: Boolean, newParam: Boolean) {
        this.paramType = 2
        context2 = context
        looperHandler = name
        mainHandler2 = handler
        newParam2 = paramType
        this.newParam = newParam
    }

    /**
     * When z and enabled are both true, posts VisibilityTask code 0 straight to the looper handler
     * and returns. Otherwise it schedules TimeoutTask code 11 on the main handler one second out
     * and posts a DelayedVisibilityTask to the looper handler. Example: z=true, enabled=false
     * takes the timed path.
     */
    fun showAfterDelay(z: Boolean, enabled: Boolean) {
        val longDelay: Boolean = z && enabled

        val looper: HandlerWrapper = looperHandler as HandlerWrapper

        if (longDelay) {
            looper.post(
                VisibilityTask(
                    0,
                    this,
                    z,
                    enabled
                )
            )

            return
        }

        // This flag starts true and is given to both the timeout task and the delayed task, so
        // they share this one piece of state.
        val ref = AtomicBoolean(true)
        val callback = TimeoutTask(this, 11, ref)

        val mainThread = mainHandler2 as HandlerWrapper
        // The timeout runs on the main looper 1000 ms after this call.
        mainThread.handler.postDelayed(callback, 1000)

        looper.post(
            DelayedVisibilityTask(this, ref, z, enabled, 0b0)
        )
    }

    /**
     * Works the same way as showAfterDelay, but with VisibilityTask code 1, TimeoutTask code 13
     * and DelayedVisibilityTask code 1.
     */
    fun hideAfterDelay(z: Boolean, enabled: Boolean) {
        val longDelay: Boolean = z && enabled

        val looper2: HandlerWrapper = looperHandler as HandlerWrapper

        if (longDelay) {
            looper2.post(
                VisibilityTask(
                    1,
                    this,
                    z,
                    enabled
                )
            )

            return
        }

        val ref = AtomicBoolean(true)
        val callback = TimeoutTask(this, 13, ref)

        val mainThread = mainHandler2 as HandlerWrapper
        mainThread.handler.postDelayed(callback, 1000)

        looper2.post(
            DelayedVisibilityTask(this, ref, z, enabled, 0b1)
        )
    }

    /**
     * Acts only when value differs from newParam, and calls a method only if newParam2 is set.
     * paramType 0 uses showAfterDelay and 1 uses hideAfterDelay; paramType 2 holds no handlers, so
     * nothing runs. z is always true, so value true takes the direct path.
     */
    fun setActive(value: Boolean) {
        when (paramType) {
            // A repeated call with the same value is ignored, so each change of state posts at
            // most once.
            0 -> if (newParam != value) {
                newParam = value

                if (newParam2) {
                    showAfterDelay(true, value)
                }
            }
            1 -> if (newParam != value) {
                newParam = value

                if (newParam2) {
                    hideAfterDelay(true, value)
                }
            }
        }
    }
}
