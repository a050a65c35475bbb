package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Bundle;
import androidx.test.core.app.ApplicationProvider;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** param_N slots follow EventCatalog: a disabled spec gets no slot and slot values are cut to 100 characters. */
@RunWith(RobolectricTestRunner.class)
// The manifest names .VideoApplication, which does not build yet.
public class SlotParamsTest {

    @Test
    public void slotsFollowTheCatalog() {
        TestPrefs.install(ApplicationProvider.getApplicationContext());
        StringBuilder longType = new StringBuilder();
        for (int i = 0; i < 150; i++) longType.append('x');
        Map<String, String> params = new LinkedHashMap<>();
        params.put("os_version", "35");
        params.put("permission_type", longType.toString());
        params.put("source", "settings");
        Bundle bundle = new Bundle();

        AnalyticsHelper.INSTANCE.appendSlotParams("storage_access_permission", params, bundle);

        assertFalse(bundle.containsKey("param_1"));
        assertEquals(longType.substring(0, 100), bundle.getString("param_2"));
        assertEquals("settings", bundle.getString("param_3"));
    }
}
