/*
 * Robolectric tests for the moderation screen. Each test imports a fixed database of countries,
 * one user and reports, then opens ApproveNews for the us country. It drives the list rows,
 * dialogs and buttons and reads the written values back through Phone.read. Rows are built fresh
 * from the list adapter, and Phone.settle is called after each action before results are checked.
 */
package com.galriren.newsnow;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FcmSendStandIn;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApproveNewsTest {

    private Application app;
    private ApproveNews activity;
    private ListView list;

    /**
     * Builds one report as an "id":{...} JSON member for splicing into the import string. The
     * author id also gives the author name and token, so report("d1", "u2", ...) has the author
     * "Name u2".
     */
    private static String report(String id, String author, String status, long time) {
        return "\"" + id + "\":{\"id\":\"" + id + "\",\"text\":\"text " + id + "\",\"author\":\"Name " + author
                + "\",\"author_id\":\"" + author + "\",\"hashtag\":\" \",\"time\":" + time + ",\"status\":\"" + status
                + "\",\"lat\":1.0,\"longt\":2.0,\"support\":0,\"unsupport\":0,\"views_detail\":0,\"views_feed\":0,"
                + "\"profile_picture\":\"\",\"token\":\"token-" + author + "\"}";
    }

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        // Only d1, d2 and d3 are Drafts of the opened country: a1 is Approved and g1 belongs to
        // gb, so the Draft list starts with three rows. u2 starts at four reports so that counting
        // can be checked.
        FirebaseDatabase.getInstance().importJson("{\"showed\":true,\"countries\":{"
                + "\"gb\":{\"country_name\":\"United Kingdom\",\"iso_name\":\"gb\"},"
                + "\"us\":{\"country_name\":\"United States\",\"iso_name\":\"us\"}},"
                + "\"users\":{\"u2\":{\"news_so_far\":4}},"
                + "\"reports\":{\"us\":{" + report("d1", "u2", "Draft", 1000) + "," + report("d2", "u2", "Draft", 2000) + ","
                + report("d3", "u3", "Draft", 3000) + "," + report("a1", "u1", "Approved", 4000) + "},"
                + "\"gb\":{" + report("g1", "u4", "Draft", 5000) + "}}}");
        activity = Robolectric.buildActivity(ApproveNews.class, new Intent(app, ApproveNews.class)
                .putExtra("COUNTRY_NAME", "United States").putExtra("COUNTRY_ISO", "us")).setup().get();
        Phone.settle();
        list = activity.findViewById(R.id.listview);
    }

    private View row(int position) {
        // A null convert view makes the adapter build a new row for the current data, with its
        // click listeners attached.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    /**
     * Clicks a button of the dialog shown last, which is the confirmation that the preceding click
     * opened.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Phone.settle();
    }

    // Job 9: the Draft reports of the country, newest first; approving one as important or not
    // sets it Approved with a new time, counts it for the author and notifies the matching topic.
    @Test
    public void approveSetsApprovedCountsAndNotifiesTopic() {
        // Newest first: d3 (time 3000) is row 0 and d1 (time 1000) is row 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("text d3", text(row(0)));
        assertEquals("text d1", text(row(2)));

        // The device follows only the important topic, so the message for an important approval
        // reaches it as a started service.
        FirebaseMessaging.getInstance().subscribeToTopic("usimportant");
        row(2).findViewById(R.id.approve).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Approved", Phone.read("reports/us/d1/status").getValue(String.class));
        assertTrue(Phone.read("reports/us/d1/time").getValue(Long.class) > 1000);
        // Four before, plus this approval.
        assertEquals(5, (int) Phone.read("users/u2/news_so_far").getValue(Integer.class));
        assertEquals(2, list.getAdapter().getCount());
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("d1", sent.getStringExtra("ID"));
        assertEquals("us", sent.getStringExtra("COUNTRY"));
        assertEquals("OPEN_DETAIL", sent.getStringExtra("click_action"));
        // Exactly one message arrives for one approval.
        assertNull(shadowOf(app).getNextStartedService());

        // Switching to the all topic checks that a not-important approval is sent there instead.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("usimportant");
        FirebaseMessaging.getInstance().subscribeToTopic("usall");
        row(1).findViewById(R.id.approve).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Approved", Phone.read("reports/us/d2/status").getValue(String.class));
        assertEquals(6, (int) Phone.read("users/u2/news_so_far").getValue(Integer.class));
        assertEquals("d2", shadowOf(app).getNextStartedService().getStringExtra("ID"));
        // d3 was never approved, so it stays a Draft.
        assertEquals("Draft", Phone.read("reports/us/d3/status").getValue(String.class));
    }

    // Job 9: delete removes a Draft; in the Approved list, disapprove sets it back to Draft and the
    // revert button moves its author to the non-preapproved list; the "showed" toggle and the admin
    // topic subscription.
    @Test
    public void deleteDisapproveBanShowedAndSubscribe() throws Exception {
        row(0).findViewById(R.id.delete).performClick();
        Phone.settle();
        // Deleting removes the whole report node, not just its status.
        assertFalse(Phone.read("reports/us/d3").exists());
        assertEquals(2, list.getAdapter().getCount());
        // Two rows deleted before the first removal completes: each row leaves the list.
        View first = row(0);
        View second = row(1);
        first.findViewById(R.id.delete).performClick();
        second.findViewById(R.id.delete).performClick();
        Phone.settle();
        assertFalse(Phone.read("reports/us/d2").exists() || Phone.read("reports/us/d1").exists());
        assertEquals(0, list.getAdapter().getCount());

        ((Spinner) activity.findViewById(R.id.function)).setSelection(1);
        Phone.settle();
        assertEquals(1, list.getAdapter().getCount());
        View approved = row(0);
        assertEquals("text a1", text(approved));
        // In the Approved list this button, once confirmed, writes the author under banned.
        approved.findViewById(R.id.approve).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("banned", Phone.read("banned/u1").getValue(String.class));
        // The same row view is used again after the ban, so its buttons stay bound to a1.
        approved.findViewById(R.id.dismiss).performClick();
        Phone.settle();
        assertEquals("Draft", Phone.read("reports/us/a1/status").getValue(String.class));

        ToggleButton showing = activity.findViewById(R.id.showing);
        // Checked because the database starts with showed set to true.
        assertTrue(showing.isChecked());
        showing.performClick();
        Phone.settle();
        assertFalse(Phone.read("showed").getValue(Boolean.class));

        JSONObject toAdmins = new JSONObject().put("to", "/topics/adminus").put("data", new JSONObject().put("text", "new"));
        // Before the subscribe button is pressed, sending to the us admin topic replies with
        // failure. After it, the reply has message_id, which shows that the button subscribes this
        // device.
        assertTrue(FcmSendStandIn.send(app, toAdmins).has("failure"));
        Button subscribe = activity.findViewById(R.id.subscribe);
        subscribe.performClick();
        Phone.settle();
        // The label flips to offer the opposite action.
        assertEquals("Unsubscribe", subscribe.getText().toString());
        assertTrue(FcmSendStandIn.send(app, toAdmins).has("message_id"));
    }
}
