package app.compat.ui

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

abstract class MainHandlerFactory {

    companion object {

        const val DEFAULT_VALUE: Int = 0

        @Volatile private var choreographer: Choreographer? = null

        init {
            // Builds a handler for the main looper; a failure is ignored and the result is discarded.
            runCatching { MainHandler(createMainHandler(Looper.getMainLooper())) }.getOrNull()
        }

        /** Creates an asynchronous [Handler], falling back to reflection below API 28. */
        @Suppress("DEPRECATION")
        @JvmStatic
        fun createMainHandler(looper: Looper): Handler {
            // On API 28 and above, createAsync is looked up by reflection; a failure there is not
            // caught here.
            if (Build.VERSION.SDK_INT >= 28) {
                return Handler::class.java
                    .getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            }

            // Below API 28, a constructor with an async flag is looked up. If it is absent, a
            // plain synchronous Handler is returned.
            val constructor: Constructor<Handler> = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java,
                    java.lang.Boolean.TYPE
                )
            } catch (e: NoSuchMethodException) {
                return Handler(looper)
            }
            // A null callback and true for the async flag.
            return constructor.newInstance(looper, null, true)
        }
    }
}
