package com.galriren.newsnow;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReportsTest {

    // Job 10: signed-in settings open the user's own reports, newest first; edit opens the editor
    // with the report, which saves the changed text (back to Draft for a new reporter).
    @Test
    public void settingsOpenMyReportsAndEditSaves() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("u9;Test User;t@example.com"));
        app.getSharedPreferences("USER_ID", Context.MODE_PRIVATE).edit().putString("ID", "u9").putString("NAME", "Test User")
                .putString("PROFILE_PICTURE", "").apply();
        String common = ",\"hashtag\":\"storm\",\"lat\":40.7,\"longt\":-74.0,\"support\":2,\"unsupport\":1,\"views_detail\":3,"
                + "\"views_feed\":9,\"profile_picture\":\"\",\"token\":\"t\",\"status\":\"Approved\"";
        FirebaseDatabase.getInstance().importJson("{\"showed\":true,\"users\":{\"u9\":{\"news_so_far\":2}},\"reports\":{\"us\":{"
                + "\"m1\":{\"id\":\"m1\",\"text\":\"Old news\",\"author\":\"Test User\",\"author_id\":\"u9\",\"time\":1000" + common + "},"
                + "\"m2\":{\"id\":\"m2\",\"text\":\"Newer news\",\"author\":\"Test User\",\"author_id\":\"u9\",\"time\":2000" + common + "},"
                + "\"o1\":{\"id\":\"o1\",\"text\":\"Not mine\",\"author\":\"Sam Lee\",\"author_id\":\"u2\",\"time\":3000" + common + "}}}}");

        Settings1 settings = Robolectric.buildActivity(Settings1.class,
                new Intent(app, Settings1.class).putExtra("ISO", "us")).setup().get();
        View seeYourOwn = settings.findViewById(R.id.see_your_own);
        assertEquals(View.VISIBLE, seeYourOwn.getVisibility());
        seeYourOwn.performClick();
        Intent mine = shadowOf(settings).getNextStartedActivity();
        assertEquals(SeeYourReports.class.getName(), mine.getComponent().getClassName());
        assertEquals("us", mine.getStringExtra("ISO"));

        ActivityController<SeeYourReports> controller = Robolectric.buildActivity(SeeYourReports.class, mine).setup();
        SeeYourReports reports = controller.get();
        Phone.settle();
        ListView list = reports.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Newer news", ((TextView) row.findViewById(R.id.text)).getText().toString());
        row.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(reports).getNextStartedActivity();
        assertEquals(EditPublished.class.getName(), edit.getComponent().getClassName());
        assertEquals("m2", edit.getStringExtra("ID"));
        assertEquals("us", edit.getStringExtra("ISO"));

        EditPublished editor = Robolectric.buildActivity(EditPublished.class, edit).setup().get();
        Phone.settle();
        EditText text = editor.findViewById(R.id.text);
        assertEquals("Newer news", text.getText().toString());
        text.setText("Newer news, corrected");
        editor.findViewById(R.id.publish).performClick();
        Phone.settle();

        assertEquals("Newer news, corrected", Phone.read("reports/us/m2/text").getValue(String.class));
        assertEquals("Draft", Phone.read("reports/us/m2/status").getValue(String.class));
        assertEquals(2, (long) Phone.read("reports/us/m2/support").getValue(Long.class));
        assertEquals(9, (long) Phone.read("reports/us/m2/views_feed").getValue(Long.class));
        assertEquals(40.7, Phone.read("reports/us/m2/lat").getValue(Double.class), 1e-9);
        assertEquals("Old news", Phone.read("reports/us/m1/text").getValue(String.class));
        assertEquals(app.getString(R.string.toast_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        // Back on the list after the user's reports are gone, the old rows don't stay.
        FirebaseDatabase.getInstance().getReference("reports/us/m1").removeValue();
        FirebaseDatabase.getInstance().getReference("reports/us/m2").removeValue();
        controller.pause().resume();
        Phone.settle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
