/*
 * Walks a signed-in user through My reports and the EditPublished editor. It checks what a saved
 * edit writes, that deleted media stays out and that a trip to location settings is not repeated.
 * Sign-in uses FirebaseAuth plus the USER_ID preferences (ID, NAME, PROFILE_PICTURE), both set
 * before any screen opens. openEditor sets up the same user and opens the editor on report m2 with
 * the report's fields passed as string extras.
 */
package com.galriren.newsnow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReportsTest {

    // Job 10: signed-in settings open the user's own reports, newest first; edit opens the editor
    // with the report, which saves the changed text (back to Draft for a new reporter).
    @Test
    public void settingsOpenMyReportsAndEditSaves() {
        Application app = RuntimeEnvironment.getApplication();
        // The credential string packs id, name and email separated by ';'; its id u9 matches the
        // preference ID and the author_id of m1 and m2.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("u9;Test User;t@example.com"));
        app.getSharedPreferences("USER_ID", Context.MODE_PRIVATE).edit().putString("ID", "u9").putString("NAME", "Test User")
                .putString("PROFILE_PICTURE", "").apply();
        // Shared tail of every report: status Approved, plus counters and a position that the edit
        // must leave unchanged.
        String common = ",\"hashtag\":\"storm\",\"lat\":40.7,\"longt\":-74.0,\"support\":2,\"unsupport\":1,\"views_detail\":3,"
                + "\"views_feed\":9,\"profile_picture\":\"\",\"token\":\"t\",\"status\":\"Approved\"";
        // users/u9 has news_so_far 2, the case the test expects to send an edit back to Draft; o1
        // belongs to another user.
        FirebaseDatabase.getInstance().importJson("{\"showed\":true,\"users\":{\"u9\":{\"news_so_far\":2}},\"hashtags\":{\"us\":{"
                + "\"h1\":{\"TAG\":\"storm\",\"TIME\":" + System.currentTimeMillis() + ",\"NUMBER\":2}}},\"reports\":{\"us\":{"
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

        // The controller is kept so the list can be paused and resumed at the end.
        ActivityController<SeeYourReports> controller = Robolectric.buildActivity(SeeYourReports.class, mine).setup();
        SeeYourReports reports = controller.get();
        Phone.settle();
        ListView list = reports.findViewById(R.id.listview);
        // Only m1 and m2 are by u9; o1 is left out.
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 is m2, time 2000 against m1's 1000.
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

        // The text changes and status drops to Draft. support 2, views_feed 9 and lat 40.7 stay as
        // stored, and m1 is untouched.
        assertEquals("Newer news, corrected", Phone.read("reports/us/m2/text").getValue(String.class));
        assertEquals("Draft", Phone.read("reports/us/m2/status").getValue(String.class));
        assertEquals(2, (long) Phone.read("reports/us/m2/support").getValue(Long.class));
        assertEquals(9, (long) Phone.read("reports/us/m2/views_feed").getValue(Long.class));
        assertEquals(40.7, Phone.read("reports/us/m2/lat").getValue(Double.class), 1e-9);
        assertEquals("Old news", Phone.read("reports/us/m1/text").getValue(String.class));
        // the hashtag was kept, so its count stays
        assertEquals(2, (long) Phone.read("hashtags/us/h1/NUMBER").getValue(Long.class));
        assertEquals(app.getString(R.string.toast_submitted), ShadowToast.getTextOfLatestToast());
        // Publishing ends the editor.
        assertTrue(editor.isFinishing());

        // Back on the list after the user's reports are gone, the old rows don't stay.
        FirebaseDatabase.getInstance().getReference("reports/us/m1").removeValue();
        FirebaseDatabase.getInstance().getReference("reports/us/m2").removeValue();
        // Pausing and resuming makes the list load again; with both reports removed, the adapter
        // must empty rather than keep the earlier rows.
        controller.pause().resume();
        Phone.settle();
        assertEquals(0, list.getAdapter().getCount());
    }

    // Media deleted while (or after) it uploads stays out of the saved report; gallery images picked
    // after a deleted one go in, also one with no local file (a cloud-backed item).
    @Test
    public void deletedMediaStaysOutAndLaterImagesGoIn() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // no file, no picture, as on a phone
        EditPublished editor = openEditor().get();
        // A real 8x8 JPEG on disk, so a path that points at it decodes to a picture.
        File jpeg = new File(editor.getFilesDir(), "pic.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, out);
        out.close();

        // Video capture result; its item is deleted before settle, so possibly while its upload is
        // still running.
        editor.onActivityResult(EditPublished.REQUEST_VIDEO_CAPTURE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        deleteLastItem(editor, 3); // video item: video, progress, play, delete
        Phone.settle();

        // First gallery pick, deleted at once like the video.
        pickFromGallery(editor, "content://gallery/images/1", jpeg.getPath());
        deleteLastItem(editor, 2); // gallery item: progress, picture, delete
        Phone.settle();
        // Second gallery pick, kept.
        pickFromGallery(editor, "content://gallery/images/2", jpeg.getPath());
        Phone.settle();
        // Cloud item: readable only as a stream through the content resolver, with a null path in
        // the cursor.
        Uri cloud = Uri.parse("content://gallery/images/3");
        shadowOf(editor.getContentResolver()).registerInputStream(cloud, new FileInputStream(jpeg));
        pickFromGallery(editor, cloud.toString(), null);
        Phone.settle();

        // The camera result reads its file from mCurrentPhotoPath, so the path is set before the
        // result arrives; idling 500 ms releases the delayed display.
        editor.mCurrentPhotoPath = jpeg.getPath();
        editor.onActivityResult(1654, Activity.RESULT_OK, null); // camera photo, shown after 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Phone.settle();
        // Three pictures remain listed: the second gallery pick, the cloud item and the camera
        // photo; the deleted first pick is not among them.
        assertEquals(3, editor.images.size());
        // Deleting the camera photo leaves two to save.
        deleteLastItem(editor, 1); // camera item: picture, delete, progress

        editor.findViewById(R.id.publish).performClick();
        Phone.settle();
        // Counts the children of the saved images node: 2 expected, and no videos node at all,
        // since the only video was deleted.
        int saved = 0;
        for (DataSnapshot image : Phone.read("reports/us/m2/images").getChildren())
            saved++;
        assertEquals(2, saved);
        assertFalse(Phone.read("reports/us/m2/videos").exists());
    }

    // Back from the location settings with location still off, the editor does not send the user
    // there again.
    @Test
    public void locationLeftOffDoesNotReopenSettings() {
        ActivityController<EditPublished> controller = openEditor();
        EditPublished editor = controller.get();
        Phone.grantLocation();
        // Permission granted but location off, so the location button sends the user to settings.
        shadowOf((LocationManager) editor.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        editor.findViewById(R.id.location).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());
        // Leaves for settings and comes back with location still off; no second settings intent
        // may follow.
        controller.pause().stop().restart().start().resume();
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    // The editor on report m2 as My reports opens it.
    private static ActivityController<EditPublished> openEditor() {
        // Same sign-in as the first test. Only users/u9 is imported, so m2 exists only in the
        // intent extras until it is saved.
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("u9;Test User;t@example.com"));
        app.getSharedPreferences("USER_ID", Context.MODE_PRIVATE).edit().putString("ID", "u9").putString("NAME", "Test User")
                .putString("PROFILE_PICTURE", "").apply();
        FirebaseDatabase.getInstance().importJson("{\"users\":{\"u9\":{\"news_so_far\":2}}}");
        // Runs pending main-looper tasks before the editor is built.
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = new Intent(app, EditPublished.class).putExtra("ISO", "us").putExtra("ID", "m2").putExtra("TEXT", "News")
                .putExtra("HASHTAG", "storm").putExtra("LAT", "40.7").putExtra("LONGT", "-74.0").putExtra("SUPPORTED", "2")
                .putExtra("UNSUPPORTED", "1").putExtra("VIEWS_FEED", "9").putExtra("VIEWS_DETAIL", "3");
        // Returns the controller rather than the activity, so a test can drive its lifecycle.
        ActivityController<EditPublished> controller = Robolectric.buildActivity(EditPublished.class, edit).setup();
        Phone.settle();
        return controller;
    }

    // The gallery's answer: a picked item whose file path (null for a cloud-backed item) the media store gives.
    private static void pickFromGallery(EditPublished editor, String item, String path) {
        // A one-row cursor with the media store's _data column, registered for the item's URI, so
        // a path lookup on that URI finds path.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList("_data"));
        cursor.setResults(new Object[][]{{path}});
        shadowOf(editor.getContentResolver()).setCursor(Uri.parse(item), cursor);
        // 1456 is the request code under which this gallery result is handed to the editor.
        editor.onActivityResult(1456, Activity.RESULT_OK, new Intent().setData(Uri.parse(item)));
    }

    // Presses the delete button (the child at index) of the last shown image or video.
    private static void deleteLastItem(EditPublished editor, int index) {
        // Takes the container's last child as the most recently shown item; index picks its delete
        // button, whose position differs by kind.
        ViewGroup items = editor.container_for_images_videos;
        ((ViewGroup) items.getChildAt(items.getChildCount() - 1)).getChildAt(index).performClick();
    }
}
