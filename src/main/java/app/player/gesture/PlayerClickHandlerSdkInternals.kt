package app.player.gesture

// Decompiled SDK internals (Smaato image ads, InMobi) that R8 merged into PlayerClickHandler as
// kinds 1 and 2; moved here verbatim so PlayerClickHandler keeps only the app's kinds. Stays
// excluded.
import android.view.View
import com.inmobi.media.D7_2
import com.inmobi.media.d8_2
import com.smaato.sdk.core.mvvm.model.imagead.ImageAdContentView

internal class PlayerClickHandlerSdkInternals(
    val target: Any,
    val kind: Int,
    val argument: Any,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> ImageAdContentView.b(target as ImageAdContentView, argument as View.OnClickListener, view)
            2 -> d8_2.a(target as d8_2, argument as D7_2, view)
        }
    }
}
