/*
 * Supplies ExecutorDispatcher components: each kind looks up the Executor bound under one
 * qualifier in the container and wraps it. The companion holds one shared factory per qualifier,
 * exposed to Java as static fields through @JvmField.
 */
package executors

import app.tasks.StoreViewModelHolder
import app.bridge.ComponentFactory
import app.bridge.Qualified
import qualifiers.Background
import qualifiers.Blocking
import qualifiers.Lightweight
import qualifiers.UiThread
import dispatch.ExecutorDispatcher
import java.util.concurrent.Executor

class ExecutorComponentFactory(val kind: Int) : ComponentFactory {
    override fun createComponent(container: StoreViewModelHolder): Any {
        // Kinds 0, 1 and 2 map to Blocking, Lightweight and UiThread, and every other kind falls
        // back to Background. Each call builds a new dispatcher around the executor it looks up.
        return when (kind) {
            0 -> {
                val o = container.get(Qualified(Blocking::class.java, Executor::class.java))
                // The as cast throws ClassCastException if the bound object is not an Executor.
                val executor = o as Executor
                ExecutorDispatcher(executor)
            }

            1 -> {
                val o = container.get(Qualified(Lightweight::class.java, Executor::class.java))
                val executor = o as Executor
                ExecutorDispatcher(executor)
            }

            2 -> {
                val o = container.get(Qualified(UiThread::class.java, Executor::class.java))
                val executor = o as Executor
                ExecutorDispatcher(executor)
            }

            else -> {
                val o = container.get(Qualified(Background::class.java, Executor::class.java))
                val executor = o as Executor
                ExecutorDispatcher(executor)
            }
        }
    }

    companion object {
        @JvmField
        val blockingInstance: ExecutorComponentFactory = ExecutorComponentFactory(0)
        @JvmField
        val lightweightInstance: ExecutorComponentFactory = ExecutorComponentFactory(1)
        @JvmField
        val uiInstance: ExecutorComponentFactory = ExecutorComponentFactory(2)
        @JvmField
        val backgroundInstance: ExecutorComponentFactory = ExecutorComponentFactory(3)
    }
}
