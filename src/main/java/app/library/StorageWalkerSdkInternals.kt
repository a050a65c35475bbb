package app.library

// Decompiled Compose internals (the drag-and-drop shadow of AndroidComposeView) that R8 merged
// into StorageWalker as its branch 1; moved here verbatim so StorageWalker keeps the app's walk.
// Stays excluded.
import android.os.Build
import androidx.compose.ui.platform.AndroidComposeView
import app.drag.node.DragNodeState
import geometry.ScrollPosition
import ui.density.DensityConfig
import kotlin.jvm.internal.FunctionReferenceImpl

class StorageWalkerSdkInternals(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function3<Any?, Any?, Any?, Any?> {
    val selector: Int = 1

    override fun invoke(p0: Any?, p1: Any?, p2: Any?): Any? {
        when (selector) {
            else -> {
                // This branch accepts only a null first argument.
                if (p0 != null) {
                    throw ClassCastException()
                }
                val size = (p1 as ScrollPosition).value
                val drawDecoration = p2 as Function1<*, *>
                val view = this.receiver as AndroidComposeView
                val resources = view.context.resources
                val density = resources.displayMetrics.density
                val fontScale = resources.configuration.fontScale
                val shadowBuilder = DragNodeState(DensityConfig(density, fontScale), size, drawDecoration)
                // Below API 24 this throws before the view call.
                if (Build.VERSION.SDK_INT < 24) {
                    throw NullPointerException()
                }
                return androidx.compose.ui.platform.I_2.a.a(view, null, shadowBuilder)
            }
        }
    }
}
