/*
 * Robolectric tests of the main feed. Each test fills the database, either from a JSON file or
 * from objects built here with RSS files written to a temporary folder, then launches
 * StartActivity with a chosen SIM country. It compares the feed rows, read top to bottom as text,
 * with an expected list. The default time zone and locale are changed inside try blocks and
 * restored in finally, because both are global to the JVM and would leak into later tests.
 */
package com.galriren.newsnow;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * HEADER and AD are the strings rows() gives for the header row and for an ad row with nothing
     * loaded.
     */
    private static final String HEADER = "Become a reporter";
    private static final String AD = "(ad)";
    /**
     * Texts ending in a full stop are reports and the others are news titles. The visibility test
     * shows this: "Reports" keeps only the two with full stops.
     */
    private static final List<String> US_FEED = Arrays.asList(HEADER,
            "City council approves new park budget",
            "Road works close Main Street until Friday.",
            "Local library extends weekend hours",
            "Snow expected across the Northeast this weekend",
            "High school team wins state final",
            AD,
            "Farmers market moves indoors for the winter.",
            "Gas prices fall for a third week");

    /**
     * A fresh folder for each test, deleted afterwards, holds the RSS files that rss() writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void resetStatics() {
        // Set by screens opened from the feed; static, so it would outlive a test.
        StartActivity.was_publishing = false;
    }

    // Job 1: us feed (RSS + Approved reports, newest first, header first, ad row); pull to refresh reloads.
    @Test
    public void feedShowsCountryNewsAndReportsAndPullToRefreshReloads() throws Exception {
        loadStubDatabase();
        StartActivity activity = launch("us").get();
        assertEquals(US_FEED, rows(activity));

        // Writes one Approved and one Draft report after the feed is shown. The unchanged rows
        // right after show that the feed does not follow database changes on its own.
        FirebaseDatabase.getInstance().getReference("reports").child("us").child("r9")
                .setValue(report("r9", "Bridge reopens tonight.", 1797110000000L, "Approved"));
        FirebaseDatabase.getInstance().getReference("reports").child("us").child("r10")
                .setValue(report("r10", "Rumour not yet checked.", 1797110000000L, "Draft"));
        Phone.settle();
        assertEquals(US_FEED, rows(activity));

        // After the refresh the Approved report is newest and goes first, and the Draft is left
        // out. The ad row keeps position 6, which pushes the school final title below it.
        pullToRefresh((SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh));
        Phone.settle();
        assertEquals(Arrays.asList(HEADER, "Bridge reopens tonight.", "City council approves new park budget",
                "Road works close Main Street until Friday.", "Local library extends weekend hours",
                "Snow expected across the Northeast this weekend", AD, "High school team wins state final",
                "Farmers market moves indoors for the winter.", "Gas prices fall for a third week"), rows(activity));
    }

    // Job 2: the drawer lists the countries; tapping one loads its feed and reports.
    @Test
    public void countryDrawerListsCountriesAndTapReloadsFeed() throws Exception {
        loadStubDatabase();
        StartActivity activity = launch("us").get();
        ListView countries = activity.findViewById(R.id.countries);
        assertEquals(Arrays.asList("United Kingdom", "United States"), names(countries));

        // Tapping position 0, United Kingdom, replaces the whole feed with that country's rows;
        // with four items no ad row appears.
        countries.performItemClick(countries.getAdapter().getView(0, null, countries), 0, 0);
        Phone.settle();
        assertEquals(Arrays.asList(HEADER, "Late trains on the northern line tonight.",
                "Storm warning issued for the west coast", "Museum reopens after renovation",
                "Rail fares to rise in January"), rows(activity));
    }

    // Job 5: tapping a news row opens DetailActivity, which loads the URL and shows the title.
    @Test
    public void tappingNewsRowOpensArticle() throws Exception {
        loadStubDatabase();
        StartActivity activity = launch("us").get();
        RecyclerView feed = activity.findViewById(R.id.articles);
        // Called only to lay out the list, so that row 1 has a view holder with a size and a
        // position to tap.
        rows(activity);
        // Row 1 is the first row behind the header, the park budget news item.
        tap(feed, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/us/park-budget", intent.getStringExtra("URL"));

        // Building DetailActivity from the recorded intent checks the intent's extras end to end.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // DetailActivity sets the WebView itself as its content, so it is the only child of the
        // content frame.
        WebView web = (WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/us/park-budget", shadowOf(web).getLastLoadedUrl());
        assertEquals("City council approves new park budget", detail.getTitle().toString());
    }

    // Rule: in a zone other than UTC, feed times (rss2json's UTC form and a raw zoned form) and
    // report times are shown in the device zone and ordered on one scale.
    @Test
    public void feedTimesInLocalZoneMergeWithReports() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is nine hours ahead of UTC, so 16:00 GMT is shown as 1:00 AM on the following day
        // and 12:30 GMT as 9:30 PM.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // One date has a comma after the day name and one has none; both must parse.
            String feed = rss("z.xml", "Comma item", "Sat, 12 Dec 2026 16:00:00 GMT",
                    "No comma item", "Sat 12 Dec 2026 12:30:00 GMT");
            JSONObject db = new JSONObject().put("showed", true).put("countries", new JSONObject()
                    .put("us", country("United States", "us", feed)));
            db.put("reports", new JSONObject().put("us", new JSONObject()
                    .put("a", new JSONObject(report("a", "Report at three", 1797087600000L, "Approved")))));
            FirebaseDatabase.getInstance().importJson(db.toString());
            StartActivity activity = launch("us").get();
            // The report's time lies between the two feed items, so the merge puts it between
            // them.
            assertEquals(Arrays.asList(HEADER, "Comma item", "Report at three", "No comma item"), rows(activity));
            RecyclerView list = activity.findViewById(R.id.articles);
            // Position 1 is the item with the comma and position 3 the one without.
            assertEquals("Dec 13, 1:00 AM", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                    .findViewById(R.id.date)).getText().toString());
            assertEquals("Dec 12, 9:30 PM", ((TextView) list.findViewHolderForAdapterPosition(3).itemView
                    .findViewById(R.id.date)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // Rules: RSS date forms (noon stays noon, unreadable dates dropped), merge with reports by time,
    // and an empty ad row after every five items (rows 6 and 11 behind the header).
    @Test
    public void datesMergeOrderAndAdRows() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // With UTC as the zone, the shown clock time equals the GMT time in the feed.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Seven old items make the list long enough to reach a second ad row.
            String feed = rss("f.xml",
                    "Noon item", "Sat, 12 Dec 2026 12:30:00 GMT",
                    "No comma item", "Sat 12 Dec 2026 13:05:00 GMT",
                    "Undated item", "yesterday",
                    "Month first item", "Sat Dec 12 2026 10:10:00 GMT",
                    "Early item", "Sat, 12 Dec 2026 00:45:00 GMT",
                    "Old 20", "Fri, 11 Dec 2026 20:00:00 GMT", "Old 19", "Fri, 11 Dec 2026 19:00:00 GMT",
                    "Old 18", "Fri, 11 Dec 2026 18:00:00 GMT", "Old 17", "Fri, 11 Dec 2026 17:00:00 GMT",
                    "Old 16", "Fri, 11 Dec 2026 16:00:00 GMT", "Old 15", "Fri, 11 Dec 2026 15:00:00 GMT",
                    "Old 14", "Fri, 11 Dec 2026 14:00:00 GMT");
            JSONObject db = new JSONObject().put("showed", true).put("countries", new JSONObject()
                    .put("us", country("United States", "us", feed)));
            // The Draft report never appears, and the Approved one sorts by its time among the
            // feed items.
            db.put("reports", new JSONObject().put("us", new JSONObject()
                    .put("a", new JSONObject(report("a", "Report at eleven", 1797073200000L, "Approved")))
                    .put("b", new JSONObject(report("b", "Draft at two", 1797084000000L, "Draft")))));
            FirebaseDatabase.getInstance().importJson(db.toString());
            StartActivity activity = launch("us").get();
            // Newest first: 13:05, 12:30, the report, 10:10 and 00:45, and the undated item is
            // missing. The header sits at 0, five items at 1 to 5, the first ad at 6, four items
            // at 7 to 10 and the second ad at 11.
            assertEquals(Arrays.asList(HEADER, "No comma item", "Noon item", "Report at eleven",
                    "Month first item", "Early item", AD, "Old 20", "Old 19", "Old 18", "Old 17", AD,
                    "Old 16", "Old 15", "Old 14"), rows(activity));
            RecyclerView list = activity.findViewById(R.id.articles);
            TextView noon = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.date);
            // Position 2 is the 12:30 item, and its time must read PM, not AM.
            assertEquals("Dec 12, 12:30 PM", noon.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // Rule: the visibility setting; "Reports" shows no news, "Feeds" (set in settings) no reports
    // and no distance controls.
    @Test
    public void visibilitySettingFiltersFeed() throws Exception {
        loadStubDatabase();
        Context app = RuntimeEnvironment.getApplication();
        // Both preferences are written before launch, so the activity finds them on its first
        // start.
        app.getSharedPreferences("Alarm", 0).edit().putBoolean("FIRST", false).apply();
        app.getSharedPreferences("OPTIONS_SET", 0).edit().putString("OPTIONS_SET", "Reports").apply();
        ActivityController<StartActivity> controller = launch("us");
        StartActivity activity = controller.get();
        // Reports only: the two reports, with no news and no ad row.
        assertEquals(Arrays.asList(HEADER, "Road works close Main Street until Friday.",
                "Farmers market moves indoors for the winter."), rows(activity));

        // The settings button opens Settings2; the started activity is only checked here, not run.
        activity.findViewById(R.id.settings).performClick();
        assertEquals(Settings2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Stopping and restarting the same activity, instead of launching a new one, checks that
        // the changed setting is read again on restart.
        controller.pause().stop();
        app.getSharedPreferences("OPTIONS_SET", 0).edit().putString("OPTIONS_SET", "Feeds").apply();
        controller.restart().start().resume();
        Phone.settle();
        // Feeds only: the five news titles and no reports, six rows in all and no ad row.
        assertEquals(Arrays.asList(HEADER, "City council approves new park budget",
                "Local library extends weekend hours", "Snow expected across the Northeast this weekend",
                "High school team wins state final", "Gas prices fall for a third week"), rows(activity));
        // Both distance views are hidden in this mode.
        assertEquals(View.GONE, activity.findViewById(R.id.distance).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.set_distance).getVisibility());
    }

    // Rules: the Israel / Arab-country list rules by SIM and language, and which feed each loads.
    @Test
    public void israelAndArabCountryListRules() throws Exception {
        // Each country except us gets its own one-item feed, so the title shown tells which feed
        // was loaded.
        JSONObject countries = new JSONObject()
                .put("us", country("United States", "us", "file:stubs/rss/us.xml"))
                .put("sy", country("Syria", "sy", rss("sy.xml", "Syria news", "Sat, 12 Dec 2026 09:00:00 GMT")))
                .put("il", country("Israel", "il", rss("il.xml", "Hebrew news", "Sat, 12 Dec 2026 09:00:00 GMT")))
                .put("il_ar", country("Israel - Arabic", "il_ar", rss("ar.xml", "Arabic news", "Sat, 12 Dec 2026 09:00:00 GMT")))
                .put("il_en", country("Israel - English", "il_en", rss("en.xml", "English news", "Sat, 12 Dec 2026 09:00:00 GMT")));
        FirebaseDatabase.getInstance().importJson(new JSONObject().put("showed", true).put("countries", countries).toString());
        Locale locale = Locale.getDefault();
        try {
            // With the sy SIM, none of the three Israel entries is listed.
            StartActivity activity = launch("sy").get();
            assertEquals(Arrays.asList("Syria", "United States"), names(activity.findViewById(R.id.countries)));
            assertEquals(Arrays.asList(HEADER, "Syria news"), rows(activity));

            // The locale is set before each launch, because the listed countries and the chosen
            // feed depend on the default language.
            Locale.setDefault(Locale.ENGLISH);
            // English: Israel and Israel - English are listed, Israel - Arabic is not, and the
            // English feed is loaded.
            activity = launch("il").get();
            assertEquals(Arrays.asList("Israel", "Israel - English", "Syria", "United States"),
                    names(activity.findViewById(R.id.countries)));
            assertEquals(Arrays.asList(HEADER, "English news"), rows(activity));

            Locale.setDefault(new Locale("he"));
            // Hebrew keeps the same list but loads the il feed.
            activity = launch("il").get();
            assertEquals(Arrays.asList("Israel", "Israel - English", "Syria", "United States"),
                    names(activity.findViewById(R.id.countries)));
            assertEquals(Arrays.asList(HEADER, "Hebrew news"), rows(activity));

            Locale.setDefault(new Locale("ar"));
            // Arabic lists Palestine in place of the Israel entries and loads the il_ar feed.
            activity = launch("il").get();
            assertEquals(Arrays.asList("Palestine", "Syria", "United States"),
                    names(activity.findViewById(R.id.countries)));
            assertEquals(Arrays.asList(HEADER, "Arabic news"), rows(activity));
        } finally {
            Locale.setDefault(locale);
        }
    }

    // Error path: a feed that can't be read leaves the other feeds' news and the reports.
    @Test
    public void unreadableFeedKeepsOtherNewsAndReports() throws Exception {
        loadStubDatabase();
        // Adds a second feed under us that points at a file that does not exist, written before
        // launch.
        FirebaseDatabase.getInstance().getReference("countries").child("us").child("rss_feed").child("gone")
                .setValue("file:stubs/rss/missing.xml");
        Phone.settle();
        StartActivity activity = launch("us").get();
        // The rows match the main feed alone, so the failing feed is skipped without dropping
        // anything else.
        assertEquals(US_FEED, rows(activity));
    }

    private static void loadStubDatabase() throws Exception {
        // The path is relative to the working directory the tests run in.
        FirebaseDatabase.getInstance().importJson(new String(Files.readAllBytes(new File("stubs/database.json").toPath()),
                StandardCharsets.UTF_8));
    }

    private static ActivityController<StartActivity> launch(String sim) {
        // The SIM country is set before the activity is built and started.
        Phone.simCountry(sim);
        // setup runs create, start and resume, and Phone.settle follows so that rows are read only
        // after it.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        Phone.settle();
        return controller;
    }

    // The feed top to bottom: news title, report text, header label, or "(ad)" for an empty ad row.
    private static List<String> rows(StartActivity activity) {
        RecyclerView feed = activity.findViewById(R.id.articles);
        // A height of 100000 pixels fits every row, so the RecyclerView binds them all. It keeps
        // view holders only for rows inside its bounds, and findViewHolderForAdapterPosition would
        // return null for the rest.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 100000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            View row = feed.findViewHolderForAdapterPosition(i).itemView;
            // View types: 1 is news, 3 the header and 4 a report; any other is an ad row.
            switch (feed.getAdapter().getItemViewType(i)) {
                case 1:
                    rows.add(((TextView) row.findViewById(R.id.title)).getText().toString());
                    break;
                case 3:
                    rows.add(((TextView) row.findViewById(R.id.become_a_reporter)).getText().toString());
                    break;
                case 4:
                    rows.add(((TextView) row.findViewById(R.id.text)).getText().toString());
                    break;
                default:
                    // An ad row with no ad is gone with zero height and reads as AD. Anything else
                    // is reported as "shown ad", so a loaded ad fails the comparison.
                    rows.add(row.getVisibility() == View.GONE && row.getHeight() == 0 ? AD : "shown ad");
            }
        }
        return rows;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Uses each item's string form, which is what the country names are compared with.
            names.add(String.valueOf(adapter.getItem(i)));
        }
        return names;
    }

    private static void tap(RecyclerView feed, int position) {
        View row = feed.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        // Touches the row's centre in list coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down, then an up 50 ms later, is a single tap for the GestureDetector in
        // RecyclerItemClickListener, well under the long-press timeout, so onItemClick fires on
        // the up event.
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    // What the layout does at the end of a pull: tell the listener the app registered (the pull
    // animation itself never ends under Robolectric, which does not draw).
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private listener field by reflection; if the support library renames it, this
        // helper throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * Same fields as a stored report; the time value decides the report's place among the feed
     * items.
     */
    private static HashMap<String, Object> report(String id, String text, long time, String status) {
        HashMap<String, Object> report = new HashMap<>();
        report.put("id", id);
        report.put("text", text);
        report.put("author", "Kim Park");
        report.put("author_id", "u7");
        report.put("hashtag", "news");
        report.put("time", time);
        report.put("status", status);
        report.put("lat", 40.7);
        report.put("longt", -74.0);
        report.put("views_feed", 0L);
        report.put("views_detail", 0L);
        report.put("profile_picture", "");
        return report;
    }

    /**
     * Each country gets exactly one feed, under the key main.
     */
    private static JSONObject country(String name, String iso, String feed) throws Exception {
        return new JSONObject().put("country_name", name).put("iso_name", iso)
                .put("rss_feed", new JSONObject().put("main", feed));
    }

    /**
     * Arguments come in title and date pairs; an odd count throws ArrayIndexOutOfBoundsException
     * on the last title.
     */
    private String rss(String name, String... titlesAndDates) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>");
        for (int i = 0; i < titlesAndDates.length; i += 2) {
            // Each link ends in the pair's index, so links differ within one file.
            xml.append("<item><title>").append(titlesAndDates[i]).append("</title><link>https://example.com/")
                    .append(i).append("</link><pubDate>").append(titlesAndDates[i + 1]).append("</pubDate></item>");
        }
        // newFile fails if the name was already used in this test.
        File file = folder.newFile(name);
        Files.write(file.toPath(), xml.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
        // The feed address is a file: URL to the absolute path.
        return "file:" + file.getAbsolutePath();
    }
}
