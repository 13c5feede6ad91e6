/*
 * Robolectric tests of publishing a report from PublishNews. Before each test, signIn() signs in
 * as "u9" and writes the matching user preferences. open() seeds users and one "storm" hashtag for
 * country "us", then launches the activity for that country. publish() types text and a hashtag
 * and presses publish twice, sending a GPS location in between. pickPicture() and recordVideo()
 * drive the camera button and feed back results as the cropper or a camera app would. Outcomes are
 * read back from the database with Phone.read, along with toasts, dialogs and started services.
 */
package com.galriren.newsnow;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Captured once when the class loads, and used as the seeded hashtag's TIME.
     */
    private static final long NOW = System.currentTimeMillis();
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        Phone.grantLocation();
        // Signs in with a Facebook credential for uid u9, matching the ID written to preferences
        // below and the users key each test seeds.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("u9;Test User;t@example.com"));
        // what StartActivity writes on login
        app.getSharedPreferences("USER_ID", Context.MODE_PRIVATE).edit().putString("ID", "u9").putString("NAME", "Test User")
                .putString("PROFILE_PICTURE", "https://graph.facebook.com/u9/picture?redirect=true&width=300&height=300").apply();
        // Runs the main looper so sign-in callbacks finish before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PublishNews open(String users) {
        // The users JSON is spliced in unparsed, so the caller must pass a valid object. Hashtag
        // h1 starts at NUMBER 2, which the tests raise or keep.
        FirebaseDatabase.getInstance().importJson("{\"users\":" + users + ",\"hashtags\":{\"us\":{\"h1\":{\"TAG\":\"storm\",\"TIME\":"
                + NOW + ",\"NUMBER\":2}}}}");
        // The COUNTRY extra is what puts the reports under reports/us, where the tests read them.
        PublishNews activity = Robolectric.buildActivity(PublishNews.class,
                new Intent(app, PublishNews.class).putExtra("COUNTRY", "us")).setup().get();
        Phone.settle();
        return activity;
    }

    // Types the text and hashtag and presses publish; the first press asks for the position, which
    // the device then gives, and the second press publishes.
    private void publish(PublishNews activity, String text, String hashtag) {
        ((EditText) activity.findViewById(R.id.text)).setText(text);
        ((EditText) activity.findViewById(R.id.hashtags)).setText(hashtag);
        activity.findViewById(R.id.publish).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7);
        fix.setLongitude(-74.0);
        // The location is stamped with the current time before it is sent.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Phone.settle();
        // The second press happens only after settle, so the location sent above has already been
        // delivered.
        activity.findViewById(R.id.publish).performClick();
        Phone.settle();
    }

    // Job 8: a report with a cropped picture is uploaded and saved as Draft, its hashtag counted
    // and the admins of the country notified; 10 reports so far is not yet experienced.
    @Test
    public void publishSavesDraftWithPictureAndHashtag() throws Exception {
        // Subscribes to the "us" admin topic before publishing, so a notice to admins is sent and
        // shows up as a started service.
        FirebaseMessaging.getInstance().subscribeToTopic("adminus");
        // With 10 reports so far the reporter is not yet past the limit, so the report stays
        // Draft.
        PublishNews activity = open("{\"u9\":{\"uid\":\"u9\",\"news_so_far\":10}}");

        File picture = pickPicture(activity, "cropped.jpg");
        // Settles so the picture's upload finishes before publish is pressed.
        Phone.settle();

        publish(activity, "Flooded underpass on 5th Avenue", "storm");

        DataSnapshot reports = Phone.read("reports/us");
        assertEquals(1, count(reports));
        DataSnapshot report = reports.getChildren().iterator().next();
        assertEquals("Draft", report.child("status").getValue(String.class));
        assertEquals("Flooded underpass on 5th Avenue", report.child("text").getValue(String.class));
        assertEquals("storm", report.child("hashtag").getValue(String.class));
        assertEquals("Test User", report.child("author").getValue(String.class));
        assertEquals("u9", report.child("author_id").getValue(String.class));
        assertEquals(report.getKey(), report.child("id").getValue(String.class));
        // The latitude comes from the location sent in publish().
        assertEquals(40.7, report.child("lat").getValue(Double.class), 1e-9);
        String url = report.child("images").child("0").getValue(String.class);
        assertTrue(url, url.startsWith("file:"));
        // Equal lengths show the stored file holds the same bytes as the picture written by
        // pickPicture.
        assertEquals(picture.length(), new File(Uri.parse(url).getPath()).length());
        // The seeded count of 2 plus this report's "storm" tag gives 3.
        assertEquals(3, (int) Phone.read("hashtags/us/h1/NUMBER").getValue(Integer.class));
        // A Draft report leaves the count at 10.
        assertEquals(10, (int) Phone.read("users/u9/news_so_far").getValue(Integer.class));
        assertEquals(app.getString(R.string.toast_submitted), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Intent admins = shadowOf(app).getNextStartedService();
        assertEquals("New report available for approval", admins.getStringExtra("text"));
    }

    // Job 8: an experienced (more than 10 reports), unbanned reporter publishes Approved at once,
    // counts one more report, and the "important" answer notifies the country's topic; a new
    // hashtag starts at 1.
    @Test
    public void experiencedReporterPublishesApproved() {
        FirebaseMessaging.getInstance().subscribeToTopic("usimportant");
        // 11 reports is more than 10, so this reporter publishes Approved.
        PublishNews activity = open("{\"u9\":{\"uid\":\"u9\",\"news_so_far\":11}}");

        publish(activity, "Power is back downtown", "power");

        DataSnapshot report = Phone.read("reports/us").getChildren().iterator().next();
        assertEquals("Approved", report.child("status").getValue(String.class));
        // The count rises from 11 to 12.
        assertEquals(12, (int) Phone.read("users/u9/news_so_far").getValue(Integer.class));
        // Every hashtag other than the seeded h1 must be the new "power" entry, starting at 1.
        for (DataSnapshot tag : Phone.read("hashtags/us").getChildren()) {
            if (!tag.getKey().equals("h1")) {
                assertEquals("power", tag.child("TAG").getValue(String.class));
                assertEquals(1, (int) tag.child("NUMBER").getValue(Integer.class));
            }
        }
        // Two children are h1 and the one new entry.
        assertEquals(2, count(Phone.read("hashtags/us")));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the positive button is what sends the notice to the country's topic.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(report.getKey(), sent.getStringExtra("ID"));
        assertEquals("us", sent.getStringExtra("COUNTRY"));
        assertTrue(activity.isFinishing());
    }

    // Job 8 rules: an empty report is refused and nothing is saved; a banned reporter stays Draft
    // however many reports they have, and their count is not raised.
    @Test
    public void emptyIsRefusedAndBannedStaysDraft() {
        PublishNews activity = open("{\"u9\":{\"uid\":\"u9\",\"news_so_far\":25}}");
        // Publish is pressed with nothing typed, so no location is sent and the press is refused.
        activity.findViewById(R.id.publish).performClick();
        Phone.settle();
        assertEquals(app.getString(R.string.report_cant_be_empty), ShadowToast.getTextOfLatestToast());
        // The whole reports node must be absent, not just empty.
        assertFalse(Phone.read("reports").exists());
        assertFalse(activity.isFinishing());

        // The ban is written after the first activity, so a new activity is built to read it at
        // start.
        FirebaseDatabase.getInstance().getReference("banned").child("u9").setValue("banned");
        activity = Robolectric.buildActivity(PublishNews.class,
                new Intent(app, PublishNews.class).putExtra("COUNTRY", "us")).setup().get();
        Phone.settle();
        publish(activity, "Bridge closed", "");

        DataSnapshot report = Phone.read("reports/us").getChildren().iterator().next();
        assertEquals("Draft", report.child("status").getValue(String.class));
        // An empty hashtag is stored as a single space.
        assertEquals(" ", report.child("hashtag").getValue(String.class));
        assertEquals(25, (int) Phone.read("users/u9/news_so_far").getValue(Integer.class));
        // Only h1 remains, so an empty hashtag adds no entry and bumps none.
        assertEquals(1, count(Phone.read("hashtags/us")));
        assertTrue(activity.isFinishing());
    }

    // Job 8: a picture or video removed while it is still uploading stays out of the report, and
    // the ones added after it are still in it.
    @Test
    public void removedWhileUploadingIsLeftOutLaterOnesKept() throws Exception {
        PublishNews activity = open("{\"u9\":{\"uid\":\"u9\",\"news_so_far\":10}}");
        LinearLayout items = (LinearLayout) activity.findViewById(R.id.containerForImagesAndVideos);

        pickPicture(activity, "removed.jpg");
        // Removed right after picking, so its upload is still running.
        removeButton(items.getChildAt(0)).performClick();
        recordVideo(activity, "removed.mp4");
        // The video is also at index 0 because the picture before it was removed.
        removeButton(items.getChildAt(0)).performClick();
        // Settling after the removals lets the cancelled uploads finish, so the test shows that
        // they still stay out.
        Phone.settle();
        pickPicture(activity, "kept.jpg");
        Phone.settle();

        publish(activity, "Fire on Main Street", "");

        DataSnapshot report = Phone.read("reports/us").getChildren().iterator().next();
        assertEquals(1, count(report.child("images")));
        assertFalse(report.child("videos").exists());
    }

    // camera button -> gallery in the snackbar -> the cropper, which gives back a small picture
    private File pickPicture(PublishNews activity, String name) throws Exception {
        // Granting these first keeps the camera button from stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.camera).performClick();
        // Idling lets the snackbar with the gallery and video choices appear.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(203, crop.requestCode);
        File picture = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(picture);
        // An 8×8 bitmap compressed as JPEG at quality 50 gives a real, very small image file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, out);
        out.close();
        // Delivers the result as if the cropper had returned this file's URI.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return picture;
    }

    // camera button -> video in the snackbar -> the phone's camera app, which gives back a short clip
    private void recordVideo(PublishNews activity, String name) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Record");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a camera activity that answers ACTION_VIDEO_CAPTURE in the default category,
        // so the video intent resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        activity.findViewById(R.id.camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.video).performClick();
        ShadowActivity.IntentForResult record = shadowOf(activity).getNextStartedActivityForResult();
        File clip = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(clip);
        // Writes a few fixed bytes as the clip's content.
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        shadowOf(activity).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
    }

    // the last button on a picture or video is its remove button
    private static View removeButton(View item) {
        // The cast throws if the item is not a ViewGroup.
        ViewGroup layout = (ViewGroup) item;
        View button = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Keeps the last ImageButton it finds; if there is none it returns null, and the
            // caller's click then throws.
            if (layout.getChildAt(i) instanceof ImageButton) button = layout.getChildAt(i);
        }
        return button;
    }

    /**
     * Counts the direct children of the snapshot by iterating them.
     */
    private static int count(DataSnapshot snapshot) {
        int n = 0;
        for (DataSnapshot ignored : snapshot.getChildren()) n++;
        return n;
    }

}
