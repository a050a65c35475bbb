/*
 * Initializes Firebase in the Robolectric app, points RateUsConfig at the Remote Config instance,
 * loads the in-code defaults, and checks that a flag read returns its default value. No fetch is
 * made, so the value can only come from those defaults.
 */
package app.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** With nothing fetched, Remote Config answers the in-code defaults. */
@RunWith(RobolectricTestRunner.class)
// The manifest names .VideoApplication, which does not build yet.
public class RemoteConfigTest {

    @Test
    public void flagReadsItsInCodeDefault() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        FirebaseApp.initializeApp(context);
        RateUsConfig.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Task<Void> defaults = RateUsConfig.mFirebaseRemoteConfig.setDefaultsAsync(RemoteConfigDefaults.INSTANCE.getDefaults());
        // Idles the main looper between checks; 500 rounds of 10 ms cap the wait at about five
        // seconds of sleep.
        for (int i = 0; i < 500 && !defaults.isComplete(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Also fails when the task never completed within the loop.
        assertTrue(defaults.isSuccessful());

        assertEquals(900, RateUsConfig.getInt("rate_us_trigger_time_sec"));
    }
}
