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
import android.os.Bundle;
import android.support.v4.media.session.b_2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.test.core.app.ApplicationProvider;
import app.storage.TinyDB;
import app.videolist.SettingsDialogFragment;
import app.videolist.SettingsFragment;
import com.lantarix.pivideoplayer.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings dialog: its result flags for the home screen, and the rows that act on a click. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsTest {

    private AppCompatActivity host;
    private SettingsDialogFragment dialog;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        TinyDB tinyDB = new TinyDB();
        tinyDB.preferences = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        b_2.INSTANCE.setTinyDB(tinyDB);
        host = Robolectric.setupActivity(AppCompatActivity.class);
        dialog = new SettingsDialogFragment();
        dialog.show(host.getSupportFragmentManager(), "settings");
        ShadowLooper.idleMainLooper();
        settings = (SettingsFragment) dialog.getChildFragmentManager().findFragmentById(R.id.settingsFragmentContainer);
        assertNotNull(settings);
    }

    @Test
    public void tabOrderChangeIsReportedWhenTheDialogCloses() {
        Bundle[] result = new Bundle[1];
        host.getSupportFragmentManager().setFragmentResultListener("settings_dialog_result", host, (key, bundle) -> result[0] = bundle);
        ListPreference firstTab = settings.findPreference(host.getString(R.string.pref_default_tab_key));
        firstTab.setValue(host.getString(R.string.pref_default_tab_recent_value));
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(result[0].getBoolean("is_tab_lists_changed"));
        assertFalse(result[0].getBoolean("is_video_history_setting_modified"));
        assertEquals("recent_videos", b_2.INSTANCE.getTinyDB().getPreferences().getString("pref_default_tab", null));
    }

    @Test
    public void privacyOptionsRowOpensTheConsentForm() {
        settings.findPreference("privacy_options").performClick();
        ShadowLooper.idleMainLooper();
        // The form can't be fetched here, so the dismissal carries UMP's error, which is shown.
        assertEquals("Privacy options form is not required.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockedNotificationsTurnTheSwitchIntoAPermissionRequest() {
        shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        settings.onResume();
        settings.findPreference(host.getString(R.string.pref_new_video_notification)).performClick();
        assertEquals(1125, shadowOf(host).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        // The stored choice is untouched while the app may not notify.
        assertTrue(b_2.INSTANCE.getTinyDB().getPreferences().getBoolean(host.getString(R.string.pref_new_video_notification), true));
    }
}
