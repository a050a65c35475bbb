package com.lantarix.pivideoplayer.player

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.test.core.app.ApplicationProvider
import app.media.tracks.VideoMetaData
import app.playback.BackgroundPlaybackState
import com.lantarix.pivideoplayer.service.AppPlaybackService
import com.lantarix.pivideoplayer.ui.activity.PlayerActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.File
import java.time.Duration

/** Runs the player screen on the real playback service and a real ExoPlayer under Robolectric. */
object PlayerTestSupport {

    val clip: File = File("src/test/resources/clip.mp4").absoluteFile

    fun clipMeta(id: Int = 1, title: String = "clip.mp4") = VideoMetaData(id, 1000L, clip.length(), title, clip.path)

    /** Pass-through decoders for the clip's H.264 video and AAC audio (media3's test codecs are not served). */
    fun registerCodecs(video: Boolean = true) {
        if (video) addDecoder("test.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC)
        addDecoder("test.aac.decoder", MediaFormat.MIMETYPE_AUDIO_AAC)
    }

    private var service: ServiceController<AppPlaybackService>? = null

    /** Also ends the service, whose media session id must be free for the next test, and with it background play. */
    fun clearCodecs() {
        service?.destroy()
        service = null
        BackgroundPlaybackState.active.value = false
        MediaCodecUtil.clearDecoderInfoCache()
        ShadowMediaCodecList.reset()
        ShadowMediaCodec.clearCodecs()
    }

    private fun addDecoder(name: String, mime: String) {
        val format = MediaFormat()
        format.setString(MediaFormat.KEY_MIME, mime)
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
        if (mime.startsWith("video/")) {
            caps.setProfileLevels(arrayOf(
                level(MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline),
                level(MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline),
                level(MediaCodecInfo.CodecProfileLevel.AVCProfileMain),
                level(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh)))
            caps.setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
            .setCapabilities(caps.build()).build())
        ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(200_000, 200_000) { input, output ->
            val bytes = ByteArray(input.remaining())
            input.get(bytes)
            if (mime.startsWith("video/")) output.put(bytes)
        })
    }

    private fun level(profile: Int) = MediaCodecInfo.CodecProfileLevel().apply {
        this.profile = profile
        this.level = MediaCodecInfo.CodecProfileLevel.AVCLevel62
    }

    /** The running application (VideoApplication sets up its preference store) with storage access. */
    fun setUpApp(): Application {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        return app
    }

    /** Creates the playback service and has bindService from the player screen hand out its LocalBinder. */
    fun startService(app: Application): ServiceController<AppPlaybackService> {
        val controller = Robolectric.buildService(AppPlaybackService::class.java).create()
        val binder = controller.get().onBind(Intent("com.lantarix.library.service.action.BIND_LOCAL"))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AppPlaybackService::class.java), binder)
        service = controller
        return controller
    }

    fun queueIntent(app: Application, queue: ArrayList<VideoMetaData>, window: Int): Intent =
        Intent(app, PlayerActivity::class.java).putParcelableArrayListExtra("playBackQueue", queue).putExtra("Window", window)

    fun launch(intent: Intent): ActivityController<PlayerActivity> =
        Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()

    /** Moves Robolectric's clock in 10 ms steps until [done], so the player's thread gets its work done. */
    fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        return done()
    }
}
