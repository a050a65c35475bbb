/*
 * Covers Home's launch, its history strip, its back handling and its permission check, each test
 * launching HomeActivity through ActivityScenario. The listing test stores a tab order, fills a
 * registered MediaProvider with sample videos and polls both tab fragments until their adapters
 * hold the library. The other tests build or set state on the launched activity directly: a
 * history adapter, the ads helper, a second launch, or no permission at all.
 */
package com.lantarix.pivideoplayer.ui.activity

import android.Manifest
import android.app.Application
import android.os.Environment
import android.os.Looper
import android.view.View
import android.support.v4.media.session.PrefsHolder
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ads.AdLoadListener
import ads.AdPlacement
import app.listeners.HomeActivityActionWithArgs
import app.model.MediaItem
import app.ui.home.HomePreviewAdapter
import app.videolist.DirectoryListFragment
import com.bumptech.glide.Glide
import com.lantarix.pivideoplayer.ads.BannerRectangularAdManager
import app.videolist.VideoListFragment
import com.android.providers.media.MediaProvider
import com.lantarix.pivideoplayer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.lantarix.pivideoplayer.ui.activity.ListTests.idleUntil

/**
 * Home: its layout, toolbar and menu, the two tabs in the tab-order preference's order listing the
 * library's videos and folders, the history strip; without video permission it closes with a toast.
 */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * The application context, used for permissions, strings and the content resolver.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()


    @Test
    fun opensWithBothTabsInTheStoredOrderListingTheLibrary() {
        // Both permissions are granted, so Home stays open and lists the library.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)
        Robolectric.buildContentProvider(MediaProvider::class.java).create("media")
        // The same sample bytes are written under the external storage root; the counts of three
        // videos and three folders checked below follow from what this call inserts.
        MediaProvider.addSampleVideos(app.contentResolver, Environment.getExternalStorageDirectory(),
            javaClass.getResourceAsStream("/media/sample.mp4")!!.readBytes(), 1000L)
        // Any stored tab order other than the default puts the videos tab first.
        PrefsHolder.store.putString(app.getString(R.string.pref_default_tab_key), "videos")

        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            scenario.onActivity { home ->
                assertTrue(home.supportActionBar != null)
                val tabs = home.binding.tabLayout
                // Folders at index 1 means the videos tab is first, as the stored preference asks.
                assertEquals(2, tabs.tabCount)
                assertEquals(app.getString(R.string.tab_folders), tabs.getTabAt(1)!!.text)
                // 0 is View.VISIBLE.
                assertEquals(0, (home.binding.historyContainer.visibility))
            }
            // The lists load asynchronously, so this polls; each poll re-enters onActivity to read
            // the fragments on the main thread, and the listed flag carries the result out of the
            // lambda.
            idleUntil {
                var listed = false
                scenario.onActivity { home ->
                    val videos = home.supportFragmentManager.fragments.filterIsInstance<VideoListFragment>().firstOrNull()
                    val folders = home.supportFragmentManager.fragments.filterIsInstance<DirectoryListFragment>().firstOrNull()
                    // Both adapters must report three items in the same poll.
                    listed = videos?.adapter?.itemCount == 3 && folders?.adapter?.itemCount == 3
                }
                listed
            }
        }
    }

    @Test
    fun theHistoryStripDimsItsSixthTileOnceThereAreMore() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            scenario.onActivity { home ->
                val strip = HomePreviewAdapter(home, Glide.with(home), HomeActivityActionWithArgs(home, 1))
                // The tile's holder is made before the history grows past six, as when one more video is watched.
                val tile = strip.onCreateViewHolder(home.binding.historyRecycler, 0)
                // Eight items, more than six, at positions 0 to 7.
                strip.submitList(List(8) { MediaItem(it, "$it.mp4", "/s/Movies/$it.mp4", 5000L, "10", 100L) })
                // Position 5 is the sixth tile.
                strip.onBindViewHolder(tile, 5)
                // The sixth tile's subtitle view must be visible once the list is longer than six.
                assertEquals(View.VISIBLE, tile.subtitleView.visibility)
            }
        }
    }

    @Test
    fun backShowsTheExitSheetOnceTheExitAdIsLoaded() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            scenario.onActivity { home ->
                // As the exit ad's load leaves the helper (its loading is the ads area's).
                home.adsHelper.exitBannerAdManager = BannerRectangularAdManager(AdPlacement.homeExitRectangle, home, object : AdLoadListener {
                    override fun onAdLoaded() {}
                    override fun onAdViewReady(view: View) {}
                    override fun onAdFailed() {}
                })
                // Marking the exit ad done lets back show the exit sheet instead of waiting for
                // the ad.
                home.adsHelper.exitAdDone = true
                home.onBackPressedDispatcher.onBackPressed()
            }
            // The sheet is added through a fragment transaction, so the looper idles before the
            // tag lookup.
            shadowOf(Looper.getMainLooper()).idle()
            scenario.onActivity { home -> assertTrue(home.supportFragmentManager.findFragmentByTag("exit-bottom-sheet")!!.isAdded) }
        }
    }

    @Test
    fun aSecondHomeOpensWhileTheFirstStillRuns() {
        // As after a tab-order change, which starts a new Home before finishing this one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The first scenario stays open inside its use block while the second launches, so the two
        // activities coexist.
        ActivityScenario.launch(HomeActivity::class.java).use { first ->
            ActivityScenario.launch(HomeActivity::class.java).use { second ->
                second.onActivity { assertEquals(2, it.binding.tabLayout.tabCount) }
            }
        }
    }

    @Test
    fun withoutVideoPermissionItClosesWithAToast() {
        // No permission is granted in this test.
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(app.getString(R.string.phd_vdeo_prmissn_dlyd), ShadowToast.getTextOfLatestToast())
            // Robolectric leaves a scenario RESUMED after finish() from onResume; the activity is finishing.
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }
}
