package app.playback

import androidx.lifecycle.MutableLiveData

/** Whether the playback service keeps playing after the player screen has gone (background play). */
object BackgroundPlaybackState {
    @JvmField val active = MutableLiveData(false)
}
