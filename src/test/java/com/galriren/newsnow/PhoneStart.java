/*
 * Resolves the app's launcher activity through the package manager and launches it on a prepared
 * phone. It then walks the window's view tree into a list of text lines. Next it scrolls the feed
 * one screen height at a time, and after each scroll it adds only the rows whose adapter position
 * is past the highest one already printed. Last it prints a header with the activity's simple
 * name, followed by every collected line. Nothing is asserted, so the run fails only if something
 * throws.
 */
package com.galriren.newsnow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README: mvn -B test -Pstart). Plays the phone: SIM country from -Dsim.country (default
 * us), location permission granted, stubs/database.json loaded into the database stand-in; then it
 * launches the manifest's launcher activity, lets the work finish and prints the screen top to
 * bottom, scrolling the feed to its end. The plain test run leaves it out (not named *Test).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Without -Dsim.country, the SIM reports "us".
        Phone.simCountry(System.getProperty("sim.country", "us"));
        Phone.grantLocation();
        FirebaseDatabase.getInstance().importJson(new String(Files.readAllBytes(new File("stubs/database.json").toPath()),
                StandardCharsets.UTF_8));

        // Limiting the query to this package keeps launcher activities of other apps out.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; if the manifest has no launcher activity, get(0) throws.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(start, launcher).setup();
        Phone.settle();
        Activity activity = controller.get();

        // The decor view holds the whole window, so the toolbar and any overlays are printed as
        // well as the content.
        View root = activity.getWindow().getDecorView();
        List<String> lines = new ArrayList<>();
        print(root, lines);
        // feed is null when the launched activity has no articles view; the loop and lastRow both
        // allow for that.
        RecyclerView feed = activity.findViewById(R.id.articles);
        // shown is the highest adapter position printed so far, and -1 when no row is attached.
        int shown = lastRow(feed);
        while (feed != null && feed.canScrollVertically(1)) {
            // Scrolls one viewport down, then settles so the new rows can bind and load.
            feed.scrollBy(0, feed.getHeight());
            Phone.settle();
            for (int i = 0; i < feed.getChildCount(); i++) {
                View row = feed.getChildAt(i);
                // Skips rows printed before. For example, if rows 0–4 were printed and rows 3–8
                // are now attached, only 5–8 are added.
                if (feed.getChildAdapterPosition(row) > shown) {
                    print(row, lines);
                }
            }
            shown = Math.max(shown, lastRow(feed));
        }
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        for (String line : lines) {
            System.out.println(line);
        }
    }

    /**
     * Returns the highest adapter position among the attached children, or -1 when there are none.
     */
    private static int lastRow(RecyclerView feed) {
        int last = -1;
        for (int i = 0; feed != null && i < feed.getChildCount(); i++) {
            last = Math.max(last, feed.getChildAdapterPosition(feed.getChildAt(i)));
        }
        return last;
    }

    // Visible texts in view order: rows of the feed one line each, other views one line each.
    private static void print(View view, List<String> lines) {
        // isShown() is false when the view or any ancestor is not visible, and such views are
        // skipped with their whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields extend TextView, so their text is printed too.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                lines.add(text.toString().trim());
            }
        } else if (view.getParent() instanceof RecyclerView) {
            List<String> row = new ArrayList<>();
            collect(view, row);
            lines.add("  [row] " + String.join(" | ", row));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), lines);
            }
        }
    }

    private static void collect(View view, List<String> row) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Line breaks become spaces so each row stays on one output line.
                row.add(text.toString().trim().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
