/*
 * Checks two jobs of the shared PrefsHolder singleton under Robolectric. The first test puts a
 * TinyDB over the package's "_preferences" file into the holder, writes through PrefsHolder.store
 * (value before key), and reads the raw SharedPreferences back. The second test passes parallel
 * arrays of permissions and grant results to dispatchPermissionResult. It records the callbacks in
 * order, expecting one granted call and then one denied call, each carrying only its own
 * permissions.
 */
package android.support.v4.media.session;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.test.core.app.ApplicationProvider;
import app.storage.TinyDB;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import permissions.PermissionResultCallbacks;

/** PrefsHolder, the prefs holder: value-first writes land under their key; permission results are split. */
@RunWith(RobolectricTestRunner.class)
// Until VideoApplication compiles, a plain Application stands in for the manifest's .VideoApplication.
public class PrefsHolderTest {

    @Test
    public void valueFirstWritesAreStoredUnderTheirKeys() {
        Context context = ApplicationProvider.getApplicationContext();
        TinyDB tinyDB = new TinyDB();
        tinyDB.setPreferences(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE));
        // The assertions read store.getPreferences(), so the holder must have this TinyDB before
        // the writes below.
        PrefsHolder.INSTANCE.setTinyDB(tinyDB);

        // The default of 1 in the matching assertion differs from the written 0, so a key that was
        // never stored fails the test.
        PrefsHolder.store.putInt(0, "sortOrder");
        // Expected result: the count 2 lands under the first key as an int, and the time
        // 1_700_000_000 lands under the second key as a long.
        PrefsHolder.store.recordPrompt(1_700_000_000L, "rate_us_prompt_count", "rate_us_next_trigger_sec", 2);

        assertEquals(0, PrefsHolder.store.getPreferences().getInt("sortOrder", 1));
        assertEquals(2, PrefsHolder.store.getPreferences().getInt("rate_us_prompt_count", 0));
        assertEquals(1_700_000_000L, PrefsHolder.store.getPreferences().getLong("rate_us_next_trigger_sec", 0L));
    }

    @Test
    public void permissionResultIsSplitIntoGrantedAndDenied() {
        // Each callback appends a string, so the list keeps both the content and the order of the
        // calls.
        List<Object> calls = new ArrayList<>();
        PermissionResultCallbacks receiver = new PermissionResultCallbacks() {
            @Override
            public void onPermissionsGranted(ArrayList<String> perms, int requestCode) {
                calls.add("granted " + requestCode + " " + perms);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
                calls.add("denied " + requestCode + " " + perms);
            }
        };

        // Results are matched to permissions by index: READ_MEDIA_VIDEO at index 0 is denied and
        // READ_MEDIA_VISUAL_USER_SELECTED at index 1 is granted.
        PrefsHolder.dispatchPermissionResult(100, new String[] {"android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}, receiver);

        // The granted call comes first even though the denied permission leads the arrays.
        assertEquals(Arrays.asList(
                "granted 100 [android.permission.READ_MEDIA_VISUAL_USER_SELECTED]",
                "denied 100 [android.permission.READ_MEDIA_VIDEO]"), calls);
    }
}
