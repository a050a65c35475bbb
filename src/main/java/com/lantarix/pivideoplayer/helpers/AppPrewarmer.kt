package com.lantarix.pivideoplayer.helpers

import com.bumptech.glide.Glide

/**
 * Builds the image loader ahead of the first list screen, off the main thread. Used by
 * AppLaunchTracker for UI starts when prewarming is enabled.
 */
object AppPrewarmer {
    fun prewarm() {
        Glide.get(AppExecutors.getAppContext())
    }
}
