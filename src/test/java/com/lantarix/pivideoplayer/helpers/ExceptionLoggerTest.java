package com.lantarix.pivideoplayer.helpers;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v4.media.session.PrefsHolder;
import androidx.test.core.app.ApplicationProvider;
import app.storage.TinyDB;
import java.io.File;
import org.junit.Test;
import pi.logger.LogFileManager;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** An exception handed to ExceptionLogger.logException is logged and a log snapshot is saved. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionLoggerTest {

    @Test
    public void loggedExceptionReachesLogcatAndTheLogFile() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        AppExecutors.appContext = context;
        TinyDB tinyDB = new TinyDB();
        tinyDB.setPreferences(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE));
        PrefsHolder.INSTANCE.setTinyDB(tinyDB);

        // Robolectric keeps LogFileManager across tests but restarts SystemClock: a snapshot another test took
        // would throttle this one, which a fresh process never does.
        LogFileManager.INSTANCE.setLastSnapshotTime(0L);
        PiException error = new PiException("playback failed");
        ExceptionLogger.logException(error);

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExceptionLogger.TAG)) {
            logged |= item.throwable == error;
        }
        assertTrue(logged);

        File logs = new File(context.getFilesDir(), "Pi_Logger/Logs");
        for (int i = 0; i < 100 && (logs.list() == null || logs.list().length == 0); i++) {
            Thread.sleep(50);
        }
        String[] files = logs.list();
        assertTrue(files != null && files.length == 1 && files[0].matches("PiLog_\\d\\d-\\d\\d-\\d{4}\\.txt"));
    }
}
