/*
 * Launches Home with video permissions and a media provider in place, then works the drawer
 * through its toolbar icon and the navigation menu. A listener records drawer state changes,
 * because the open animation may still be settling when the check runs. The settings item is
 * checked by its fragment tag after the main looper idles, and the feedback item by the next
 * started activity.
 */
package com.lantarix.pivideoplayer.ui.activity

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.videolist.SettingsDialogFragment
import com.android.providers.media.MediaProvider
import com.google.android.material.navigation.NavigationView
import com.lantarix.pivideoplayer.R
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home's navigation drawer: the toolbar's icon opens it; settings shows its dialog, send feedback opens feedback from nav_drawer. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun drawerOpensSettingsAndFeedback() {
        // Both permissions are granted, since Home closes with a toast when it lacks video access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Registers MediaProvider under the "media" authority so the MediaStore queries Home makes
        // resolve.
        Robolectric.buildContentProvider(MediaProvider::class.java).create("media")
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            scenario.onActivity { home ->
                val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)!!
                val states = mutableListOf<Int>()
                drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
                    override fun onDrawerStateChanged(newState: Int) { states += newState }
                })
                val icon = ArrayList<View>()
                // The drawer toggle is found by its content description, the drawer_open string;
                // single() fails if none or several match.
                home.binding.toolbar.findViewsWithText(icon, app.getString(R.string.drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                icon.single().performClick()
                // The drawer counts as opening if it is already open or has entered
                // STATE_SETTLING.
                assertTrue(drawer.isDrawerOpen(GravityCompat.START) || DrawerLayout.STATE_SETTLING in states)

                val menu = home.findViewById<NavigationView>(R.id.nav_view)!!.menu
                // performIdentifierAction runs the item's selection handling as a tap would.
                menu.performIdentifierAction(R.id.nav_settings, 0)
                // Fragment transactions commit asynchronously, so the looper idles before the tag
                // lookup.
                shadowOf(Looper.getMainLooper()).idle()
                assertTrue(home.supportFragmentManager.findFragmentByTag("SettingsDialogFragment") is SettingsDialogFragment)

                menu.performIdentifierAction(R.id.nav_send_feedback, 0)
                // nextStartedActivity takes the most recent started intent off the queue, so
                // calling it again would not return the same intent.
                val intent = shadowOf(home).nextStartedActivity
                assertEquals(SendFeedBackActivity::class.java.name, intent.component!!.className)
                assertEquals("nav_drawer", intent.getStringExtra("source"))
            }
        }
    }
}
