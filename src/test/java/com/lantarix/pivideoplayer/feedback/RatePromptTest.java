/*
 * Exercises the rate prompt from PromptFocusUtils.showRatePrompt. rate picks a star row in the
 * latest dialog, presses the rate button and returns the intent the host activity was asked to
 * start. Five stars must give a view intent aimed at the store package and set has_user_rated.
 * Three stars must give the feedback activity with source and support email extras. The second
 * test checks that a second show over the same activity is refused until the first dialog is
 * cancelled. setUp points PrefsHolder at a fresh TinyDB over the default preferences before each
 * test.
 */
package com.lantarix.pivideoplayer.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.PrefsHolder;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;
import app.executors.PromptFocusUtils;
import app.storage.TinyDB;
import com.lantarix.pivideoplayer.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rate prompt routes by stars: five go to the store page, fewer to the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        TinyDB tinyDB = new TinyDB();
        tinyDB.preferences = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        PrefsHolder.INSTANCE.setTinyDB(tinyDB);
    }

    /** Shows the prompt over a fresh activity, taps star [stars] and the rate button; returns what was started. */
    private static Intent rate(int stars, AppCompatActivity host) {
        // showRatePrompt reports whether a dialog was shown, so a refused show fails here rather
        // than at the dialog cast below.
        assertTrue(PromptFocusUtils.showRatePrompt(host, "auto", 1));
        // The most recently shown dialog in the process is the prompt just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] rows = {R.id.rate_star_layout_1, R.id.rate_star_layout_2, R.id.rate_star_layout_3,
                R.id.rate_star_layout_4, R.id.rate_star_layout_5};
        dialog.findViewById(R.id.rate_us_button).performClick(); // no star yet: nothing happens
        assertTrue(dialog.isShowing());
        // stars is 1-based: 5 maps to rows[4] and 3 to rows[2]. A value outside 1..5 throws
        // ArrayIndexOutOfBoundsException.
        dialog.findViewById(rows[stars - 1]).performClick();
        dialog.findViewById(R.id.rate_us_button).performClick();
        // Lets any work the clicks posted to the main looper run before the dialog state and the
        // started intent are read.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // getNextStartedActivity takes the oldest unread intent started by this host, so a fresh
        // host per call yields exactly the intent from this rating.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void fiveStarsOpenStorePageFewerOpenFeedback() {
        // Each rating gets its own new activity, so neither the started intents nor the
        // per-activity hold carry over to the second rating.
        Intent store = rate(5, Robolectric.setupActivity(AppCompatActivity.class));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lantarix.pivideoplayer", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // With a default of false, this passes only if the five-star path wrote the flag.
        assertTrue(PrefsHolder.INSTANCE.getTinyDB().getPreferences().getBoolean("has_user_rated", false));

        Intent feedback = rate(3, Robolectric.setupActivity(AppCompatActivity.class));
        assertEquals("com.raltator.sendfeedbacklibrary.ui.activity.SendFeedBackActivity", feedback.getComponent().getClassName());
        assertEquals("rate_prompt_auto", feedback.getStringExtra("source"));
        assertEquals("support@example.com", feedback.getStringExtra("support_email"));
    }

    @Test
    public void samePromptIsNotShownTwiceOverOneActivity() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        assertTrue(PromptFocusUtils.showRatePrompt(host, "auto", 1));
        // A different last argument does not matter while the first dialog still holds the
        // activity.
        assertFalse(PromptFocusUtils.showRatePrompt(host, "auto", 2));
        // Cancelling clears the hold, so a later prompt may show again.
        ShadowDialog.getLatestDialog().cancel();
        // Runs the cancel handling posted to the main looper before the next show call.
        ShadowLooper.idleMainLooper();
        assertTrue(PromptFocusUtils.showRatePrompt(host, "auto", 2));
    }
}
