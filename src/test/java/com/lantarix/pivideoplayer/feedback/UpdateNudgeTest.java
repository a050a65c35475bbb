/*
 * Runs UpdateNudgeManager's update-check path by hand against Play Core's FakeAppUpdateManager,
 * which here reports no update. HomeActivity is built without its lifecycle, a manager is wired
 * with no-op callbacks, and the fake is swapped in. The check generation is then bumped and the
 * fake's answer passed to onAppUpdateInfo with counters for reschedule and continue. With no
 * update, continue must run once, nothing is rescheduled, and no flow or confirmation dialog
 * starts. The same answer fed under a stale generation must not continue again.
 */
package com.lantarix.pivideoplayer.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v4.media.session.PrefsHolder;
import androidx.test.core.app.ApplicationProvider;
import app.storage.TinyDB;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lantarix.pivideoplayer.ui.activity.HomeActivity;
import com.lantarix.pivideoplayer.update.UpdateNudgeManager;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The update check HomeActivity runs on resume, against Play's fake update service with no update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNudgeTest {

    @Test
    public void updateCheckWithoutUpdateContinuesToTheRatePrompt() {
        Application app = ApplicationProvider.getApplicationContext();
        TinyDB tinyDB = new TinyDB();
        tinyDB.preferences = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        PrefsHolder.INSTANCE.setTinyDB(tinyDB);

        // get() without setup returns an activity that has not gone through onCreate or onResume,
        // so Home's own resume-time check never runs and the test drives the check itself.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
        // The three constructor callbacks do nothing, so only the callbacks passed to
        // onAppUpdateInfo below are counted.
        UpdateNudgeManager manager = new UpdateNudgeManager(home, () -> Unit.INSTANCE, helper -> Unit.INSTANCE, () -> Unit.INSTANCE);
        FakeAppUpdateManager play = new FakeAppUpdateManager(app);
        manager.setAppUpdateManager(play);
        assertFalse(manager.isInCooldown());

        AtomicInteger continued = new AtomicInteger();
        AtomicInteger rescheduled = new AtomicInteger();
        // The generation is bumped as a resume would bump it, and the answer is tagged with that
        // number so onAppUpdateInfo can tell a current answer from an old one.
        int generation = manager.getNudgeCheckGeneration() + 1;
        manager.setNudgeCheckGeneration(generation);
        // A one-slot array lets the listener hand the answer out, since a lambda can only capture
        // effectively final locals.
        AppUpdateInfo[] answer = new AppUpdateInfo[1];
        manager.getAppUpdateManager().getAppUpdateInfo().addOnSuccessListener(info -> {
            answer[0] = info;
            manager.onAppUpdateInfo(generation, info, delay -> { rescheduled.incrementAndGet(); return Unit.INSTANCE; },
                    () -> { continued.incrementAndGet(); return Unit.INSTANCE; });
        });
        // Runs the success listener before the counters and the answer are read.
        ShadowLooper.idleMainLooper();

        assertEquals(UpdateAvailability.UPDATE_NOT_AVAILABLE, answer[0].updateAvailability());
        assertEquals(1, continued.get());
        assertEquals(0, rescheduled.get());
        assertFalse(play.isConfirmationDialogVisible());
        assertFalse(UpdateNudgeManager.isFlowActive());

        // An answer for an older resume is dropped.
        manager.setNudgeCheckGeneration(generation + 1);
        // generation is now one behind the current value, so this answer is stale and continue
        // stays at 1.
        manager.onAppUpdateInfo(generation, answer[0], delay -> Unit.INSTANCE, () -> { continued.incrementAndGet(); return Unit.INSTANCE; });
        assertEquals(1, continued.get());
    }
}
