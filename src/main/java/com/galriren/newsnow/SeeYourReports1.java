/*
 * Shows, as a newest-first list, the approved reports of one author in one country, both given by
 * the launching intent. onCreate reads the "id" and "iso" extras and hides the publish button. It
 * also starts two one-shot Firebase reads: the author's name for the title, and a global "showed"
 * flag that decides whether view counts appear. Each onResume queries "reports/<iso>" for entries
 * whose author_id matches, copies each approved Report into a string-keyed map and sorts the maps
 * by timestamp. formatToList then builds every row by hand, and a tap on a row opens DetailReport.
 * The articles list and the showing flag are shared by the query callback and the adapter.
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
import android.util.Log;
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

public class SeeYourReports1 extends AppCompatActivity{

    private FirebaseDatabase database;
    private ListView reports;
    /**
     * Rows built by refresh and read by position in the adapter and its click handlers; each
     * non-empty query result replaces it with a new list.
     */
    private ArrayList<HashMap<String, Object>> articles;
    /**
     * Author key and country code from the launching intent; loading_iso selects the child under
     * "reports" and is copied into every row as COUNTRY.
     */
    private String id, loading_iso;
    /**
     * Starts true, so counts show until the "showed" value arrives; rows drawn before that read
     * finishes keep the old setting until they are drawn again.
     */
    private boolean showing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        id = getIntent().getStringExtra("id");
        loading_iso = getIntent().getStringExtra("iso");

        setContentView(R.layout.activity_see_your_reports);

        final TextView title = (TextView) findViewById(R.id.app_name);

        ImageButton x = (ImageButton) findViewById(R.id.x);
        Button publish = (Button) findViewById(R.id.publish);
        publish.setVisibility(View.GONE);

        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reports = (ListView) findViewById(R.id.listview);

        database = FirebaseDatabase.getInstance();

        // One-shot read of users/<id>/name fills the title; a cancelled read is ignored and leaves
        // the title as the layout set it.
        database.getReference("users").child(id).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                title.setText(dataSnapshot.getValue(String.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Read once per activity; formatToList checks the value each time a row is drawn, not when
        // the adapter is created.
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

        // Runs on every resume, including the first one after onCreate, so returning from another
        // screen reloads the list; a missing "id" extra skips loading.
        if (id != null) {
            refresh();
        }
    }

    private void refresh() {
        // Selects children of reports/<iso> whose author_id equals id; the single-value listener
        // fetches once, so the list does not update live, only on the next resume.
        database.getReference("reports").child(loading_iso).orderByChild("author_id").equalTo(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When nothing matches, only a toast is shown and any list already on screen is
                // left as it was.
                if (dataSnapshot.exists()) {
                    // A fresh list on each result keeps rows from piling up across resumes.
                    articles = new ArrayList<>();

                    for (DataSnapshot s : dataSnapshot.getChildren()) {
                        //Check if it is approved
                        if (s.child("status").getValue(String.class).equals("Approved")) {
                            // Maps the snapshot onto Report fields, which are then copied under
                            // the upper-case keys the adapter reads.
                            Report report = s.getValue(Report.class);

                            Log.v("MODEL1", report.toMap().toString());

                            HashMap<String, Object> obj = new HashMap<>();

                            obj.put("ID", report.id);
                            obj.put("USER_ID", report.author_id);
                            obj.put("TEXT", report.text);
                            obj.put("NAME", report.author);
                            obj.put("PROFILE_PICTURE", report.profile_picture);
                            obj.put("IMAGES", report.images);
                            obj.put("VIDEOS", report.videos);
                            obj.put("COUNTRY", loading_iso);
                            obj.put("TOKEN", report.token);

                            // report.time is read as epoch milliseconds and formatted in the
                            // device locale as month, day, hour, minute and AM/PM, with no year.
                            Date date = new Date();

                            date.setTime(report.time);
                            String formattedDate = new SimpleDateFormat("MMM dd, h:mm a", Locale.getDefault()).format(date);

                            obj.put("DATE", formattedDate);
                            // The raw timestamp is kept as a string so the sort below can parse it
                            // back into a long.
                            obj.put("LONG_DATE", String.valueOf(report.time));

                            // The adapter hides the tag only when this string equals a single
                            // space; any other value, including the text a null becomes, is shown
                            // with a "#" prefix.
                            obj.put("HASHTAG", String.valueOf(report.hashtag));
                            obj.put("LAT", String.valueOf(report.lat));
                            obj.put("LONGT", String.valueOf(report.longt));

                            obj.put("SUPPORTED", String.valueOf(report.support));
                            obj.put("UNSUPPORTED", String.valueOf(report.unsupport));

                            // View counts keep their original objects and are joined to label text
                            // only when a row is drawn.
                            obj.put("VIEWS_FEED", report.views_feed);
                            obj.put("VIEWS_DETAIL", report.views_detail);

                            articles.add(obj);
                        }
                    }

                    // Descending order, because b is compared to a: timestamps 100 and 200 end up
                    // ordered 200, 100.
                    Collections.sort(articles, new Comparator<HashMap<String, Object>>() {
                        @Override
                        public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                            Long a = Long.parseLong(String.valueOf(o1.get("LONG_DATE")));
                            Long b = Long.parseLong(String.valueOf(o2.get("LONG_DATE")));

                            return b.compareTo(a);
                        }
                    });

                    // If every match was unapproved the list is empty, so the adapter is not
                    // replaced and earlier rows stay on screen.
                    if (articles.size() > 0) {
                        formatToList();
                    }
                } else {
                    Toast.makeText(SeeYourReports1.this, R.string.no_reports_found, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void formatToList() {
        // The from/to arrays bind only NAME, but getView is overridden without calling super, so
        // this method fills every field itself.
        SimpleAdapter adapter = new SimpleAdapter(this, articles, R.layout.report, new String[] {"NAME"}, new int[] {R.id.name}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, so every field below is set again to stop a previous
                // report's values showing through.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.report, parent, false);
                }

                TextView name = (TextView) convertView.findViewById(R.id.name);

                TextView views_clicks = (TextView) convertView.findViewById(R.id.views_clicks);
                TextView views_feed = (TextView) convertView.findViewById(R.id.views_feed);

                // Hidden counts are made INVISIBLE rather than GONE, so they keep their space and
                // the row height does not change with the flag.
                if (showing) {
                    views_feed.setVisibility(View.VISIBLE);
                    views_clicks.setVisibility(View.VISIBLE);

                    views_clicks.setText(SeeYourReports1.this.getString(R.string.clicked) + " " + articles.get(position).get("VIEWS_DETAIL"));
                    views_feed.setText(SeeYourReports1.this.getString(R.string.seen) + " " + articles.get(position).get("VIEWS_FEED"));
                } else {
                    views_clicks.setVisibility(View.INVISIBLE);
                    views_feed.setVisibility(View.INVISIBLE);
                }


                TextView time = (TextView) convertView.findViewById(R.id.time);
                TextView text = (TextView) convertView.findViewById(R.id.text);
                NetworkImageView profile = (NetworkImageView) convertView.findViewById(R.id.profile);

                final LinearLayout content = (LinearLayout) convertView.findViewById(R.id.content);

                HashMap<String, Object> map = articles.get(position);

                name.setText(map.get("NAME").toString());
                text.setText(map.get("TEXT").toString());
                time.setText(map.get("DATE").toString());

                // Crops a square from the centre of the source, since x and y are half the excess
                // width and height, then draws it as a circle of diameter size; for a 200x300
                // source, size is 200, x is 0 and y is 50.
                profile.setTransformation(new ImageRequest.Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source, int width, int height) {
                        int size = Math.min(source.getWidth(), source.getHeight());

                        int x = (source.getWidth() - size) / 2;
                        int y = (source.getHeight() - size) / 2;

                        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                        // createBitmap can return the source itself when the crop covers all of
                        // it; recycling the source is only allowed when a separate copy was made.
                        if (squaredBitmap != source) {
                            source.recycle();
                        }

                        // The clamped shader paints the squared bitmap through a circle of radius
                        // size/2 at its centre, so only pixels inside the circle are drawn; for
                        // size 200 the circle sits at (100, 100) with radius 100.
                        Bitmap outputBitmap = Bitmap.createBitmap(size, size, source.getConfig()) ;
                        Canvas canvas = new Canvas(outputBitmap);
                        Paint paint = new Paint();
                        BitmapShader shader = new BitmapShader(squaredBitmap,
                                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        paint.setAntiAlias(true);
                        float r = size/2f;
                        canvas.drawCircle(r, r, r, paint);

                        squaredBitmap.recycle();
                        return outputBitmap;
                    }

                    @Override
                    public String key() {
                        return "circle";
                    }
                });

                // The profile URL is loaded through the shared image loader; the circle
                // transformation set just above is applied to the loaded bitmap.
                profile.setImageUrl(map.get("PROFILE_PICTURE").toString(), App.getInstance().getImageLoader());

                // Removes the media a recycled row held before this report's images and videos are
                // added.
                content.removeAllViews();

                if (map.get("IMAGES") != null) {
                    for (String imageUrl : (ArrayList<String>) map.get("IMAGES")) {
                        NetworkImageView imageView = new NetworkImageView(SeeYourReports1.this);
                        imageView.setImageUrl(imageUrl, App.getInstance().getImageLoader());

                        // Each image is as wide as the screen in pixels, and adjustViewBounds lets
                        // its height follow the image's aspect ratio.
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(5, 5, 5, 5);

                        imageView.setLayoutParams(params);
                        imageView.setAdjustViewBounds(true);
                        content.addView(imageView);
                    }
                }

                if (map.get("VIDEOS") != null) {
                    for (String videoUrl : (ArrayList<String>) map.get("VIDEOS")) {
                        final RelativeLayout container = new RelativeLayout(SeeYourReports1.this);
                        // Each video box is the screen width by 400 dp, converted to pixels with
                        // convertDpToPixel.
                        final RelativeLayout.LayoutParams con = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) convertDpToPixel(400));
                        con.setMargins(5, 5, 5, 5);

                        container.setLayoutParams(con);

                        final VideoView mVideoView = new VideoView(SeeYourReports1.this);

                        mVideoView.setVideoURI(Uri.parse(videoUrl));

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);

                        params.addRule(RelativeLayout.ALIGN_PARENT_START);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                        params.addRule(RelativeLayout.ALIGN_PARENT_END);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                        params.setMargins(5, 5, 5, 5);
                        params.addRule(RelativeLayout.CENTER_VERTICAL);

                        mVideoView.setLayoutParams(params);
                        // Seeks 100 ms in so a frame can show before playback; the completion
                        // listener returns to the same point and shows the play button again.
                        mVideoView.seekTo(100);

                        final ImageButton play = new ImageButton(SeeYourReports1.this);

                        container.addView(mVideoView);

                        play.setBackgroundResource(R.drawable.transparent_drawable);

                        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        playParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        playParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        play.setLayoutParams(playParams);
                        play.setImageResource(android.R.drawable.ic_media_play);

                        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mVideoView.seekTo(100);
                                play.setVisibility(View.VISIBLE);
                            }
                        });

                        // The centred play button starts playback and stays hidden until the video
                        // completes.
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mVideoView.start();
                                play.setVisibility(View.INVISIBLE);
                            }
                        });

                        container.addView(play);
                        content.addView(container);
                    }
                }

                final TextView hashtag = (TextView) convertView.findViewById(R.id.hashtag);

                // A single space stands for "no hashtag" and removes the tag view from the layout.
                if (map.get("HASHTAG").equals(" ")) {
                    hashtag.setVisibility(View.GONE);
                } else {
                    hashtag.setVisibility(View.VISIBLE);
                    hashtag.setText("#" + map.get("HASHTAG").toString());
                }

                // Passes the row's country and id, the two values that locate the report under
                // "reports".
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SeeYourReports1.this, DetailReport.class);

                        intent.putExtra("COUNTRY", articles.get(position).get("COUNTRY").toString());
                        intent.putExtra("ID", articles.get(position).get("ID").toString());

                        startActivity(intent);
                    }
                });

                return convertView;
            }
        };

        reports.setAdapter(adapter);
    }

    /**
     * Scales by densityDpi / 160 (DENSITY_DEFAULT): at 480 dpi, 400 dp gives 400 × 3 = 1200 px.
     */
    public float convertDpToPixel(float dp){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

}
