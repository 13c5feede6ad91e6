/*
 * Checks the Medals screen for country "us": reporters from that country are ranked by
 * news_so_far, the first three get medals, and tapping a row opens that reporter's Approved
 * reports in SeeYourReports1. The tree is imported as one raw JSON string. The user and report
 * helpers each return one "key":{...} member, joined with commas inside an object.
 */
package com.galriren.newsnow;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedalsTest {

    /**
     * One member of the users object, keyed by id; the name is always "Name " plus the id, which
     * the assertions rely on.
     */
    private static String user(String id, String section, int news) {
        return "\"" + id + "\":{\"uid\":\"" + id + "\",\"name\":\"Name " + id + "\",\"section\":\"" + section
                + "\",\"news_so_far\":" + news + ",\"profile_picture\":\"\"}";
    }

    /**
     * author is "Name " plus the author id, matching user(). lat and longt of -1 and a blank
     * hashtag keep position and tags out of play, and time alone orders the reports.
     */
    private static String report(String id, String author, String status, long time) {
        return "\"" + id + "\":{\"id\":\"" + id + "\",\"text\":\"Text " + id + "\",\"author\":\"Name " + author
                + "\",\"author_id\":\"" + author + "\",\"hashtag\":\" \",\"time\":" + time + ",\"status\":\"" + status
                + "\",\"lat\":-1.0,\"longt\":-1.0,\"support\":0,\"unsupport\":0,\"views_detail\":1,\"views_feed\":2,"
                + "\"profile_picture\":\"\",\"token\":\"t\"}";
    }

    /**
     * Reads only rows the ListView has laid out (getChildCount), each followed by ';', so five
     * rows give five separators; rows not laid out would be missed.
     */
    private static String texts(ListView list, int id) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            all.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(';');
        }
        return all.toString();
    }

    // Job 11: the country's reporters ranked by news_so_far with medals; a tap lists that
    // reporter's Approved reports, newest first.
    @Test
    public void ranksReportersAndOpensTheirReports() {
        // e belongs to gb and must not appear. r3 is a Draft by b and r4 belongs to a, so only r1
        // and r2 should show for b.
        FirebaseDatabase.getInstance().importJson("{\"showed\":true,\"users\":{" + user("a", "us", 12) + ","
                + user("b", "us", 40) + "," + user("c", "us", 7) + "," + user("d", "us", 3) + "," + user("e", "gb", 99)
                + ",\"f\":{\"uid\":\"f\",\"name\":\"Name f\",\"section\":\"us\",\"profile_picture\":\"\"}"
                + "},\"reports\":{\"us\":{" + report("r1", "b", "Approved", 1000) + "," + report("r2", "b", "Approved", 3000)
                + "," + report("r3", "b", "Draft", 5000) + "," + report("r4", "a", "Approved", 4000) + "}}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Medals.class).putExtra("iso", "us");
        Medals medals = Robolectric.buildActivity(Medals.class, intent).setup().get();
        Phone.settle();

        ListView list = medals.findViewById(R.id.list);
        // f has no news_so_far stored, which counts as 0.
        assertEquals("Name b;Name a;Name c;Name d;Name f;", texts(list, R.id.name));
        assertEquals("40;12;7;3;0;", texts(list, R.id.news_so_far));
        // Ranks run from 1 upward with no ties among 40, 12, 7, 3 and 0.
        assertEquals("1;2;3;4;5;", texts(list, R.id.number));
        // Gold, silver and bronze for ranks 1 to 3 in that order, each drawable matched by the
        // resource it was created from.
        int[] medal = {R.drawable.gold, R.drawable.silver, R.drawable.bronze};
        for (int i = 0; i < 3; i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.medal);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertEquals(medal[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        // Rank 4 gets no medal; its image is hidden but keeps its space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, list.getChildAt(3).findViewById(R.id.medal).getVisibility());

        // Row 0 is b, the top reporter; the started intent carries the uid as "id" and the country
        // as "iso".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(medals).getNextStartedActivity();
        assertEquals(SeeYourReports1.class.getName(), started.getComponent().getClassName());
        assertEquals("b", started.getStringExtra("id"));
        assertEquals("us", started.getStringExtra("iso"));

        SeeYourReports1 reports = Robolectric.buildActivity(SeeYourReports1.class, started).setup().get();
        Phone.settle();
        assertEquals("Name b", ((TextView) reports.findViewById(R.id.app_name)).getText().toString());
        ListView rows = reports.findViewById(R.id.listview);
        // r2 at time 3000 comes before r1 at 1000.
        assertEquals("Text r2;Text r1;", texts(rows, R.id.text));
    }
}
