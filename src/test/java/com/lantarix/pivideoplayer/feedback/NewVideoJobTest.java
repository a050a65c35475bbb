/*
 * Drives the new-video path end to end. A video row is inserted through MediaProvider, and
 * NewVideoJobService is started with job parameters built by reflection to look like a
 * content-trigger callback for that row. The test then polls the shadow NotificationManager until
 * notification 1114 appears. setUp has to run first: it puts a TinyDB over the default preferences
 * into PrefsHolder, grants the media read permissions and registers the provider. The job and the
 * dismiss receiver both read and write that one preference store. After checking the notification
 * and the rescheduled job, the test fires the notification's own delete intent to check the
 * snooze.
 */
package com.lantarix.pivideoplayer.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.session.PrefsHolder;
import androidx.test.core.app.ApplicationProvider;
import app.media4.NewVideoNotificationHelper;
import app.storage.TinyDB;
import com.android.providers.media.MediaProvider;
import com.lantarix.pivideoplayer.ui.activity.HomeActivity;
import com.lantarix.pivideoplayer.utils.NewVideoJobService;
import com.lantarix.pivideoplayer.utils.NotificationDismissReceiver;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** New-video job: a video just added to MediaStore is recorded and announced in notification 1114; a swipe snoozes for 24 h. */
@RunWith(RobolectricTestRunner.class)
public class NewVideoJobTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        TinyDB tinyDB = new TinyDB();
        // The name packageName + "_preferences" in private mode is the file that default shared
        // preferences use. Code reading defaults and code going through TinyDB therefore see the
        // same values.
        tinyDB.preferences = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // PrefsHolder is a process-wide singleton, so this replaces any TinyDB an earlier test
        // left in it.
        PrefsHolder.INSTANCE.setTinyDB(tinyDB);
        // Both the per-media and the legacy read permission are granted, so the outcome does not
        // hang on which one is checked on the emulated SDK.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // "media" is the MediaStore authority, so content URIs under it resolve to this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** JobParameters as JobScheduler hands them to a content-trigger job. */
    private static JobParameters triggeredBy(Uri uri) throws Exception {
        // Takes the constructor with the most parameters. Arguments are filled by type below, so
        // whatever the exact signature on the SDK in use, the widest form gives the most fields a
        // value.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) widest = c;
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // The Uri[] slot gets the new row, so getTriggeredContentUris() reports it as the
            // change that fired the job. String arrays get "media", every int gets 800 (the same
            // number looked up as a pending job below), every boolean false, and other types stay
            // null.
            if (types[i] == Uri[].class) args[i] = new Uri[] {uri};
            else if (types[i] == String[].class) args[i] = new String[] {"media"};
            else if (types[i] == int.class) args[i] = 800;
            else if (types[i] == boolean.class) args[i] = false;
        }
        // Lets newInstance go through even where the chosen constructor is not public.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }

    @Test
    public void addedVideoIsNotifiedAndSwipeSnoozesForADay() throws Exception {
        // The file sits in app-specific external storage, and its name is what the notification
        // text is compared with later.
        File file = new File(app.getExternalFilesDir(null), "Movies/holiday.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {0, 0, 0, 24});
        // The returned content URI names the inserted row and becomes the job's trigger.
        Uri row = MediaProvider.addVideo(app.getContentResolver(), file, 60_000L);

        NewVideoJobService service = Robolectric.setupService(NewVideoJobService.class);
        // By the JobService contract, true from onStartJob means the work goes on after the call
        // returns, which is why the notification is polled for rather than read at once.
        assertTrue(service.onStartJob(triggeredBy(row)));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // Up to 300 tries, each idling the main looper and then sleeping 10 ms if nothing is
        // posted yet, so posting has about 3 s. The loop stops at the first hit.
        for (int i = 0; i < 300 && notification == null; i++) {
            ShadowLooper.idleMainLooper();
            notification = shadowOf(manager).getNotification(1114);
            if (notification == null) Thread.sleep(10);
        }
        assertNotNull(notification);
        // The title starts with 1, matching the single video added, followed by the title string
        // resource.
        assertEquals("1 " + app.getString(com.lantarix.pivideoplayer.R.string.new_video_notification_title),
                shadowOf(notification).getContentTitle().toString());
        assertEquals("holiday.mp4", shadowOf(notification).getContentText().toString());
        // getSavedIntent reads back the Intent the PendingIntent wraps, so the tap target is
        // checked without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // The job scheduled its next run (content-trigger jobs fire once).
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(800));

        // Read before the dismissal, so the stored end must lie at least 24 × 60 × 60 × 1000 =
        // 86,400,000 ms past it.
        long before = System.currentTimeMillis();
        // Delivers the notification's own delete intent, the one a swipe sends, straight to the
        // receiver.
        new NotificationDismissReceiver().onReceive(app,
                shadowOf(notification.deleteIntent).getSavedIntent());
        // The default of 0 makes the next assertion fail if the receiver stored nothing.
        long snoozedUntil = PrefsHolder.INSTANCE.getTinyDB().getPreferences().getLong("newVideoNotificationSnoozeTime", 0L);
        assertTrue(snoozedUntil >= before + 24L * 60 * 60 * 1000);
        assertTrue(NewVideoNotificationHelper.INSTANCE.isSnoozed());
    }
}
