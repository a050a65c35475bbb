package net.pubnative.lite.sdk.contentinfo

// Decompiled SDK internals (PubNative HyBid, Smaato VAST macros, ExoPlayer seek map, DrawerLayout,
// Firebase datatransport CCT upload) that R8 merged into RequestTaskWrapper; moved here verbatim so
// RequestTaskWrapper keeps only the app's parts. Stays excluded.
import android.util.Log
import androidx.drawerlayout.widget.DrawerLayout
import backends.UploadBackend
import com.google.firebase.encoders.EncodingException
import com.smaato.sdk.core.util.fi.BiFunction
import com.smaato.sdk.video.vast.tracking.macro.MacroInjector
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import jsonencoding.EncoderSettings
import jsonencoding.JsonEncoderContext
import logbatch.LogBatch
import logbatch.LogResponseParser
import net.pubnative.lite.sdk.db.OnDatabaseResetListener
import net.pubnative.lite.sdk.mraid.MRAIDView
import net.pubnative.lite.sdk.prefs.SessionImpressionPrefs
import net.pubnative.lite.sdk.utils.browser.BrowserActivity
import numbers.Clamp
import requests.UploadRequest
import seeking.FrameTable
import seeking.TimeToFrameMapper
import translog.TransportLog
import uploading.UploadResponse
import viewcommands.ViewCommand
import android.view.View

internal class RequestTaskWrapperSdkInternals(
    val target: Any,
    val kind: Int,
) : MRAIDView.OnExpandCreativeFailListener,
    BrowserActivity.WebViewCloseListener,
    TimeToFrameMapper,
    OnDatabaseResetListener,
    ViewCommand,
    BiFunction<Any?, Any?, Any?> {
    public override fun onExpandFailed() {
        AdFeedbackView.a(target as AdFeedbackView)
    }

    override fun onWebViewCloseRequested() {
        BrowserActivity.b(target as BrowserActivity)
    }

    override fun frameForTimeUs(timeUs: Long): Long {
        val frameTable = target as FrameTable
        // Microseconds to a frame index, clamped to [0, frameCount - 1]. Multiplying before
        // dividing keeps precision: 1_500_000 us at 44100 gives 66150, and with frameCount 1000
        // that clamps to 999.
        return Clamp.constrain(timeUs * frameTable.sampleRate / 1000000L, 0L, frameTable.frameCount - 1L)
    }

    override fun perform(view: View): Boolean {
        val drawerLayout = target as DrawerLayout
        // Reports the command as handled only when l accepts the view and g(view) is not 2;
        // otherwise nothing is called.
        if (!DrawerLayout.l(view)) {
            return false
        }
        if (drawerLayout.g(view) != 2) {
            drawerLayout.b(view);
            return true
        } else {
            return false
        }
    }

    public override fun onDatabaseReset() {
        ((target as SessionImpressionPrefs).nukePrefs())
    }

    override fun apply(entry: Any?, text: Any?): Any? {
        return MacroInjector.a(
            target as MacroInjector,
            entry as Map.Entry<String, String>,
            text as String,
        )
    }

    @Throws(IOException::class)
    fun sendRequest(request: UploadRequest): UploadResponse {
        val backend = target as UploadBackend
        val requestTag = TransportLog.tag("CctTransportBackend")
        val url = request.url as URL
        if (Log.isLoggable(requestTag, 4)) {
            Log.i(requestTag, String.format("Making request to: %s", url))
        }
        val httpURLConnection = url.openConnection() as HttpURLConnection
        httpURLConnection.setConnectTimeout(30000)
        httpURLConnection.setReadTimeout(backend.readTimeoutMillis)
        httpURLConnection.setDoOutput(true)
        // Redirects are not followed here; they are returned with their Location instead.
        httpURLConnection.setInstanceFollowRedirects(false)
        httpURLConnection.setRequestMethod("POST")
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        // The body is written through GZIPOutputStream, so this header must stay in step with it.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip")
        httpURLConnection.setRequestProperty("Content-Type", "application/json")
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey as String?
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        // Only writing the body maps failures to 500/400; errors while reading the response propagate.
        try {
            // The nested use blocks close the gzip stream first, writing its trailer, then the
            // connection stream.
            httpURLConnection.getOutputStream().use { outputStream ->
                GZIPOutputStream(outputStream).use { gZIPOutputStream ->
                    val payload = request.payload as LogBatch
                    val bufferedWriter = BufferedWriter(OutputStreamWriter(gZIPOutputStream))
                    val settings = backend.encoderHolder.encoder as EncoderSettings
                    val encoder = JsonEncoderContext(
                        bufferedWriter,
                        settings.objectEncoders,
                        settings.valueEncoders,
                        settings.fallbackEncoder,
                        settings.ignoreNullValues,
                    )
                    encoder.encode(payload)
                    encoder.finish()
                    // bufferedWriter is never closed itself, so this flush is what moves the
                    // buffered JSON into the gzip stream before it finishes.
                    encoder.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return UploadResponse(500, null as URL?, 0);
        } catch (e: UnknownHostException) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return UploadResponse(500, null as URL?, 0);
        } catch (e: EncodingException) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return UploadResponse(400, null as URL?, 0)
        } catch (e: IOException) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return UploadResponse(400, null as URL?, 0);
        }
        val responseCode = httpURLConnection.getResponseCode()
        val statusTag = TransportLog.tag("CctTransportBackend")
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        TransportLog.debug("CctTransportBackend", httpURLConnection.getHeaderField("Content-Type"), "Content-Type: %s")
        TransportLog.debug("CctTransportBackend", httpURLConnection.getHeaderField("Content-Encoding"), "Content-Encoding: %s")
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return UploadResponse(responseCode, null as URL?, 0)
            }
            httpURLConnection.getInputStream().use { inputStream ->
                val responseStream = if ("gzip" == httpURLConnection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                responseStream.use {
                    // The return inside use still closes both streams.
                    val waitMillis = LogResponseParser.parse(BufferedReader(InputStreamReader(it))).nextRequestMillis
                    return UploadResponse(responseCode, null as URL?, waitMillis)
                }
            }
        }
        // If Location is missing, URL(null) throws MalformedURLException, an IOException that
        // propagates to the caller.
        return UploadResponse(responseCode, URL(httpURLConnection.getHeaderField("Location")), 0)
    }
}
