package app.media3

// Decompiled SDK internals (PubNative HyBid, the Google data-transport uploader) that R8 merged
// into MediaTaskRunnable as task types 0-6, and type 10 and the last branch, which served
// another version's tap-playback lambdas that nothing builds; moved here verbatim so
// MediaTaskRunnable keeps only the app's types. Stays excluded.
import android.database.SQLException
import android.graphics.Bitmap
import app.media4.PlaybackDecisionHandler
import app.player.events.PlaybackDecision
import app.tasks.FlagHolder
import java.util.concurrent.CountDownLatch
import net.pubnative.lite.sdk.analytics.ReportingController
import net.pubnative.lite.sdk.analytics.tracker.ReportingTracker
import net.pubnative.lite.sdk.mraid.nativefeature.MRAIDNativeFeatureProvider
import net.pubnative.lite.sdk.utils.HyBidAdvertisingId
import net.pubnative.lite.sdk.utils.PNBitmapDownloader
import net.pubnative.lite.sdk.views.endcard.HyBidEndCardView
import net.pubnative.lite.sdk.vpaid.CloseButtonListener

internal class MediaTaskRunnableSdkInternals(
    val receiver: Any?,
    val taskType: Int,
    val payload: Any?
) : Runnable {
        override fun run() {
            when (taskType) {
                0 -> ReportingController.a(receiver as ReportingController, payload as ReportingTracker)
                1 -> HyBidAdvertisingId.b(receiver as HyBidAdvertisingId, payload as HyBidAdvertisingId.Listener)
                2 -> PNBitmapDownloader.a(receiver as PNBitmapDownloader, payload as Bitmap)
                3 -> PNBitmapDownloader.b(receiver as PNBitmapDownloader, payload as Exception)
                4 -> HyBidEndCardView.b(receiver as HyBidEndCardView, payload as CloseButtonListener)
                5 -> MRAIDNativeFeatureProvider.b(receiver as MRAIDNativeFeatureProvider, payload as String)
                6 -> {
                    val statsRecorder = receiver as q6.b_2
                    try {
                        val transport = statsRecorder.h
                        val priority = w4.c_2.HIGHEST
                        val transportContext = (transport.a as z4.i_2).b(priority)
                        z4.o_2.a().d.a(transportContext, 1)
                    } catch (e: SQLException) {
                    }
                    (payload as CountDownLatch).countDown()
                }
                10 -> {
                    val handler  = receiver as PlaybackDecisionHandler
                    val decision = payload as PlaybackDecision
                    handler.handle(decision, null)
                }
                else -> {
                    val flagHolder = receiver as FlagHolder
                    // The flag is cleared before the payload runs, so a set made during the run is
                    // not overwritten afterward.
                    flagHolder.inProgress.set(false)
                    (payload as Runnable).run()
                }
            }
        }
}
