package com.lantarix.pivideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The build's resources: aapt's output loads under Robolectric and the numeric ids the code uses keep their values. */
@RunWith(RobolectricTestRunner.class)
public class ResourceBaseTest {

    @Test
    public void numericIdsResolveToTheirResources() {
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals("activity_home", context.getResources().getResourceEntryName(2131558430));
        assertEquals("menu_sortby", context.getResources().getResourceEntryName(0x7f0e000b));
        // An activity inflates it: the layout hosts a fragment (the background-play banner).
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        View home = activity.getLayoutInflater().inflate(2131558430, null);
        assertNotNull(home.findViewById(R.id.toolbar));
    }
}
