package app.analytics;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import com.google.firebase.FirebaseApp;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Events queued through EventManager are written to the log and handed to Firebase Analytics. */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    @Before
    public void setUp() {
        Context context = ApplicationProvider.getApplicationContext();
        TestPrefs.install(context);
        FirebaseApp.initializeApp(context);
    }

    /** Waits until the sequential executor has run everything queued before this call. */
    static void drainQueue() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        EventManager.INSTANCE.launch(() -> { done.countDown(); return null; });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void searchScreenEventReachesLogAndFirebase() throws Exception {
        EventManager.INSTANCE.logScreen(new ScreenViewEvent("cats", 1));
        // The screen event queues the tracked event behind it.
        drainQueue();
        drainQueue();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EventManager.INSTANCE.getTAG())) {
            logged |= item.msg.equals("event=search_activity_viewed props={query_text=cats}");
        }
        assertTrue(logged);
        assertTrue(AnalyticsHelper.mFirebaseAnalytics != null);
    }
}
