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

/** The prefs holder b_2: value-first writes land under their key; permission results are split. */
@RunWith(RobolectricTestRunner.class)
// Until VideoApplication compiles, a plain Application stands in for the manifest's .VideoApplication.
public class PrefsHolderTest {

    @Test
    public void valueFirstWritesAreStoredUnderTheirKeys() {
        Context context = ApplicationProvider.getApplicationContext();
        TinyDB tinyDB = new TinyDB();
        tinyDB.setPreferences(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE));
        b_2.INSTANCE.setTinyDB(tinyDB);

        b_2.b.putInt(0, "sortOrder");
        b_2.b.recordPrompt(1_700_000_000L, "rate_us_prompt_count", "rate_us_next_trigger_sec", 2);

        assertEquals(0, b_2.b.getPreferences().getInt("sortOrder", 1));
        assertEquals(2, b_2.b.getPreferences().getInt("rate_us_prompt_count", 0));
        assertEquals(1_700_000_000L, b_2.b.getPreferences().getLong("rate_us_next_trigger_sec", 0L));
    }

    @Test
    public void permissionResultIsSplitIntoGrantedAndDenied() {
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

        b_2.t(100, new String[] {"android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}, receiver);

        assertEquals(Arrays.asList(
                "granted 100 [android.permission.READ_MEDIA_VISUAL_USER_SELECTED]",
                "denied 100 [android.permission.READ_MEDIA_VIDEO]"), calls);
    }
}
