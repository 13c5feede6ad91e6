/*
 * Lists the current user's reports for the country code passed in the launching intent's "ISO"
 * extra, newest first, and lets the user open or edit each one. onCreate sets up the header and
 * reads the "showed" flag once, which decides whether view and click counts appear in rows. Each
 * onResume re-reads the reports under that country once, keeps those whose author_id matches the
 * saved user ID, and turns each into a map of display strings in the shared articles list.
 * formatToList then builds a fresh adapter whose getView fills each row from that list by
 * position. Tapping a row opens DetailReport; the row's edit button passes every field of the
 * report to EditPublished.
 */
package com.galriren.newsnow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SeeYourReports extends AppCompatActivity {

    /**
     * The list whose adapter is replaced by formatToList on every load.
     */
    private ListView reports;

    /**
     * One map per matching report, sorted newest first; each refresh builds a new list, which
     * getView and the row click handler read by position.
     */
    private ArrayList<HashMap<String, Object>> articles;

    /**
     * Set in onCreate, which runs before onResume, so refresh always finds it assigned.
     */
    private FirebaseDatabase database;

    /**
     * Set once from the "showed" node; rows bound before that read returns use the field's default
     * of false and hide the counters.
     */
    private boolean showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_your_reports);

        TextView title = (TextView)findViewById(R.id.app_name);
        title.setText(R.string.my_reports);

        ImageButton x = (ImageButton)findViewById(R.id.x);
        Button publish = (Button)findViewById(R.id.publish);
        // GONE rather than INVISIBLE, so the hidden publish button takes no space in the header.
        publish.setVisibility(View.GONE);

        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reports = (ListView)findViewById(R.id.listview);

        database = FirebaseDatabase.getInstance();
        // A single-value listener reads the flag once; later changes to "showed" do not reach this
        // screen until it is created again.
        database.getReference("showed").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                showing = dataSnapshot.getValue(Boolean.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the list both on first start and on return from the edit
        // or detail screens.
        refresh();
    }

    private void refresh() {
        // Reads the node reports/<ISO> once, with ISO taken from the intent that started this
        // activity.
        database.getReference("reports").child(getIntent().getStringExtra("ISO")).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A new list on each load means a report no longer in the database drops out after
                // the next refresh.
                articles = new ArrayList<HashMap<String, Object>>();
                for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                    //keep only the reports written by the current user.
                    if (snapshot.child("author_id").getValue(String.class).equals(getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " "))) {
                        // The map keys set here are the exact keys that getView and the edit
                        // button read back.
                        Report report = snapshot.getValue(Report.class);
                        HashMap<String, Object> mediaItem = new HashMap<String, Object>();
                        mediaItem.put("ID", report.id); //0
                        mediaItem.put("USER_ID", report.author_id); //1
                        mediaItem.put("TEXT", report.text); //2
                        mediaItem.put("NAME", report.author); //3
                        mediaItem.put("PROFILE_PICTURE", report.profile_picture); //4
                        mediaItem.put("IMAGES", report.images); //5
                        mediaItem.put("VIDEOS", report.videos); //6
                        mediaItem.put("TOKEN", report.token); //7

                        Date date = new Date(report.time);
                        // The date is formatted once for display in the device's locale, while
                        // LONG_DATE keeps the raw milliseconds for sorting and for the editor.
                        SimpleDateFormat format = new SimpleDateFormat("MMM dd, h:mm a", Locale.getDefault());
                        mediaItem.put("DATE", format.format(date)); //8
                        mediaItem.put("LONG_DATE", String.valueOf(report.time)); //9

                        // getView hides the hashtag only when this string is a single space.
                        mediaItem.put("HASHTAG", String.valueOf(report.hashtag)); //10

                        mediaItem.put("LAT", String.valueOf(report.lat)); //11
                        mediaItem.put("LONGT", String.valueOf(report.longt)); //12

                        // Counters are stored as strings because the edit button passes them on as
                        // string extras.
                        mediaItem.put("SUPPORTED", String.valueOf(report.support));
                        mediaItem.put("UNSUPPORTED", String.valueOf(report.unsupport));

                        mediaItem.put("VIEWS_FEED", String.valueOf(report.views_feed));
                        mediaItem.put("VIEWS_DETAIL", String.valueOf(report.views_detail));

                        articles.add(mediaItem);
                    }
                }

                // Parses LONG_DATE back to a long and compares the second to the first, giving
                // descending order: times 2000 and 1000 sort as 2000 then 1000, newest on top.
                Collections.sort(articles, new Comparator<HashMap<String, Object>>() {
                    @Override
                    public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                        Long date1 = Long.parseLong(String.valueOf(o1.get("LONG_DATE")));
                        Long date2 = Long.parseLong(String.valueOf(o2.get("LONG_DATE")));

                        return date2.compareTo(date1);
                    }
                });

                // The adapter is replaced on every load, even with no matching reports, so a
                // list set by an earlier load doesn't stay on screen.
                formatToList();
                if (articles.size() == 0) {
                    // Shown after the adapter is set, so the empty adapter is already in place.
                    Toast.makeText(SeeYourReports.this, "No reports found!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Kept as a field so it stays reachable after formatToList returns; each call replaces it.
     */
    SimpleAdapter adapter;
    private void formatToList() {
        // getView is overridden without calling super, so all binding happens below and the NAME
        // mapping given here is not what fills the rows.
        adapter = new SimpleAdapter(this, articles, R.layout.report_edit, new String[] {"NAME"}, new int[] {R.id.name}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so each branch below sets visibility and content explicitly
                // to overwrite whatever the earlier row left in the view.
                View v = convertView;
                if (v == null) {
                    v = getLayoutInflater().inflate(R.layout.report_edit, parent, false);
                }

                TextView name = (TextView)v.findViewById(R.id.name);
                TextView clicks = (TextView)v.findViewById(R.id.views_clicks);
                TextView views = (TextView)v.findViewById(R.id.views_feed);

                // Both counters are set VISIBLE or INVISIBLE on every bind; setting only one
                // branch would leak the other row's state through recycling.
                if (showing) {
                    views.setVisibility(View.VISIBLE);
                    clicks.setVisibility(View.VISIBLE);

                    clicks.setText(getString(R.string.clicked) + " " + articles.get(position).get("VIEWS_DETAIL"));
                    views.setText(getString(R.string.seen) + " " + articles.get(position).get("VIEWS_FEED"));
                } else {
                    clicks.setVisibility(View.INVISIBLE);
                    views.setVisibility(View.INVISIBLE);
                }

                TextView time = (TextView)v.findViewById(R.id.time);
                TextView text = (TextView)v.findViewById(R.id.text);

                NetworkImageView profile_picture = (NetworkImageView)v.findViewById(R.id.profile);

                final LinearLayout content = (LinearLayout)v.findViewById(R.id.content);

                // Captured as final so the edit button's listener can read this row's fields when
                // clicked.
                final HashMap<String, Object> mediaItem = articles.get(position);

                name.setText(mediaItem.get("NAME").toString());
                text.setText(mediaItem.get("TEXT").toString());
                time.setText(mediaItem.get("DATE").toString());

                // Crops the downloaded profile picture to its centred square and draws it as a
                // circle.
                profile_picture.setTransformation(new ImageRequest.Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source, int targetWidth, int targetHeight) {
                        // The square's side is the shorter edge, so the crop never exceeds the
                        // picture.
                        int size = Math.min(source.getWidth(), source.getHeight());

                        // The crop starts at half the difference, so the square is the centre of a
                        // non-square picture; for 300x200 it starts at x 50, y 0 and is 200x200.
                        int x = (source.getWidth() - size) / 2;
                        int y = (source.getHeight() - size) / 2;

                        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                        // createBitmap can return the source itself when the crop covers the whole
                        // picture, so source is recycled only when a separate bitmap was made.
                        if (squaredBitmap != source) {
                            source.recycle();
                        }

                        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        // The shader paints the cropped square's pixels into whatever shape is
                        // drawn next; CLAMP repeats edge pixels if the shape reaches past the
                        // square.
                        BitmapShader shader = new BitmapShader (squaredBitmap,
                                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        paint.setAntiAlias(true);

                        // The circle is centred in the square with radius half its side: for size
                        // 200 it is centred at 100,100 with radius 100, touching all four edges,
                        // and pixels outside it are not drawn.
                        float r = size/2f;
                        canvas.drawCircle(r, r, r, paint);

                        // The square is no longer needed once its pixels are drawn into the new
                        // bitmap.
                        squaredBitmap.recycle();
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        return "circle";
                    }
                });

                // Loads through the app-wide image loader, which applies the circle transformation
                // set just above.
                profile_picture.setImageUrl(mediaItem.get("PROFILE_PICTURE").toString(), App.getInstance().getImageLoader());

                // Clears media left by whatever row this view showed before, so images and videos
                // don't pile up across recycles.
                content.removeAllViews();

                // Reports without images or videos hold null here and get no media views.
                if (mediaItem.get("IMAGES") != null) {

                    final ArrayList<String> imageUrls = (ArrayList<String>) mediaItem.get("IMAGES");
                    for (String imageUrl: imageUrls) {
                        NetworkImageView image = new NetworkImageView(SeeYourReports.this);
                        image.setImageUrl(imageUrl, App.getInstance().getImageLoader());
                        // Each image is as wide as the screen; WRAP_CONTENT height with
                        // adjustViewBounds keeps its aspect ratio.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(5,5,5,5);
                        image.setLayoutParams(params);
                        image.setAdjustViewBounds(true);
                        content.addView(image);
                    }
                }
                if (mediaItem.get("VIDEOS") != null) {

                    final ArrayList<String> videoUrls = (ArrayList<String>) mediaItem.get("VIDEOS");
                    for (String videoUrl: videoUrls) {
                        final RelativeLayout container = new RelativeLayout(SeeYourReports.this);
                        // Each video sits in a screen-wide box 400dp tall, converted to pixels for
                        // this device.
                        RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int)convertDpToPixel(400f));
                        frame.setMargins(5,5,5,5);
                        container.setLayoutParams(frame);

                        //video
                        final VideoView mVideoView = new VideoView(SeeYourReports.this);
                        mVideoView.setVideoURI(Uri.parse(videoUrl));

                        // The start, end, left and right rules stretch the video across the box,
                        // and CENTER_VERTICAL centres it in the 400dp height.
                        RelativeLayout.LayoutParams videoViewLayout = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        videoViewLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
                        videoViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        videoViewLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
                        videoViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        videoViewLayout.setMargins(5,5,5,5);
                        videoViewLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                        mVideoView.setLayoutParams(videoViewLayout);

                        //seek a little so a frame is shown before playback
                        mVideoView.seekTo(100);

                        // The play button is added after the video, so it is drawn on top and
                        // centred over it.
                        final ImageButton play = new ImageButton(SeeYourReports.this);

                        container.addView(mVideoView);

                        play.setBackgroundResource(R.drawable.transparent_drawable);
                        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        playParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        playParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        play.setLayoutParams(playParams);
                        play.setImageResource(android.R.drawable.ic_media_play);

                        // When playback ends the video rewinds to the same preview frame and the
                        // play button returns.
                        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mVideoView.seekTo(100);
                                play.setVisibility(View.VISIBLE);
                            }
                        });

                        // Starts playback and hides the button until completion brings it back.
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mVideoView.start();
                                play.setVisibility(View.INVISIBLE);
                            }
                        });

                        container.addView(play);
                        content.addView(container);
                    }
                }

                TextView hashtag = (TextView)v.findViewById(R.id.hashtag);
                // A single space marks a report without a hashtag; any other value is shown with a
                // leading #.
                if (mediaItem.get("HASHTAG").equals(" ")) { hashtag.setVisibility(View.GONE); } else {
                    hashtag.setVisibility(View.VISIBLE);
                    hashtag.setText("#" + mediaItem.get("HASHTAG").toString());
                }

                Button edit = (Button)v.findViewById(R.id.edit);
                // Extras are read from mediaItem, the map captured when this row was bound.
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(SeeYourReports.this, EditPublished.class);
                        i.putExtra("ISO", getIntent().getStringExtra("ISO"));
                        //the editor receives all report fields through the intent.
                        i.putExtra("EDIT", true);

                        i.putExtra("ID", mediaItem.get("ID").toString());
                        i.putExtra("USER_ID", mediaItem.get("USER_ID").toString());
                        i.putExtra("TEXT", mediaItem.get("TEXT").toString());
                        i.putExtra("NAME", mediaItem.get("NAME").toString());
                        i.putExtra("PROFILE_PICTURE", mediaItem.get("PROFILE_PICTURE").toString());
                        // The media lists are passed as they are, including null when the report
                        // has none.
                        i.putExtra("IMAGES", (ArrayList<String>) mediaItem.get("IMAGES"));
                        i.putExtra("VIDEOS", (ArrayList<String>) mediaItem.get("VIDEOS"));
                        i.putExtra("TOKEN", mediaItem.get("TOKEN").toString());

                        // DATE is formatted again from LONG_DATE with the same pattern used in
                        // refresh, so the editor receives the same text the row shows.
                        Date date = new Date((Long.valueOf(mediaItem.get("LONG_DATE").toString())));
                        SimpleDateFormat format = new SimpleDateFormat("MMM dd, h:mm a", Locale.getDefault());
                        i.putExtra("DATE", format.format(date));

                        i.putExtra("LONG_DATE", mediaItem.get("LONG_DATE").toString());
                        i.putExtra("HASHTAG", mediaItem.get("HASHTAG").toString());

                        i.putExtra("LAT", mediaItem.get("LAT").toString());
                        i.putExtra("LONGT", mediaItem.get("LONGT").toString());

                        i.putExtra("SUPPORTED", mediaItem.get("SUPPORTED").toString());
                        i.putExtra("UNSUPPORTED", mediaItem.get("UNSUPPORTED").toString());

                        i.putExtra("VIEWS_FEED", mediaItem.get("VIEWS_FEED").toString());
                        i.putExtra("VIEWS_DETAIL", mediaItem.get("VIEWS_DETAIL").toString());

                        startActivity(i);
                    }
                });

                // The whole row opens the detail screen, while the edit button above handles its
                // own clicks.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SeeYourReports.this, DetailReport.class);
                        intent.putExtra("COUNTRY", getIntent().getStringExtra("ISO"));
                        // The ID is looked up in articles at click time, using the position
                        // captured when the row was bound.
                        intent.putExtra("ID", articles.get(position).get("ID").toString());
                        startActivity(intent);
                    }
                });

                return v;
            }
        };
        // Setting a new adapter makes the list redraw every row from the new articles list.
        reports.setAdapter(adapter);
    }

    /**
     * Converts density-independent pixels to real pixels by scaling with densityDpi over the 160
     * dpi baseline: 400dp at 480 dpi gives 400 × 3 = 1200 pixels.
     */
    public float convertDpToPixel(float dp){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
