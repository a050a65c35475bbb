package app.ui.base

import android.content.Intent
import app.util2.handleActivityResult
import base.BaseActivity
import app.library.ChangeCause
import app.library.LibraryRegistry

/**
 * Base of the home and list screens.
 *
 * Subclasses name their screen for analytics through [getScreenName] (home) or
 * [currentScreenName] (the video lists); either answers for both.
 */
abstract class BaseDrawerActivity : BaseActivity() {

    open fun getScreenName(): String = currentScreenName()

    open fun currentScreenName(): String = "unknown"

    /** Every screen's results pass through app.util2's handler: the delete dialogs' answers, the picked SD card tree. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleActivityResult(requestCode, resultCode, data, this)
    }

    /** Reads the library again from MediaStore, e.g. after files changed under a list. */
    fun refreshMediaLibrary() {
        LibraryRegistry.coordinator.ensureLoaded(ChangeCause.MEDIA_STORE_CHANGED, true)
    }
}
