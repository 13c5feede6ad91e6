/*
 * Drives the report detail screen and the author's report list under Robolectric against a
 * database reloaded before each test with one report, r1 under country us. Each test opens a
 * screen with an intent carrying the report ID and country and settles pending work. It then
 * checks the rendered views, the stored counters read back with Phone.read, toasts and started
 * intents. Whether a vote is refused or written depends on whether the USER_ID preference holds an
 * ID.
 */
package com.galriren.newsnow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportDetailTest {

    /**
     * Stored as the report's time. The expected label formats this same value as HH:mm in the
     * runner's default zone rather than comparing with a fixed string.
     */
    private static final long TIME = 1797088800000L;

    @Before
    public void data() {
        // Every count assertion below starts from these values: support 2, unsupport 1 and
        // views_detail 4. With no users node present, a refused vote can be detected by users
        // still being absent.
        FirebaseDatabase.getInstance().importJson("{\"showed\":true,\"reports\":{\"us\":{\"r1\":{\"id\":\"r1\","
                + "\"text\":\"Road works close Main Street.\",\"author\":\"Dana Hill\",\"author_id\":\"u1\","
                + "\"hashtag\":\"roads\",\"time\":" + TIME + ",\"status\":\"Approved\",\"lat\":40.7,\"longt\":-74.0,"
                + "\"support\":2,\"unsupport\":1,\"views_detail\":4,\"views_feed\":9,\"profile_picture\":\"\","
                + "\"token\":\"t1\"}}}}");
    }

    /**
     * Returns the controller rather than the activity so a caller can destroy the screen later.
     */
    private static ActivityController<DetailReport> screen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailReport.class)
                .putExtra("ID", "r1").putExtra("COUNTRY", "us");
        ActivityController<DetailReport> screen = Robolectric.buildActivity(DetailReport.class, intent).setup();
        Phone.settle();
        return screen;
    }

    private DetailReport open() {
        return screen().get();
    }


    /**
     * Unboxing into a long throws if the field is missing, so an absent counter fails the test
     * instead of reading as zero.
     */
    private static long count(String field) {
        return Phone.read("reports/us/r1/" + field).getValue(Long.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Job 6: the report shows, its view is counted once per device, signed-out votes are refused,
    // and the author's name opens their other reports.
    @Test
    public void opensReportCountsViewOnceAndLinksAuthor() {
        // The first open raises views_detail from the seeded 4 to 5.
        DetailReport activity = open();
        View root = activity.getWindow().getDecorView();
        assertEquals("Road works close Main Street.", text(root, R.id.text));
        assertEquals("Dana Hill", text(root, R.id.name));
        assertEquals("roads", text(root, R.id.hashtags));
        assertEquals(new SimpleDateFormat("HH:mm").format(TIME), text(root, R.id.time));
        // 2 supports out of 3 votes is expected as 66, both as the label's prefix and as the bar's
        // progress.
        assertTrue(text(root, R.id.percentage).startsWith("66%"));
        assertEquals(66, ((ProgressBar) activity.findViewById(R.id.supported_progress)).getProgress());
        assertEquals(5, count("views_detail"));

        // No USER_ID is stored, so each press must only toast a login request. The counters stay
        // at 2 and 1 and no users entry is written.
        activity.findViewById(R.id.support).performClick();
        // Runs the main-thread work posted by the click, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.please_login_to_support), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.unsupport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.please_login_to_unsupport_the_report), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("support"));
        assertEquals(1, count("unsupport"));
        assertFalse(Phone.read("users").exists());

        // The author name starts the author's report list, passing author_id as id and the country
        // as iso.
        activity.findViewById(R.id.name).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeeYourReports1.class.getName(), started.getComponent().getClassName());
        assertEquals("u1", started.getStringExtra("id"));
        assertEquals("us", started.getStringExtra("iso"));

        // A second open on the same device must not count again, so views_detail stays at 5.
        open();
        assertEquals(5, count("views_detail"));

        // A closed screen no longer follows the report.
        ActivityController<DetailReport> closed = screen();
        closed.destroy();
        FirebaseDatabase.getInstance().getReference("reports/us/r1/support").setValue(8);
        Phone.settle();
        assertTrue(text(closed.get().getWindow().getDecorView(), R.id.percentage).startsWith("66%"));

        // A deleted report, as a dismissed report's notification opens it, shows nothing.
        Robolectric.buildActivity(DetailReport.class, new Intent(RuntimeEnvironment.getApplication(), DetailReport.class)
                .putExtra("ID", "gone").putExtra("COUNTRY", "us")).setup();
        // The missing node must still be absent after the screen opened it.
        Phone.settle();
        assertFalse(Phone.read("reports/us/gone").exists());
    }

    // Rule: a signed-in vote restores the stored choice, switches sides moving both counts, and a
    // second press on the chosen side takes the vote back.
    @Test
    public void votesSwitchAndWithdraw() {
        // commit writes synchronously, so the screen sees u9 as the signed-in user when it is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_ID", Context.MODE_PRIVATE).edit()
                .putString("ID", "u9").commit();
        // U under users/u9/supports/r1 is the earlier unsupport vote, which the screen must show
        // as the selected button.
        FirebaseDatabase.getInstance().getReference("users/u9/supports/r1").setValue("U");
        Phone.settle();
        DetailReport activity = open();
        assertTrue(activity.findViewById(R.id.unsupport).isSelected());

        // Switching from U to S moves one vote: support goes from 2 to 3, unsupport from 1 to 0,
        // the stored choice becomes S, and 3 of 3 shows 100%.
        activity.findViewById(R.id.support).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count("support"));
        assertEquals(0, count("unsupport"));
        assertEquals("S", Phone.read("users/u9/supports/r1").getValue(String.class));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.percentage).startsWith("100%"));

        // Switching back restores the seeded 2 and 1 and stores U again.
        activity.findViewById(R.id.unsupport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count("support"));
        assertEquals(1, count("unsupport"));
        assertEquals("U", Phone.read("users/u9/supports/r1").getValue(String.class));

        // A second press on the chosen side withdraws the vote: unsupport drops to 0 and the
        // supports entry is removed.
        activity.findViewById(R.id.unsupport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count("support"));
        assertEquals(0, count("unsupport"));
        assertFalse(Phone.read("users/u9/supports/r1").exists());

        // The same withdrawal on the support side goes from 3 back to 2 and leaves neither button
        // selected.
        activity.findViewById(R.id.support).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count("support"));
        activity.findViewById(R.id.support).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count("support"));
        assertEquals(0, count("unsupport"));
        assertFalse(Phone.read("users/u9/supports/r1").exists());
        assertFalse(activity.findViewById(R.id.support).isSelected() || activity.findViewById(R.id.unsupport).isSelected());

        // Two taps before the report snapshot refreshes each count on the current value.
        activity.findViewById(R.id.support).performClick();
        // Traced from 2 and 0 with no vote: the support tap makes 3 and 0, then the switch makes 2
        // and 1. Both taps happen before any settle.
        activity.findViewById(R.id.unsupport).performClick();
        Phone.settle();
        assertEquals(2, count("support"));
        assertEquals(1, count("unsupport"));
    }

    // Rule: the author's reports show a wide profile picture cropped to its centre square.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void authorReportsCropAvatarToTheCentre() throws Exception {
        // A 300 by 100 picture in three 100-pixel bands: red, green, blue. Cropping to the centre
        // 100 by 100 square keeps only green, so pixel (50,50) of the shown image must be green.
        // NATIVE graphics mode makes drawn pixels readable.
        Bitmap picture = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        int[] bands = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Paint paint = new Paint();
            paint.setColor(bands[i]);
            canvas.drawRect(i * 100, 0, i * 100 + 100, 100, paint);
        }
        // Written as a PNG in the cache folder, then stored in r1 as a file: URI.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        FirebaseDatabase.getInstance().getReference("reports/us/r1/profile_picture").setValue(Uri.fromFile(file).toString());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeYourReports1.class)
                .putExtra("id", "u1").putExtra("iso", "us");
        // Opened directly with the same id and iso extras that the detail screen's author tap
        // sends.
        SeeYourReports1 reports = Robolectric.buildActivity(SeeYourReports1.class, intent).setup().get();
        Phone.settle();
        ListView rows = reports.findViewById(R.id.listview);
        // Row 0 is r1, the only report seeded for author u1.
        ImageView profile = rows.getChildAt(0).findViewById(R.id.profile);
        assertEquals(Color.GREEN, ((BitmapDrawable) profile.getDrawable()).getBitmap().getPixel(50, 50));
    }
}
