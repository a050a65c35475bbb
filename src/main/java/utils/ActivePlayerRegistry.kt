package utils

import app.listeners.PlayerActivityHolder
import java.lang.ref.WeakReference

/** The player screen open now, held weakly; the newest one replaces an older one. */
object ActivePlayerRegistry {
    @JvmField var closerRef: WeakReference<PlayerActivityHolder>? = null
}
