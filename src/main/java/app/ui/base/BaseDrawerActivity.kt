package app.ui.base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the home and list screens.
 *
 * Subclasses name their screen for analytics through [getScreenName] (home) or
 * [currentScreenName] (the video lists); either answers for both.
 */
abstract class BaseDrawerActivity : AppCompatActivity() {

    open fun getScreenName(): String = currentScreenName()

    open fun currentScreenName(): String = "unknown"
}
