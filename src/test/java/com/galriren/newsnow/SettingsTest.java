/*
 * Exercises the Settings2 screen for country us: visibility, notifications, terms, contact and
 * share. The click helper presses a view on the screen or in a dialog and returns the latest
 * dialog. Results are read from shared preferences, from a topics string set saved in the
 * firebase_standin preferences, from the alarms Robolectric recorded and from the intents the
 * screen starts. The second test expects 24 hours and all as the starting choices when nothing is
 * saved.
 */
package com.galriren.newsnow;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.RadioButton;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * A topic name is the country followed by the choice, as in usall or usimportant. Returns an
     * empty set when nothing is saved.
     */
    static Set<String> topics() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("firebase_standin", Context.MODE_PRIVATE)
                .getStringSet("topics", new HashSet<String>());
    }

    /**
     * Used to check that the reminder alarm is set with the chosen interval or cancelled.
     */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static Settings2 settings() {
        // The ISO extra supplies the us prefix of the topic names.
        return Robolectric.buildActivity(Settings2.class, new Intent().putExtra("ISO", "us")).setup().get();
    }

    // Clicks a button of the screen or of a dialog and returns the dialog showing then.
    private static Dialog click(Object from, int id) {
        (from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((Settings2) from).findViewById(id)).performClick();
        // Returns whatever dialog is latest, which is an earlier one if this click opened none.
        return ShadowDialog.getLatestDialog();
    }

    // Job 12: visibility saved, notification choice sets prefs, topics and the reminder alarm; terms; contact mail; share
    @Test
    public void settingsSaveChoicesAndOpenTermsAndContact() {
        // usall is subscribed in advance so that choosing important must remove it.
        FirebaseMessaging.getInstance().subscribeToTopic("usall");
        Settings2 s = settings();

        Dialog d = click(s, R.id.visibility);
        click(d, R.id.only_reports);
        click(d, R.id.submit);
        assertFalse(d.isShowing());
        // The only_reports choice is stored as Reports.
        assertEquals("Reports", prefs("OPTIONS_SET").getString("OPTIONS_SET", null));

        d = click(s, R.id.notifications_settings);
        click(d, R.id.hours3);
        click(d, R.id.important);
        click(d, R.id.submit);
        assertFalse(d.isShowing());
        assertEquals(3, prefs("HOURS_NOTIFICATIONS").getInt("HOURS_NOTIFICATIONS", -1));
        assertEquals("important", prefs("NOTIFICATIONS").getString("NOTIFICATIONS_SETTINGS", null));
        assertTrue(topics().contains("usimportant"));
        assertFalse(topics().contains("usall"));
        assertEquals(s.getString(R.string.settings_updated), ShadowToast.getTextOfLatestToast());
        // 3 hours yields one repeating ELAPSED_REALTIME_WAKEUP alarm every 10,800,000 ms, due 3
        // hours from now and aimed at AlarmService.
        assertEquals(1, alarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(3 * 3600000L, alarm.interval);
        assertEquals(SystemClock.elapsedRealtime() + 3 * 3600000L, alarm.triggerAtTime);
        assertEquals(AlarmService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        d = click(s, R.id.terms_of_usage);
        assertTrue(d.isShowing());
        // Opened from settings, the terms dialog's accept button reads close and dismisses the
        // dialog.
        assertEquals(s.getString(R.string.close), ((Button) d.findViewById(R.id.accept)).getText().toString());
        click(d, R.id.accept);
        assertFalse(d.isShowing());

        click(s, R.id.contact);
        Intent mail = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Contact opens a SENDTO intent with a mailto address.
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@portal.example", mail.getData().getSchemeSpecificPart());

        click(s, R.id.share);
        Intent share = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the app's store page address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.galriren.newsnow"));
    }

    // Rule: the dialog opens with what is saved; "all" keeps both topics, "off" drops both and cancels the alarm
    @Test
    public void notificationDialogReopensAsSavedAndOffClearsEverything() {
        Settings2 s = settings();
        Dialog d = click(s, R.id.notifications_settings);
        // With nothing saved, the dialog opens checked at 24 hours and all.
        assertTrue(((RadioButton) d.findViewById(R.id.hours24)).isChecked());
        assertTrue(((RadioButton) d.findViewById(R.id.all)).isChecked());
        click(d, R.id.hours6);
        click(d, R.id.submit);
        // The all choice keeps both topics, and 6 hours gives an interval of 21,600,000 ms.
        assertTrue(topics().contains("usall"));
        assertTrue(topics().contains("usimportant"));
        assertEquals(6 * 3600000L, alarms().get(0).interval);

        d = click(s, R.id.notifications_settings);
        // Reopening shows the saved 6 hours and all.
        assertTrue(((RadioButton) d.findViewById(R.id.hours6)).isChecked());
        assertTrue(((RadioButton) d.findViewById(R.id.all)).isChecked());
        // Choosing off1 and off saves 0 hours and off, drops both topics and leaves no alarm.
        click(d, R.id.off1);
        click(d, R.id.off);
        click(d, R.id.submit);
        assertFalse(topics().contains("usall"));
        assertFalse(topics().contains("usimportant"));
        assertEquals(0, prefs("HOURS_NOTIFICATIONS").getInt("HOURS_NOTIFICATIONS", -1));
        assertEquals("off", prefs("NOTIFICATIONS").getString("NOTIFICATIONS_SETTINGS", null));
        assertTrue(alarms().isEmpty());

        d = click(s, R.id.notifications_settings);
        // Reopened after saving, both off buttons are checked.
        assertTrue(((RadioButton) d.findViewById(R.id.off1)).isChecked());
        assertTrue(((RadioButton) d.findViewById(R.id.off)).isChecked());
    }
}
