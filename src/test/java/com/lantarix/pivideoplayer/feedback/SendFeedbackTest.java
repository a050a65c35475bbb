/*
 * Walks the send-feedback screen as a user would. SendFeedBackActivity is launched with support
 * email, app name and source extras. The options dialog fragment is awaited and its third item
 * chosen, then the message dialog is awaited, filled and confirmed. await is the shared polling
 * helper, because each step appears only after looper or background work. The mail intent is
 * checked for a SEND action with a SENDTO selector, the recipient, the subject, the trimmed
 * message and a FileProvider URI for the zipped logs. The zip itself must exist on disk. A mailto:
 * resolver is registered first so a mail app appears installed.
 */
package com.lantarix.pivideoplayer.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import app.feedback.FeedBackOptionsFragment;
import com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity;
import java.io.File;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Send feedback: options dialog, message dialog, then the mail intent with the zipped log attached. */
@RunWith(RobolectricTestRunner.class)
public class SendFeedbackTest {

    /**
     * Up to 200 tries, each idling the main looper, then sleeping 10 ms, about 2 s in all. It
     * returns the first non-null probe result; if every try gives null, the AssertionError fails
     * the test.
     */
    private static <T> T await(Supplier<T> probe) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T value = probe.get();
            if (value != null) return value;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void pickingAnOptionAndSendingBuildsMailIntentWithZippedLogs() throws Exception {
        Application app = (Application) androidx.test.core.app.ApplicationProvider.getApplicationContext();
        // A mail app is installed, so the intent goes out through the mailto: selector.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        // The query intent is ACTION_SENDTO on a bare mailto: URI, so the package manager resolves
        // that kind of intent to the fake compose activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);

        Intent launch = new Intent(app, SendFeedBackActivity.class)
                .putExtra("support_email", "support@example.com")
                .putExtra("app_name", "Video Player")
                .putExtra("source", "nav_drawer");
        // setup runs the activity through create, start, resume and visible, so fragments added
        // during start-up can be found.
        ActivityController<SendFeedBackActivity> controller = Robolectric.buildActivity(SendFeedBackActivity.class, launch).setup();
        SendFeedBackActivity activity = controller.get();

        DialogFragment options = (DialogFragment) await(() ->
                activity.getSupportFragmentManager().findFragmentByTag(FeedBackOptionsFragment.Companion.getTAG()));
        ListView list = ((AlertDialog) options.requireDialog()).getListView();
        // Position 2 is the third option. Checking its text first keeps the click below on
        // Suggestion even if the list order changes.
        assertEquals("Suggestion", list.getAdapter().getItem(2));
        // The arguments are the row view, its position and its id, both 2 here.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        DialogFragment message = (DialogFragment) await(() ->
                activity.getSupportFragmentManager().findFragmentByTag("FinalFeedBackFragment"));
        AlertDialog messageDialog = (AlertDialog) message.requireDialog();
        ((EditText) messageDialog.findViewById(com.lantarix.pivideoplayer.R.id.et_message)).setText("  Add a sleep timer  ");
        messageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The mail intent may be started only after the log zip is written, so it is polled for.
        Intent mail = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Intent.ACTION_SENDTO, mail.getSelector().getAction());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is app_name, " - " and the chosen option: "Video Player" and "Suggestion"
        // give "Video Player - Suggestion".
        assertEquals("Video Player - Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // endsWith checks only the tail, so whatever the body puts before the message is not
        // constrained.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Additional Message : Add a sleep timer"));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.lantarix.pivideoplayer.fileprovider/logs/Pi_Logs.zip", attachment.toString());
        // The file behind the attachment URI must exist under filesDir/Pi_Logger and be non-empty.
        assertTrue(new File(app.getFilesDir(), "Pi_Logger/Pi_Logs.zip").length() > 0);
        assertTrue(activity.isFinishing());
    }
}
