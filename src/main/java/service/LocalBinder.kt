package service

import android.os.Binder
import app.playback.BasePlaybackService

/**
 * Binder handed out for the BIND_LOCAL action: the bound activity reaches the service, and through
 * it the service-owned player, in the same process.
 */
class LocalBinder(val service: BasePlaybackService) : Binder()
