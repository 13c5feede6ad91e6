/*
 * Walks the start screen's reporter sign-up under Robolectric. Before each test it sets the terms
 * flag, sets the SIM country to us, grants location and loads the database from
 * stubs/database.json. Tapping the feed's header row signs in and shows a terms dialog; accepting
 * it and then the reporter dialog writes or restores the users record and the USER_ID and
 * NOTIFICATIONS preferences. The expected id, name and email come from the facebook.account system
 * property split on semicolons, so expectations follow whatever account a run supplies.
 */
package com.galriren.newsnow;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

    // The login stand-in's account: "id;Name;email".
    private final String[] account = System.getProperty("facebook.account",
            "1001;Local Reporter;reporter@example.com").split(";");
    /**
     * Set by launch and read by the helpers, so launch must run before them.
     */
    private StartActivity activity;

    @Before
    public void start() throws Exception {
        // Set to true so becomeReporterCreatesUser can see the tap clear it and acceptance set it
        // again.
        StartActivity.accepted_terms = true;
        Phone.simCountry("us");
        Phone.grantLocation();
        // The path is relative to the working folder, so the tests must run from the folder
        // holding stubs.
        FirebaseDatabase.getInstance().importJson(new String(Files.readAllBytes(new File("stubs/database.json").toPath()),
                StandardCharsets.UTF_8));
    }

    private void launch() {
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Phone.settle();
    }

    // Taps the header row ("Become a reporter") and returns the terms dialog that follows the sign-in.
    private Dialog tapHeaderToTerms() {
        RecyclerView feed = activity.findViewById(R.id.articles);
        // Adapter position 0 is the header row.
        View header = feed.findViewHolderForAdapterPosition(0).itemView;
        // Presses the row's centre through the RecyclerView's own touch dispatch, as a down and an
        // up 50 ms apart, instead of calling performClick on the row.
        float x = header.getLeft() + header.getWidth() / 2f, y = header.getTop() + header.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        feed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.settle();
        // This is the terms dialog only if the sign-in and the terms step completed during settle.
        return ShadowDialog.getLatestDialog();
    }

    // Accepts the terms, then the reporter dialog.
    private Dialog accept(Dialog terms) {
        terms.findViewById(R.id.accept).performClick();
        Dialog reporter = ShadowDialog.getLatestDialog();
        // Accepting the terms must show a second, different dialog: the reporter dialog.
        assertTrue(reporter != terms && reporter.isShowing());
        reporter.findViewById(R.id.accept).performClick();
        Phone.settle();
        return reporter;
    }


    // Job 7: header row -> login -> Firebase sign-in -> terms -> reporter dialog -> new user record.
    @Test
    public void becomeReporterCreatesUser() {
        launch();
        assertEquals(activity.getString(R.string.become_a_reporter),
                ((TextView) activity.findViewById(R.id.become_a_reporter)).getText().toString());
        Dialog terms = tapHeaderToTerms();
        // Sign-in happens at the tap, before any acceptance, with the account id as uid.
        assertEquals(account[0], FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(terms.isShowing());
        // The tap clears the flag set in start.
        assertFalse(StartActivity.accepted_terms);
        // The tap also starts the service whose onTaskRemoved is tested below.
        assertEquals(OnClearFromRecentService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        Dialog reporter = accept(terms);
        assertFalse(terms.isShowing() || reporter.isShowing());
        assertTrue(StartActivity.accepted_terms);
        // A new record holds the account's id, name and email, section us from the SIM, 0 news and
        // notifications set to all.
        DataSnapshot user = Phone.read("users/" + account[0]);
        assertEquals(account[0], user.child("uid").getValue(String.class));
        assertEquals(account[1], user.child("name").getValue(String.class));
        assertEquals(account[2], user.child("email").getValue(String.class));
        assertEquals("us", user.child("section").getValue(String.class));
        assertEquals(0, (int) user.child("news_so_far").getValue(Integer.class));
        assertEquals("all", user.child("notification_settings").getValue(String.class));
        assertEquals(account[0], activity.getSharedPreferences("USER_ID", 0).getString("ID", " "));
    }

    // Rule: a known user keeps the saved record, and its name and notification choice are restored.
    @Test
    public void knownUserIsRestored() {
        // The name and section differ from what a new user would get, so restoring the record can
        // be told apart from recreating it.
        Map<String, Object> saved = new HashMap<>();
        saved.put("uid", account[0]);
        saved.put("name", "Saved Name");
        saved.put("notification_settings", "off");
        saved.put("news_so_far", 7);
        saved.put("section", "gb");
        FirebaseDatabase.getInstance().getReference("users").child(account[0]).setValue(saved);
        launch();
        accept(tapHeaderToTerms());

        DataSnapshot user = Phone.read("users/" + account[0]);
        assertEquals("Saved Name", user.child("name").getValue(String.class));
        assertEquals(7, (int) user.child("news_so_far").getValue(Integer.class));
        assertEquals("gb", user.child("section").getValue(String.class));
        // The kept record only gains a token.
        assertNotNull(user.child("token").getValue(String.class));
        // The saved off choice and the saved name are copied into preferences.
        assertEquals("off", activity.getSharedPreferences("NOTIFICATIONS", Context.MODE_PRIVATE)
                .getString("NOTIFICATIONS_SETTINGS", null));
        SharedPreferences ids = activity.getSharedPreferences("USER_ID", 0);
        assertEquals("Saved Name", ids.getString("NAME", null));
        assertEquals(account[0], ids.getString("ID", null));
    }

    // Rule: swiping the task away signs out only while the terms are not yet accepted.
    @Test
    public void taskRemovedSignsOutBeforeTermsOnly() {
        launch();
        Dialog terms = tapHeaderToTerms();
        assertNotNull(AccessToken.getCurrentAccessToken());
        // Before acceptance, a task swipe-away signs out of both FirebaseAuth and the login token.
        Robolectric.buildService(OnClearFromRecentService.class).create().get().onTaskRemoved(null);
        // Runs posted main-thread work so any sign-out finishes before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());

        // The open terms dialog is dismissed so the next tap shows a fresh one. After acceptance,
        // the same swipe-away must keep both sign-ins.
        terms.dismiss();
        accept(tapHeaderToTerms());
        Robolectric.buildService(OnClearFromRecentService.class).create().get().onTaskRemoved(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(account[0], FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertNotNull(AccessToken.getCurrentAccessToken());
    }
}
