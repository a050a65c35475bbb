package app.ui.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.analytics.EventManager
import app.executors.PromptFocusUtils
import app.util2.handleActivityResult
import app.videolist.AboutDialogFragment
import app.videolist.SettingsDialogFragment
import base.BaseActivity
import app.library.ChangeCause
import app.library.LibraryRegistry
import com.google.android.material.navigation.NavigationView
import com.lantarix.pivideoplayer.R
import com.lantarix.pivideoplayer.helpers.FeedbackNavigation
import com.lantarix.pivideoplayer.ui.activity.AboutActivity
import com.lantarix.pivideoplayer.ui.activity.HomeActivity

/**
 * Base of the home and list screens.
 *
 * Subclasses name their screen for analytics through [getScreenName] (home) or
 * [currentScreenName] (the video lists); either answers for both.
 *
 * A screen whose layout holds a drawer_layout (Home's) gets the navigation drawer: the toolbar's
 * navigation icon opens it, and its items (menu/nav_drawer) open settings, about, send feedback
 * and the rate prompt, each reported as home_navigation_drawer_used.
 */
abstract class BaseDrawerActivity : BaseActivity() {

    open fun getScreenName(): String = currentScreenName()

    open fun currentScreenName(): String = "unknown"

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout) ?: return
        val toggle = ActionBarDrawerToggle(
            this, drawer, findViewById<Toolbar>(R.id.toolbar), R.string.drawer_open, R.string.drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        // Back closes an open drawer before the screen's own back handling runs.
        val closeOnBack = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() = drawer.closeDrawer(GravityCompat.START)
        }
        onBackPressedDispatcher.addCallback(this, closeOnBack)
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) { closeOnBack.isEnabled = true }
            override fun onDrawerClosed(drawerView: View) { closeOnBack.isEnabled = false }
        })

        findViewById<NavigationView>(R.id.nav_view)!!.setNavigationItemSelectedListener { item ->
            drawer.closeDrawer(GravityCompat.START)
            onDrawerItemSelected(item.itemId)
            true
        }
    }

    private fun onDrawerItemSelected(itemId: Int) {
        val fragmentManager = supportFragmentManager
        when (itemId) {
            R.id.nav_settings -> {
                EventManager.trackNavigationDrawerUsed("settings")
                // Home hears the dialog's answer under "settings_dialog_result" on this fragment manager.
                if (!fragmentManager.isStateSaved && fragmentManager.findFragmentByTag("SettingsDialogFragment") == null) {
                    SettingsDialogFragment().show(fragmentManager, "SettingsDialogFragment")
                }
            }

            R.id.nav_about -> {
                EventManager.trackNavigationDrawerUsed("about")
                // As Home's store and search: an in-place dialog where partial media access is on,
                // else the activity.
                if (HomeActivity.isPartialMediaAccessAvailable()) {
                    if (!fragmentManager.isStateSaved && fragmentManager.findFragmentByTag("AboutDialogFragment") == null) {
                        AboutDialogFragment().show(fragmentManager, "AboutDialogFragment")
                    }
                } else {
                    startActivity(Intent(this, AboutActivity::class.java))
                }
            }

            R.id.nav_send_feedback -> {
                EventManager.trackNavigationDrawerUsed("send_feedback")
                FeedbackNavigation.launchFeedback(this, "nav_drawer")
            }

            R.id.nav_rate_us -> {
                // Any source other than "auto" sends low ratings to feedback as rate_prompt_nav_drawer.
                val shown = PromptFocusUtils.showRatePrompt(this, "nav_drawer", null)
                EventManager.trackNavigationDrawerUsed("rate_us", if (shown) "shown" else "not_shown")
            }
        }
    }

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
