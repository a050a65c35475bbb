package app.bridge

// The SDK kinds of Dispatcher.kt (Firebase component registrars, media3 extractors, Smaato, PubNative,
// InMobi, DrawerLayout insets) and the Crashlytics and Measurement internals that its installation-id
// listener had inlined (FirebaseCrashlytics.setUserId, FirebaseAnalytics.setUserId), moved out
// verbatim; the real packages hold them. Also here: a fragment-result listener moving a consent
// guide's state (app.consent.ConsentStore, which no file has and nothing registers).

import android.os.Bundle
import android.support.v4.media.session.b_2
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.W_2
import app.actions.Action
import app.actions.ActionHandler
import app.analytics.AnalyticsHelper
import app.concurrent.MainExecutor
import app.config.ConfigSource
import app.consent.ConsentState
import app.consent.ConsentStore
import app.crash.CrashReporter
import app.crash.tasks.MetadataTask
import app.encoding.Encoders
import app.extractors.ExtractorSource
import app.insets.OnApplyWindowInsetsListener
import app.insets.ViewInsets
import app.lists.ListHolder
import pi.logger.LogHelper
import app.media.Item
import app.media.extractor.MediaExtractor
import app.messages.MessageResult
import app.messages.MessageSink
import app.model.Pair
import app.playback.util.Payload
import app.results.ResultListener
import app.tags.MediaTags
import app.tasks.StoreViewModelHolder
import app.text.StringSanitizer
import com.google.android.gms.internal.measurement.v_2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.dynamiclinks.internal.FirebaseDynamicLinkRegistrar
import com.inmobi.media.wa_2
import com.smaato.sdk.video.fi.CheckedFunction
import com.smaato.sdk.video.fi.CheckedFunctionUtils
import com.smaato.sdk.video.vast.parser.CompanionAdsParser
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import net.pubnative.lite.sdk.utils.AtomManager
import net.pubnative.lite.sdk.utils.ProxyUtils

/**
 * Shared implementation of several callbacks; [kind] selects the behaviour.
 */
class Dispatcher(val kind: Int) : ActionHandler, ResultListener, AppConfig, MessageSink, ExtractorSource,
    ProxyUtils.ProxyMethodHandler, ConfigSource, W_2, CheckedFunction<Any?, Any?>, OnCompleteListener<String>,
    OnApplyWindowInsetsListener {

    /**
     * Only the ASKED state moves: "open" goes to GUIDE_OPENED, any other or missing action goes to
     * NONE.
     */
    override fun a(bundle: Bundle, key: String) {
        if (bundle.getString("action") == "open") {
            val state = ConsentStore.getState().consentState
            if (state.value === ConsentState.ASKED) {
                state.value = ConsentState.GUIDE_OPENED
            }
        } else {
            val state = ConsentStore.getState().consentState
            if (state.value === ConsentState.ASKED) {
                state.value = ConsentState.NONE
            }
        }
    }

    /**
     * The argument must be an ExecutorService, or the cast throws ClassCastException.
     */
    override fun accept(other: Any?) {
        (other as ExecutorService).shutdown()
    }

    /**
     * Any kind not listed falls to the last branch, which needs a String input.
     */
    override fun apply(o: Any?): Any? {
        return when (kind) {
            1 -> (o as Pair).first
            2 -> (o as Pair).second
            7 -> {
                val holder = o as ListHolder
                val bundle = Bundle()
                val items = holder.items
                // Presized to the item count, and every element must be an Item or the cast
                // throws.
                val list = ArrayList<Bundle>(items.count)
                val iterator = items.listIterator(0)
                while (iterator.hasNext()) {
                    list.add((iterator.next() as Item).toBundle())
                }
                bundle.putParcelableArrayList(ListHolder.ITEMS_KEY, list)
                bundle
            }

            22 -> {
                val payload = o as Payload
                // The encoded text is turned into UTF-8 bytes.
                Encoders.encoder.encode(payload).toByteArray(Charset.forName("UTF-8"))
            }

            24 -> CheckedFunctionUtils.c(o)
            else -> CompanionAdsParser.c(o as String)
        }
    }

    /**
     * Kinds 3 to 6 hand back executors, and 25 the transport component; every other kind reaches
     * the dynamic link registrar.
     */
    override fun create(container: StoreViewModelHolder): Any? {
        return when (kind) {
            3 -> ExecutorsRegistrar.a.get()
            4 -> ExecutorsRegistrar.c.get()
            5 -> ExecutorsRegistrar.b.get()
            6 -> MainExecutor.INSTANCE
            25 -> TransportRegistrar.a(container)
            else -> FirebaseDynamicLinkRegistrar.a(container)
        }
    }

    override fun onMessages(result: MessageResult, list: List<*>) {
        wa_2.b(result, list)
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Classes are found by name, so an absent module reaches the caller as ClassNotFoundException.
     */
    fun loadConstructor(): Constructor<out MediaExtractor>? {
        return when (kind) {
            // invoke returns Any?, so a null or false result from isAvailable makes this return
            // null.
            12 -> if (Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                    .getMethod("isAvailable").invoke(null) == true
            ) {
                // The FLAC extractor is built through its single int constructor, and the MIDI one
                // through its no-argument constructor.
                Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                    .asSubclass(MediaExtractor::class.java)
                    .getConstructor(Int::class.javaPrimitiveType)
            } else {
                null
            }

            else -> Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                .asSubclass(MediaExtractor::class.java)
                .getConstructor()
        }
    }

    override fun handle(action: Action) {
    }

    override fun handleMethod(proxy: Any?, method: Method, args: Array<Any?>?): Any? {
        return when (kind) {
            20 -> AtomManager.a(proxy, method, args)
            else -> AtomManager.b(proxy, method, args)
        }
    }

    override fun onComplete(task: Task<String>) {
            if (!task.isSuccessful) return
            val installationId = task.result
            val userMetadata = CrashReporter.getInstance().core.controller.userMetadata
            val sanitized = StringSanitizer.sanitize(1024, installationId)
            val userId = userMetadata.userId
            // Only a changed id is stored and handed to the worker
            val changed = synchronized(userId) {
                // Reading and writing under the same lock keeps the compare and set atomic against
                // other writers.
                val current = userMetadata.userId.reference as String?
                if (sanitized == current) {
                    false
                } else {
                    userMetadata.userId.set(sanitized, true)
                    true
                }
            }
            if (changed) {
                userMetadata.worker.submit(MetadataTask(userMetadata, 3))
            }
                val measurement = AnalyticsHelper.mFirebaseAnalytics.a
                measurement.f(v_2(measurement, installationId, 0))
    }

    override fun onApplyWindowInsets(view: View, insets: ViewInsets): ViewInsets {
        val drawerLayout = view as DrawerLayout
        val impl = insets.impl

        val topInset: Int = impl.getSystemWindowInsets().top
        // A positive top inset means the drawer draws behind the status bar area.
        val hasDrawInsets = topInset > 0
        drawerLayout.z = insets
        drawerLayout.A = hasDrawInsets
        // Drawing is skipped only when there is neither a top inset nor a background.
        drawerLayout.setWillNotDraw(!hasDrawInsets && drawerLayout.getBackground() == null)
        drawerLayout.requestLayout()
        // Consumed, so the drawer's children do not get the system window insets again.
        return impl.consumeSystemWindowInsets()
    }
}
