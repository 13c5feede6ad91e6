/*
 * Drives StartActivity under Robolectric against a database tree seeded per test, checking the
 * trending-hashtag dialog, hashtag expiry, the distance slider and its set-distance button. Each
 * test seeds "us" hashtags and reports with load and builds the activity with start. It then acts
 * on views and reads back either the feed through feed or the dialog rows through rows. The Before
 * method clears the activity's static fix and fixes the SIM country to "us", so each test finds
 * the seeded country and begins with no location. Fixes reach the activity only through the shadow
 * location manager, after set-distance is clicked.
 */
package com.galriren.newsnow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Jobs 3 (trending hashtags) and 4 (distance filter) of StartActivity, and the rules they rest on.
@RunWith(RobolectricTestRunner.class)
public class HashtagsDistanceTest {

    /**
     * Millisecond spans used to back-date TIME and time values from the current clock; DAY works
     * out to 86,400,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;

    /**
     * Runs before every test so one test's state cannot leak into the next. The SIM country "us"
     * must match the "us" keys that load writes under countries, hashtags and reports, and both
     * providers start enabled so location is off only where a test switches it off.
     */
    @Before
    public void phone() {
        // StartActivity keeps the last fix in a static field, which outlives the Application.
        StartActivity.location = null;
        // Another static flag, cleared for the same reason as the fix.
        StartActivity.was_publishing = false;
        Phone.simCountry("us");
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    // Job 3: the dialog lists tags most used first (by number, not text); a tap shows only Approved reports with that tag.
    @Test
    public void hashtagDialogAndTap() throws Exception {
        long now = System.currentTimeMillis();
        // Counts 10, 9 and 2 tell numeric from text ordering: compared as strings, "9" > "2" >
        // "10" would give roads, vote, fire, while the expected rows are fire 10, roads 9, vote 2.
        // Every TIME is one hour old, so none expires.
        JSONObject tags = new JSONObject()
                .put("h1", tag("roads", 9, now - HOUR))
                .put("h2", tag("fire", 10, now - HOUR))
                .put("h3", tag("vote", 2, now - HOUR));
        // Three roads reports, one of them a Draft, plus one fire report; only r1 and r4 should
        // survive the roads filter.
        load(tags, new JSONObject()
                .put("r1", report("r1", "Roads one", "roads", "Approved", now - HOUR, 40.0, -74.0))
                .put("r2", report("r2", "Roads draft", "roads", "Draft", now - HOUR, 40.0, -74.0))
                .put("r3", report("r3", "Fire report", "fire", "Approved", now - HOUR, 40.0, -74.0))
                .put("r4", report("r4", "Roads two", "roads", "Approved", now - 2 * HOUR, 40.0, -74.0)));
        Activity activity = start();
        // The fire report shows before any filter, so its later absence comes from the tag filter.
        assertTrue(feed(activity).contains("Fire report"));

        activity.findViewById(R.id.hashtags).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.hashtags_list);
        assertEquals(Arrays.asList("fire 10", "roads 9", "vote 2"), rows(list));

        // Position 1 of the sorted list is roads 9; a row view is built from the adapter because
        // performItemClick needs one.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Phone.settle();
        // Picking a tag closes the dialog.
        assertFalse(dialog.isShowing());
        List<String> shown = feed(activity);
        // Set equality ignores order; the size check catches a report listed twice, which the set
        // alone would hide.
        assertEquals(new HashSet<>(Arrays.asList("Roads one", "Roads two")), new HashSet<>(shown));
        assertEquals(2, shown.size());
    }

    // Rule: a tag whose TIME is two days old is deleted from the database and not listed; one without TIME stays.
    @Test
    public void hashtagsExpireAfterTwoDays() throws Exception {
        long now = System.currentTimeMillis();
        // No TIME field at all, unlike tag(), which always writes one.
        JSONObject untimed = new JSONObject().put("TAG", "untimed").put("NUMBER", 1);
        // old is one minute past the two-day limit and recent ten minutes short of it; old's count
        // of 50 would head the list if it were kept.
        load(new JSONObject()
                .put("old", tag("old", 50, now - 2 * DAY - 60000))
                .put("recent", tag("recent", 3, now - 2 * DAY + 10 * 60000))
                .put("untimed", untimed), new JSONObject());
        Activity activity = start();

        activity.findViewById(R.id.hashtags).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.hashtags_list);
        // Ordered by count, 3 before 1, with old gone.
        assertEquals(Arrays.asList("recent 3", "untimed 1"), rows(list));
        // Expiry also removes the stored node, not just the dialog row.
        DataSnapshot stored = Phone.read("hashtags/us");
        assertFalse(stored.hasChild("old"));
        assertTrue(stored.hasChild("recent"));
        assertTrue(stored.hasChild("untimed"));
    }

    // Rule: when every tag has expired the button says there are none instead of opening an empty dialog.
    @Test
    public void onlyExpiredHashtagsShowNoTrendingToast() throws Exception {
        long now = System.currentTimeMillis();
        // Three days old, so the only tag is past the two-day limit.
        load(new JSONObject().put("old", tag("old", 5, now - 3 * DAY)), new JSONObject());
        Activity activity = start();
        // Whatever dialog was latest before the click, possibly none; finding it unchanged
        // afterwards shows the click opened no new one.
        Dialog before = ShadowDialog.getLatestDialog();

        activity.findViewById(R.id.hashtags).performClick();
        assertEquals(activity.getString(R.string.no_trending_hashtags), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    // Job 4: step 3 shows "8.0 km"; set-distance keeps Approved reports within 8 km of the device's fix.
    @Test
    public void distanceFilterKeepsNearbyReports() throws Exception {
        // Permission is granted before the activity starts, so the click takes the location path.
        Phone.grantLocation();
        loadAround();
        Activity activity = start();
        SeekBar slider = activity.findViewById(R.id.distance);
        TextView metres = activity.findViewById(R.id.distance_metres);

        // Step 3 gives 2^3 = 8 km.
        slider.setProgress(3);
        assertEquals("8.0 km", metres.getText().toString());
        activity.findViewById(R.id.set_distance).performClick();
        // The fix arrives after the click, at the point reports are measured from: Near at 5 km is
        // kept, while Far at 11.1 km and Far away at 500 km exceed 8. Nowhere has no position, and
        // Near draft is not Approved.
        locationManager().simulateLocation(fix(40.0, -74.0));
        Phone.settle();
        assertEquals(Arrays.asList("Near 5 km"), feed(activity));
        // The fix lands in the static field that the Before method resets.
        assertNotNull(StartActivity.location);
    }

    // Rule: 2^step km (step 4 = 16 km takes the 11 km report); step 10 = all distances, only then reports without position (-1).
    @Test
    public void distanceStepsAndReportsWithoutPosition() throws Exception {
        Phone.grantLocation();
        loadAround();
        Activity activity = start();
        SeekBar slider = activity.findViewById(R.id.distance);
        TextView metres = activity.findViewById(R.id.distance_metres);

        // 2^4 = 16 km: Far at 11.1 km now fits, Far away at 500 km still does not.
        slider.setProgress(4);
        assertEquals("16.0 km", metres.getText().toString());
        activity.findViewById(R.id.set_distance).performClick();
        locationManager().simulateLocation(fix(40.0, -74.0));
        Phone.settle();
        // Order follows the reports' times, newest first (one hour old, then two).
        assertEquals(Arrays.asList("Near 5 km", "Far 11 km"), feed(activity));

        // Step 10 is the top step and means no limit.
        slider.setProgress(10);
        assertEquals(activity.getString(R.string.all_distances), metres.getText().toString());
        // No new fix is simulated after this click.
        activity.findViewById(R.id.set_distance).performClick();
        Phone.settle();
        // Nowhere (lat and longt -1) now appears, between Far and Far away by age (three hours
        // against four); Near draft stays out because it is not Approved.
        assertEquals(Arrays.asList("Near 5 km", "Far 11 km", "Nowhere", "Far away 500 km"), feed(activity));
    }

    // Error paths of set-distance: no permission asks for it (request 151); location switched off sends the user to its settings.
    @Test
    public void setDistanceWithoutPermissionOrLocation() throws Exception {
        // No grantLocation here, so the first click finds no permission.
        loadAround();
        Activity activity = start();

        activity.findViewById(R.id.set_distance).performClick();
        assertEquals(151, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With permission granted but location off, the second click goes to the location settings
        // instead of asking again.
        Phone.grantLocation();
        locationManager().setLocationEnabled(false);
        activity.findViewById(R.id.set_distance).performClick();
        assertEquals(activity.getString(R.string.please_enable_gps_first), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // No fix was ever taken, so the static field stays as the Before method left it.
        assertNull(StartActivity.location);
    }

    // ---- set-up and reading ----

    // Reports around (40, -74): 0.045 deg north is 5 km, 0.1 deg is 11.1 km, 4.5 deg is 500 km.
    private void loadAround() throws Exception {
        long now = System.currentTimeMillis();
        load(new JSONObject(), new JSONObject()
                .put("a", report("a", "Near 5 km", "roads", "Approved", now - HOUR, 40.045, -74.0))
                .put("b", report("b", "Far 11 km", "roads", "Approved", now - 2 * HOUR, 40.1, -74.0))
                .put("c", report("c", "Nowhere", "roads", "Approved", now - 3 * HOUR, -1, -1))
                .put("d", report("d", "Near draft", "roads", "Draft", now - HOUR, 40.0, -74.0))
                .put("e", report("e", "Far away 500 km", "roads", "Approved", now - 4 * HOUR, 44.5, -74.0)));
    }

    /**
     * Writes the whole tree in one import: showed set, one country "us" whose main RSS feed is a
     * local stub file, and the given hashtags and reports under "us". The keys inside hashtags and
     * reports become the node names the tests read back, such as hashtags/us/old.
     */
    private static void load(JSONObject hashtags, JSONObject reports) throws Exception {
        JSONObject us = new JSONObject().put("country_name", "United States").put("iso_name", "us")
                .put("rss_feed", new JSONObject().put("main", "file:stubs/rss/us.xml"));
        JSONObject root = new JSONObject()
                .put("showed", true)
                .put("countries", new JSONObject().put("us", us))
                .put("hashtags", new JSONObject().put("us", hashtags))
                .put("reports", new JSONObject().put("us", reports));
        FirebaseDatabase.getInstance().importJson(root.toString());
    }

    /**
     * TAG, NUMBER and TIME are the hashtag node's fields; TIME is epoch milliseconds, compared
     * against the two-day limit.
     */
    private static JSONObject tag(String tag, int number, long time) throws Exception {
        return new JSONObject().put("TAG", tag).put("NUMBER", number).put("TIME", time);
    }

    /**
     * Author fields are fixed and every counter is 0, so reports differ only in id, text, hashtag,
     * status, time and position; lat and longt of -1 mark a report without position.
     */
    private static JSONObject report(String id, String text, String hashtag, String status, long time,
                                     double lat, double longt) throws Exception {
        return new JSONObject().put("id", id).put("text", text).put("hashtag", hashtag).put("status", status)
                .put("time", time).put("lat", lat).put("longt", longt).put("author", "Dana Hill")
                .put("author_id", "u1").put("profile_picture", "").put("views_detail", 0).put("views_feed", 0)
                .put("support", 0).put("unsupport", 0);
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private static Activity start() {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Phone.settle();
        return activity;
    }

    /**
     * Shadow of the application's LocationManager, through which tests enable providers, switch
     * location off and deliver fixes.
     */
    private static ShadowLocationManager locationManager() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * From the GPS provider and stamped with the current time, so the fix is fresh.
     */
    private static Location fix(double lat, double longt) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(longt);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    // "tag count" per row of the hashtag dialog, as its adapter shows them.
    private static List<String> rows(ListView list) {
        // Builds each row fresh from the adapter instead of reading laid-out children, so rows off
        // screen are counted too.
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tag)).getText() + " "
                    + ((TextView) row.findViewById(R.id.count)).getText());
        }
        return rows;
    }

    // Texts of the feed's report rows and titles of its article rows, top to bottom, scrolling through it.
    private static List<String> feed(Activity activity) {
        // Rows are recycled as the list scrolls, so each visible child is read and stored under
        // its adapter position. The TreeMap keeps top-to-bottom order and counts a row seen on two
        // passes only once.
        RecyclerView feed = activity.findViewById(R.id.articles);
        TreeMap<Integer, String> rows = new TreeMap<>();
        // Scrolls back to the top first, since an earlier call may have left the list scrolled
        // down.
        while (feed.canScrollVertically(-1)) {
            feed.scrollBy(0, -feed.getHeight());
        }
        do {
            for (int i = 0; i < feed.getChildCount(); i++) {
                View row = feed.getChildAt(i);
                int type = feed.getAdapter().getItemViewType(feed.getChildAdapterPosition(row));
                // Only view types 1 and 4 are collected: type 4 rows read their text view, type 1
                // rows their title view, and every other type is skipped.
                if (type == 1 || type == 4) {
                    TextView text = row.findViewById(type == 4 ? R.id.text : R.id.title);
                    rows.put(feed.getChildAdapterPosition(row), text.getText().toString());
                }
            }
        } while (feed.canScrollVertically(1) && scroll(feed));
        // Values come out in ascending position order.
        return new ArrayList<>(rows.values());
    }

    /**
     * Always returns true, so in the loop condition it just takes the step once
     * canScrollVertically(1) allows it. Idling the main looper lets the list lay out the new rows
     * before they are read.
     */
    private static boolean scroll(RecyclerView feed) {
        feed.scrollBy(0, feed.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

}
