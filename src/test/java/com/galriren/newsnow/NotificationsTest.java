/*
 * Robolectric tests of the app's notification path: which messaging topics get subscribed on a
 * first start and after a sign-in, how messages handed to the messaging service become
 * notifications, and how the boot receiver brings back a repeating reminder alarm. start()
 * prepares the phone and the database before it launches StartActivity. receive() runs the
 * messaging service on one message, and latest() takes the newest posted notification, so tests
 * read notifications one at a time. opens() recovers the intent a tap would send. The tests then
 * check topics, preferences and alarms through SettingsTest helpers and the preference files.
 */
package com.galriren.newsnow;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.facebook.login.LoginManager;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Opens a named preference file of the test application in private mode. The tests read the
     * app's settings back through it, using the same file name as key.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // The phone with the server's data, starting StartActivity with the given intent.
    private static StartActivity start(Intent intent) throws Exception {
        // A "us" SIM country is why the expected topics carry a "us" prefix, as in "usimportant".
        Phone.simCountry("us");
        Phone.grantLocation();
        // The JSON path is relative to the working directory, and Files.readAllBytes throws if the
        // file is missing.
        FirebaseDatabase.getInstance().importJson(new String(Files.readAllBytes(new File("stubs/database.json").toPath()),
                StandardCharsets.UTF_8));
        // setup() takes the activity through create, start and resume, so its start logic has
        // already run when this returns.
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    // Rule: the first start subscribes per the default setting; signing in restores the saved setting's topics
    @Test
    public void startAndLoginSubscribeTopicsPerSetting() throws Exception {
        StartActivity start = start(new Intent(Intent.ACTION_MAIN));
        // Settle waits for the main-thread and background work that the start sets off, before
        // anything is asserted.
        Phone.settle();
        assertTrue(SettingsTest.topics().contains("update"));
        assertTrue(SettingsTest.topics().contains("usimportant"));
        assertFalse(SettingsTest.topics().contains("important"));
        assertEquals("important", prefs("NOTIFICATIONS").getString("NOTIFICATIONS_SETTINGS", null));
        // The default of -1 tells a stored 0 apart from a missing key.
        assertEquals(0, prefs("HOURS_NOTIFICATIONS").getInt("HOURS_NOTIFICATIONS", -1));
        // The default of true means this only passes if the start wrote FIRST as false.
        assertFalse(prefs("Alarm").getBoolean("FIRST", true));

        // The property has the form "id;name;email" and its first field is the uid, so the default
        // gives "1001". The user record below must sit under that uid for the sign-in to find it.
        String uid = System.getProperty("facebook.account", "1001;Local Reporter;reporter@example.com").split(";")[0];
        // The saved record carries the setting "all", which the assertions below expect to replace
        // the stored "important".
        FirebaseDatabase.getInstance().getReference("users").child(uid)
                .setValue(new User(uid, "r@example.com", "Reporter", "file:pic", "all", 3, "t", "reporters"));
        LoginManager.getInstance().logInWithReadPermissions(start, Arrays.asList("public_profile", "email"));
        Phone.settle();
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.accept).performClick();
        // After the first accept, getLatestDialog returns the next dialog shown, and that one is
        // accepted too.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        Phone.settle();
        assertEquals("all", prefs("NOTIFICATIONS").getString("NOTIFICATIONS_SETTINGS", null));
        assertTrue(SettingsTest.topics().contains("usall"));
        assertTrue(SettingsTest.topics().contains("usimportant"));
    }

    // Rule: a first start whose country comes from the location subscribes that country's topic
    @Test
    public void firstStartByLocationSubscribesItsCountry() throws Exception {
        // An empty SIM country leaves the location as the only source of the country.
        Phone.simCountry("");
        Phone.grantLocation();
        FirebaseDatabase.getInstance().importJson(new String(Files.readAllBytes(new File("stubs/database.json").toPath()),
                StandardCharsets.UTF_8));
        Robolectric.buildActivity(StartActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7);
        fix.setLongitude(-74.0);
        // The location is sent only after setup(), so it reaches a listener the activity has
        // already registered.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        Phone.settle();
        assertTrue(SettingsTest.topics().contains("usimportant"));
        assertFalse(SettingsTest.topics().contains("important"));
    }

    // Posts a message through the app's messaging service and returns the notification it shows.
    private static Notification receive(String... keyValues) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments come in key/value pairs; an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            message.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // Runs one start command with flags 0 and start id 1, which is the path by which the
        // service handles the message.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return latest();
    }

    private static Notification latest() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Takes the most recently posted notification; if none was posted, get(-1) throws.
        Notification n = all.get(all.size() - 1);
        // Cancelling everything means the next call to latest() sees only notifications posted
        // after this one.
        nm.cancelAll();
        return n;
    }

    private static Intent opens(Notification n) {
        // A pending intent can hold several intents; the last one saved is the one taken here.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    // Job 13: each OPEN_DETAIL message notifies; its tap opens StartActivity, which forwards to its own report;
    // the reminder opens no report
    @Test
    public void openDetailMessageLeadsToTheReport() throws Exception {
        Notification first = receive("text", "Earlier report", "ID", "r41", "COUNTRY", "us", "click_action", "OPEN_DETAIL");
        SystemClock.sleep(1); // the notification id comes from the clock, which Robolectric holds still
        Notification n = receive("title", "News Now", "text", "New report near you", "ID", "r42",
                "COUNTRY", "us", "click_action", "OPEN_DETAIL");
        assertEquals("New report near you", n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = opens(n);
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("r42", tap.getStringExtra("ID"));
        assertEquals("us", tap.getStringExtra("COUNTRY"));
        // This is checked after the second message, so it shows the first notification still keeps
        // its own report and was not overwritten by the later one.
        assertEquals("r41", opens(first).getStringExtra("ID"));
        // The alarm service is started with no intent, and the reminder it posts must carry no
        // report ID.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        assertFalse(opens(latest()).hasExtra("ID"));

        // start(tap) loads the database again and launches StartActivity with the tapped intent.
        // The next started activity is where StartActivity forwards it.
        Intent detail = shadowOf(start(tap)).getNextStartedActivity();
        assertEquals(DetailReport.class.getName(), detail.getComponent().getClassName());
        assertEquals("r42", detail.getStringExtra("ID"));
        assertEquals("us", detail.getStringExtra("COUNTRY"));
    }

    // Job 13 branches: "update" opens the store page; a plain message opens the feed without a report
    @Test
    public void updateAndPlainMessages() throws Exception {
        // Only the "update" key is given; nothing else about the message is set.
        Notification update = receive("update", "yes");
        Intent tap = opens(update);
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=com.galriren.newsnow", tap.getDataString());
        // StartActivity is expected to pass the store URL on as an ACTION_VIEW intent with the
        // same data.
        Intent store = shadowOf(start(tap)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(tap.getDataString(), store.getDataString());

        Notification plain = receive("title", "News Now", "text", "Hello");
        assertEquals("Hello", plain.extras.getString(Notification.EXTRA_TEXT));
        tap = opens(plain);
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(tap.hasExtra("ID"));
        assertFalse(tap.hasExtra("notification"));
    }

    // Rule + job 13: after boot the reminder is rescheduled only when set; the alarm posts the reminder
    @Test
    public void bootReschedulesReminderWhichPostsItsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        new ServiceAutoLauncher().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With no reminder interval stored, the boot receiver is expected to schedule nothing.
        assertTrue(SettingsTest.alarms().isEmpty());

        // commit() writes synchronously, so the receiver below reads the 3 that was just stored.
        prefs("HOURS_NOTIFICATIONS").edit().putInt("HOURS_NOTIFICATIONS", 3).commit();
        new ServiceAutoLauncher().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = SettingsTest.alarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.get(0).type);
        // 3 hours is 3 × 3,600,000 ms = 10,800,000 ms between repeats.
        assertEquals(3 * 3600000L, alarms.get(0).interval);
        // The alarm's pending intent must target AlarmService; that same intent is then used to
        // run the service.
        Intent fire = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), fire.getComponent().getClassName());

        Robolectric.buildService(AlarmService.class, fire).create().startCommand(0, 1);
        Notification n = latest();
        assertEquals(app.getString(R.string.reminder), n.extras.getString(Notification.EXTRA_TEXT));
        // Unlike a report message, the reminder's tap only opens StartActivity.
        assertEquals(StartActivity.class.getName(), opens(n).getComponent().getClassName());
    }
}
