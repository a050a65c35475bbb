package observers

import android.database.ContentObserver
import android.os.Handler
import app.library.ChangeCause
import app.library.LibraryRegistry

/** Watches MediaStore's videos: any change there is recorded with the library, which reloads. */
class MediaObserver(handler: Handler) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        LibraryRegistry.coordinator.record(ChangeCause.MEDIA_STORE_CHANGED, false)
    }
}
