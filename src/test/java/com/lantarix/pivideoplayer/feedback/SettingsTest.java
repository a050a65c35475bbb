/*
 * Checks the settings dialog as reached from HomeActivity's navigation drawer, on emulated SDK 35.
 * setUp installs a TinyDB over the default preferences and builds Home. It then fires the Settings
 * drawer item and keeps the dialog fragment and the SettingsFragment inside its child container
 * for the tests. Changing the first tab must flag tabListsChanged and, once the dialog closes,
 * recreate Home with Recent videos as the first tab. Turning history off must hide the history
 * strip both now and after a rebuild. The other tests click rows that act at once: privacy
 * options, restore purchases, and the new-video switch while notifications are blocked.
 */
package com.lantarix.pivideoplayer.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.session.PrefsHolder;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;
import app.videolist.VideoListFragment;
import com.google.android.material.navigation.NavigationView;
import com.lantarix.pivideoplayer.ui.activity.HomeActivity;
import androidx.preference.ListPreference;
import androidx.test.core.app.ApplicationProvider;
import app.billing2.BillingManagerImpl;
import app.storage.TinyDB;
import app.videolist.SettingsDialogFragment;
import app.videolist.SettingsFragment;
import com.lantarix.pivideoplayer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings dialog, opened from Home's drawer: its results on the home screen, and the rows that act on a click. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsTest {

    /**
     * The controller is kept because recreate and destroy go through it, and its get() returns the
     * current instance after a recreation.
     */
    private ActivityController<HomeActivity> home;
    private HomeActivity host;
    private SettingsDialogFragment dialog;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        TinyDB tinyDB = new TinyDB();
        tinyDB.preferences = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        PrefsHolder.INSTANCE.setTinyDB(tinyDB);
        // setup takes Home through create, start, resume and visible so its drawer and menu exist.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        host = home.get();
        // Opened as the user does: drawer, Settings.
        ((NavigationView) host.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Showing a dialog fragment commits a fragment transaction that runs on the main looper,
        // so the looper must run before the lookup by tag.
        ShadowLooper.idleMainLooper();
        dialog = (SettingsDialogFragment) host.getSupportFragmentManager().findFragmentByTag("SettingsDialogFragment");
        // SettingsFragment is a child of the dialog, placed in its settingsFragmentContainer view.
        settings = (SettingsFragment) dialog.getChildFragmentManager().findFragmentById(R.id.settingsFragmentContainer);
        assertNotNull(settings);
    }

    /** Home observes app-wide LiveData; a Home left open would hold its observers into the next test. */
    @After
    public void tearDown() {
        // Skips destroy when a test already left Home destroyed.
        if (!home.get().isDestroyed()) home.destroy();
    }

    @Test
    public void tabOrderChangeRestartsHomeWhenTheDialogCloses() {
        ListPreference firstTab = settings.findPreference(host.getString(R.string.pref_default_tab_key));
        // Only the first-tab setting changes, so the history flag checked next is expected to stay
        // false.
        firstTab.setValue(host.getString(R.string.pref_default_tab_recent_value));
        assertTrue(dialog.getTabListsChanged());
        assertFalse(dialog.getVideoHistoryModified());
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        // Home's result listener recreates it, so this instance is gone.
        assertTrue(host.isDestroyed());
        // Reads the raw preference under pref_default_tab, so the new value must be stored, not
        // only held in memory.
        assertEquals("recent_videos", PrefsHolder.INSTANCE.getTinyDB().getPreferences().getString("pref_default_tab", null));
        // The recreated Home's first tab is Recent videos, and its page shows the videos list.
        HomeActivity recreated = home.get();
        // The recreated Home needs the looper to build its tabs and pager pages before they are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(host.getString(R.string.R_tbl_recent_vds), recreated.binding.tabLayout.getTabAt(0).getText());
        // The pager's first child is a RecyclerView holding the pages, so page 0 is reached
        // through its view holder.
        RecyclerView pages = (RecyclerView) recreated.binding.viewPager.getChildAt(0);
        View page = ((ViewGroup) pages.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        // findFragment walks up from the view to the fragment that owns it, showing that page 0
        // hosts a VideoListFragment.
        assertTrue(FragmentManager.findFragment(page) instanceof VideoListFragment);
    }

    @Test
    public void historySwitchOffHidesTheStripForGood() {
        SwitchPreference history = settings.findPreference(host.getString(R.string.prefs_save_video_history_key));
        history.setChecked(false);
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, host.binding.historyContainer.getVisibility());
        // A rebuilt Home keeps the strip hidden.
        home.recreate();
        assertEquals(View.GONE, home.get().binding.historyContainer.getVisibility());
    }

    @Test
    public void privacyOptionsRowOpensTheConsentForm() {
        // This row is found by a literal key rather than a string resource.
        settings.findPreference("privacy_options").performClick();
        ShadowLooper.idleMainLooper();
        // No consent answer has made privacy options required, so the dismissal carries UMP's error, which is shown.
        assertEquals("Privacy options form is not required.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreRowReportsThatNothingWasRestored() throws InterruptedException {
        // The restore answer arrives later. The toast is polled for up to 500 tries of idling plus
        // 20 ms sleep, about 10 s, stopping once it is the latest toast.
        settings.findPreference("restore_purchases").performClick();
        String nothing = host.getString(R.string.toast_no_purchases_found);
        // The Play Billing stand-in lists no purchase: nothing is restored and the user stays unpaid.
        for (int i = 0; i < 500 && !nothing.equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(nothing, ShadowToast.getTextOfLatestToast());
        // remove_ads_forever still reports unsupported, so the restore recorded nothing.
        assertFalse(BillingManagerImpl.Companion.getInstance().isProductSupported("remove_ads_forever"));
    }

    @Test
    public void blockedNotificationsTurnTheSwitchIntoAPermissionRequest() {
        // Notifications are blocked before onResume is called by hand, so whatever the fragment
        // reads on resume sees the blocked state.
        shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        settings.onResume();
        settings.findPreference(host.getString(R.string.pref_new_video_notification)).performClick();
        // The click asks for POST_NOTIFICATIONS with request code 1125. That permission is
        // requested at runtime from API 33, which SDK 35 covers.
        assertEquals(1125, shadowOf(host).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        // The stored choice is untouched while the app may not notify.
        assertTrue(PrefsHolder.INSTANCE.getTinyDB().getPreferences().getBoolean(host.getString(R.string.pref_new_video_notification), true));
    }
}
