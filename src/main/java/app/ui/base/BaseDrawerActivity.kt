package app.ui.base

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

    /** Reads the library again from MediaStore, e.g. after files changed under a list. */
    fun refreshMediaLibrary() {
        LibraryRegistry.coordinator.ensureLoaded(ChangeCause.MEDIA_STORE_CHANGED, true)
    }
}
