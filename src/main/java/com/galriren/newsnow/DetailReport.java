/*
 * Shows one news report from the Firebase Realtime Database at reports/country/id, where the
 * report is named by the "ID" and "COUNTRY" intent extras, and lets a logged-in user other than
 * its author support or unsupport it. onCreate starts three reads: a single read of the "showed"
 * flag, a single read of the user's supports node, and a single read of the report. The supports
 * read then attaches a live listener on the report that redraws the support percentage and wires
 * the vote buttons. The single report read fills in the author, time, hashtags, text, images,
 * videos and location, and counts one detail view. The map arrives on its own through onMapReady,
 * and setLocation and onMapReady share mLat, mLongt and map_ready so that a location is shown
 * whichever of the two comes first. onDestroy detaches the live listener.
 */
package com.galriren.newsnow;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The fields are filled in onCreate and then used by database callbacks and click handlers that
 * run after onCreate has returned.
 */
public class DetailReport extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        OnMapReadyCallback {
    ImageButton camera, location;
    ImageButton share;
    TextView    clicks, counter, text, name, hashtags, time, seen;
    ProgressBar progressBar;
    TextView    progressText;
    ProgressBar percentage;
    TextView    percentage_supported;
    Button      support;
    Button      unsupport;
    GoogleMap  mMap;
    private Marker marker;
    ScrollView scroll;
    /**
     * Starts as true and is replaced by the "showed" database flag when that read arrives. The
     * report callback uses whatever value the field holds at that moment.
     */
    Boolean    showing = true;
    FirebaseDatabase database;
    NetworkImageView profile;

    /**
     * Both come from the intent and, under "reports", form the path that every read and write of
     * this report uses.
     */
    String id, country;
    /**
     * Set by the single report read. Until then it is null, so the creator check in the live
     * listener does not match any user ID and the vote buttons get wired.
     */
    private String id_of_the_creator;
    /**
     * Kept so onDestroy can detach the live listener. It stays null until the supports read has
     * completed.
     */
    private ValueEventListener reportListener;

    LinearLayout container_for_images_videos;

    RelativeLayout containerLayout;
    RelativeLayout location_section;
    /**
     * A value of -1 means no location is waiting. Both must differ from -1 for onMapReady to pass
     * them on.
     */
    private double mLat = -1, mLongt = -1;
    /**
     * When the map is ready, it posts work to the UI thread that reveals the location section,
     * scrolls down, moves the camera to zoom 15 on the point and adds a fixed marker. Otherwise it
     * only stores the coordinates.
     */
    private void setLocation(final double lat, final double longt){
        // If the map callback hasn't fired yet, the location is kept and onMapReady shows it.
        if(map_ready) {
            final LatLng pos = new LatLng(lat, longt);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    location_section.setVisibility(View.VISIBLE);
                    scroll.smoothScrollTo(0, scroll.getMaxScrollAmount());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15.0f));
                    marker = mMap.addMarker(new MarkerOptions().position(pos).title("My Location").draggable(false));
                }
            });
        } else {
            Log.v("MAP", "NOT READY");
            mLat = lat;
            mLongt = longt;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_reports);
        database = FirebaseDatabase.getInstance();
        // The flag is read once and decides whether the view and click counts are shown.
        database.getReference("showed").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                showing = dataSnapshot.getValue(Boolean.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        clicks = (TextView) findViewById(R.id.click);
        seen = (TextView) findViewById(R.id.seen);
        // Both extras are used as child keys in every database path below, so this screen needs
        // them.
        id = getIntent().getStringExtra("ID");
        country = getIntent().getStringExtra("COUNTRY");
        share = (ImageButton) findViewById(R.id.share);
        location_section = (RelativeLayout) findViewById(R.id.location_section);
        containerLayout = (RelativeLayout) findViewById(R.id.container);
        containerLayout.measure(0, 0);
        scroll = (ScrollView) findViewById(R.id.scroll);
        container_for_images_videos = (LinearLayout) findViewById(R.id.containerForImagesAndVideos);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, possibly after the report has already been
        // read.
        mapFragment.getMapAsync(this);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.finding_location);
        Button publish = (Button) findViewById(R.id.publish);
        // This screen hides the publish button and the app title.
        publish.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.app_name);
        title.setVisibility(View.GONE);
        ImageButton x = (ImageButton) findViewById(R.id.x);
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hashtags = (TextView) findViewById(R.id.hashtags);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        counter = (TextView) findViewById(R.id.counter);
        text = (TextView) findViewById(R.id.text);
        percentage = (ProgressBar) findViewById(R.id.supported_progress);
        support = (Button) findViewById(R.id.support);
        unsupport = (Button) findViewById(R.id.unsupport);
        percentage_supported = (TextView)findViewById(R.id.percentage);

        // The counters are changed by +1 / -1 on the value the server holds, so votes and views
        // from several clicks or devices add up. A missing count is taken as 0.
        final Transaction.Handler addOne = new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Long count = mutableData.getValue(Long.class);
                mutableData.setValue((count == null ? 0 : count) + 1);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        };
        final Transaction.Handler takeOne = new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Long count = mutableData.getValue(Long.class);
                mutableData.setValue((count == null ? 0 : count) - 1);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        };

        // The user ID comes from the "USER_ID" preferences. The default " " stands for a
        // logged-out user, and the click handlers test for exactly that value. users/<id>/supports
        // maps each report id to "S" or "U".
        DatabaseReference myRef = database.getReference("users").child(getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " ")).child("supports");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.v("SS", dataSnapshot.toString());
                // The buttons' selected state is set from the stored vote before the live listener
                // is attached, so the first redraw and the first clicks see the user's previous
                // vote.
                if(dataSnapshot.hasChild(id)){
                    Log.v("SS", dataSnapshot.child(id).getValue(String.class));
                    // Any stored value other than "S" counts as an unsupport.
                    if(dataSnapshot.child(id).getValue(String.class).equals("S")){
                        support.setSelected(true);
                        unsupport.setSelected(false);
                    }else{
                        support.setSelected(false);
                        unsupport.setSelected(true);
                    }
                }
                // A live listener fires now and again on every change to the report, so the
                // percentage follows votes from other users while the screen is open.
                reportListener = database.getReference("reports").child(country).child(id).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final Report report = dataSnapshot.getValue(Report.class);
                        // A deleted report (a dismissed report's notification opens it) shows nothing.
                        if(report == null)
                            return;
                        final Long supp = report.support;
                        final Long unsupp = report.unsupport;

                        int percent;
                        // With no votes the percentage is 0, which avoids dividing by zero.
                        // Integer division truncates, so 3 supports and 1 unsupport give 300/4 =
                        // 75, and 2 of 3 give 66.
                        if((supp + unsupp) == 0){
                            percent = 0;
                        }else{
                            percent = (int) (supp * 100 / (supp + unsupp));
                        }
                        Log.v("P", String.valueOf(percent));
                        // Produces the percentage and the supported_by text on the first line,
                        // then the support count and the users text on the second.
                        String txt = percent + "%" + getResources().getString( R.string.supported_by) + "\n" + supp + " " + getResources().getString( R.string.users);
                        percentage_supported.setText(txt);
                        percentage.setProgress(percent);
                        // The author gets no click handlers, so they cannot vote on their own
                        // report. Each redraw sets the handlers again, replacing the earlier ones.
                        if(!getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " ").equals(id_of_the_creator)) {
                            support.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The default " " means no user is logged in, so a toast is
                                    // shown and nothing is written.
                                    if(!getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " ").equals(" ")) {
                                        // A click on an already selected button withdraws the
                                        // vote: it takes one from the count and deletes the user's
                                        // record. Otherwise it adds one, records "S", and, if
                                        // unsupport was selected, takes one from unsupport. So
                                        // switching from unsupport to support moves one vote:
                                        // support +1, unsupport -1, and the record becomes "S".
                                        if (support.isSelected()) {
                                            database.getReference("reports").child(country).child(id).child("support").runTransaction(takeOne);
                                            database.getReference("users").child(getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " ")).child("supports").child(id).removeValue();
                                            support.setSelected(false);
                                        } else {
                                            database.getReference("reports").child(country).child(id).child("support").runTransaction(addOne);
                                            database.getReference("users").child(getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " ")).child("supports").child(id).setValue("S");
                                            support.setSelected(true);
                                            // The button's local selected state decides whether
                                            // the opposite count is decremented. The server counts
                                            // are not read here.
                                            if(unsupport.isSelected())
                                                database.getReference("reports").child(country).child(id).child("unsupport").runTransaction(takeOne);
                                            unsupport.setSelected(false);
                                        }
                                    }else{
                                        Toast.makeText(DetailReport.this, R.string.please_login_to_support, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // Mirrors the support handler with the roles swapped. The stored
                            // record becomes "U", and a selected support is taken back.
                            unsupport.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " ").equals(" ")) {
                                        if (unsupport.isSelected()) {
                                            database.getReference("reports").child(country).child(id).child("unsupport").runTransaction(takeOne);
                                            database.getReference("users").child(getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " ")).child("supports").child(id).removeValue();
                                            unsupport.setSelected(false);
                                        } else {
                                            database.getReference("reports").child(country).child(id).child("unsupport").runTransaction(addOne);
                                            database.getReference("users").child(getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " ")).child("supports").child(id).setValue("U");
                                            unsupport.setSelected(true);
                                            if(support.isSelected())
                                                database.getReference("reports").child(country).child(id).child("support").runTransaction(takeOne);
                                            support.setSelected(false);
                                        }
                                    }else{
                                        Toast.makeText(DetailReport.this, R.string.please_login_to_unsupport_the_report, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        // Tints the bar from red toward green as the percentage rises, with alpha
                        // 100. At 75% the red is 25*255/100 = 63 and the green is 75*255/100 =
                        // 191.
                        percentage.getProgressDrawable().setColorFilter(Color.argb(100, (100 - percent) * 255 / 100, (percent) * 255 / 100,0), PorterDuff.Mode.MULTIPLY);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // A single read fills in the content that does not change while the screen is open.
        DatabaseReference myReference = database.getReference("reports").child(country).child(id);
        myReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final Report report = dataSnapshot.getValue(Report.class);
                if(report == null)
                    return;
                // The "VIEWS_DETAIL" preferences remember each report id that has been opened,
                // with " " meaning not yet opened. The mark is written before the counter is
                // incremented, so this install counts each report once.
                if(getSharedPreferences("VIEWS_DETAIL", MODE_PRIVATE).getString(id, " ").equals(" ")){
                    getSharedPreferences("VIEWS_DETAIL", MODE_PRIVATE).edit().putString(id, "DONE").apply();
                    database.getReference("reports").child(country).child(id).child("views_detail").runTransaction(addOne);
                }
                // Tapping the author's name opens SeeYourReports1 with the country code and the
                // author's id.
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(DetailReport.this, SeeYourReports1.class);
                        i.putExtra("iso", country);
                        i.putExtra("id", report.author_id);
                        startActivity(i);
                    }
                });
                // INVISIBLE keeps the counts' space in the layout, whereas GONE would not.
                if(showing) {
                    seen.setVisibility(View.VISIBLE);
                    clicks.setVisibility(View.VISIBLE);
                    // These counts come from this single read and do not update later.
                    clicks.setText(getString(R.string.clicked) + " " + report.views_detail);
                    seen.setText(getString(R.string.seen) + " " + report.views_feed);
                }else{
                    clicks.setVisibility(View.INVISIBLE);
                    seen.setVisibility(View.INVISIBLE);
                }
                id_of_the_creator = report.author_id;
                profile = (NetworkImageView) findViewById(R.id.profile);
                // Makes the profile picture round.
                profile.setTransformation(new ImageRequest.Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source, final int maxWidth, final int maxHeight) {
                        // Crops to a square whose side is the shorter edge. The offsets take the
                        // centre square, so a 200x300 image crops rows 50 to 250.
                        final int targetSize = Math.min(source.getWidth(), source.getHeight());
                        final Bitmap bitmap = Bitmap.createBitmap(
                                source,
                                (source.getWidth() - targetSize) / 2, (source.getHeight() - targetSize) / 2, targetSize, targetSize);

                        // createBitmap can return the source itself when the crop covers the whole
                        // image. In that case the source must stay unrecycled because it is still
                        // drawn from.
                        if (bitmap != source)
                            source.recycle();

                        final Bitmap output = Bitmap.createBitmap(targetSize, targetSize, source.getConfig());
                        final Canvas canvas = new Canvas(output);

                        final Paint paint = new Paint();
                        // Drawing the circle with the bitmap shader paints only the inscribed disc
                        // of the square and leaves the corners unpainted.
                        final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        paint.setAntiAlias(true);

                        final float radius = targetSize / 2f;
                        canvas.drawCircle(radius, radius, radius, paint);

                        // The cropped bitmap can be recycled once drawn, because output now holds
                        // its own copy of the pixels.
                        bitmap.recycle();

                        return output;
                    }

                    @Override
                    public String key() {
                        // The key is the same for every image because the transformation has no
                        // parameters.
                        return "circle";
                    }
                });
                profile.setImageUrl(report.profile_picture, App.getInstance().getImageLoader());
                Calendar cl = Calendar.getInstance();
                cl.setTimeInMillis(report.time);
                // Only the hour and minute are shown, formatted in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                time.setText(sdf.format(cl.getTimeInMillis()));
                TextView hash = (TextView) findViewById(R.id.hash);
                // A hashtag that is blank after trimming hides both the hashtag text and the hash
                // label.
                if(report.hashtag.trim().length() > 0){
                    hashtags.setText(report.hashtag);
                }else{
                    hashtags.setVisibility(View.GONE);
                    hash.setVisibility(View.GONE);
                }

                name.setText(report.author);
                text.setText(report.text);

                if(report.images != null){
                    // Each image URL becomes a view as wide as the screen. adjustViewBounds with
                    // wrap-content height lets the height follow the image's aspect ratio. The
                    // container is made visible once anything is added.
                    for(String str : report.images){
                        NetworkImageView newImage = new NetworkImageView(DetailReport.this);
                        newImage.setImageUrl(str, App.getInstance().getImageLoader());
                        LinearLayout.LayoutParams pr =new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                        pr.setMargins(5,5,5,5);
                        newImage.setLayoutParams(pr);
                        newImage.setAdjustViewBounds(true);
                        container_for_images_videos.addView(newImage);
                        container_for_images_videos.setVisibility(View.VISIBLE);
                    }
                }

                if(report.videos != null){
                    // Each video gets a box 5 px narrower than the screen and 400 dp tall, which
                    // holds the VideoView with a play button centred on top of it.
                    for  (String path : report.videos) {
                        final RelativeLayout relativeLayout = new RelativeLayout(DetailReport.this);
                        RelativeLayout.LayoutParams paramsRelative =
                                new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels - 5), (int)convertDpToPixel(400));
                        paramsRelative.setMargins(5,5,5,5);
                        paramsRelative.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        relativeLayout.setLayoutParams(paramsRelative);

                        //Creating a video player
                        final VideoView mVideoView = new VideoView(DetailReport.this);
                        mVideoView.setVideoURI(Uri.parse(path));
                        RelativeLayout.LayoutParams paramsVideo =
                                new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels - 5), LinearLayout.LayoutParams.WRAP_CONTENT);
                        paramsVideo.addRule(RelativeLayout.ALIGN_PARENT_START);
                        paramsVideo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        paramsVideo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        paramsVideo.addRule(RelativeLayout.ALIGN_PARENT_END);
                        paramsVideo.setMargins(5,5,5,5);
                        paramsVideo.addRule(RelativeLayout.CENTER_VERTICAL);
                        paramsVideo.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        mVideoView.setLayoutParams(paramsVideo);
                        // Playback is positioned at 100 ms before it starts, and onCompletion
                        // returns it to the same point.
                        mVideoView.seekTo(100);

                        //Creating play button
                        final ImageButton play = new ImageButton(DetailReport.this);
                        // When a video ends, the play button reappears above it so the video can
                        // be replayed.
                        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                play.setVisibility(View.VISIBLE);
                                play.bringToFront();
                                mVideoView.seekTo(100);

                            }
                        });

                        play.setBackgroundResource(R.drawable.transparent_drawable);
                        RelativeLayout.LayoutParams paramButton =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        paramButton.addRule(RelativeLayout.CENTER_VERTICAL);
                        paramButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        play.setLayoutParams(paramButton);
                        play.setImageResource(android.R.drawable.ic_media_play);

                        //Adding click listener
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starting playback hides the button. There is no pause control.
                                mVideoView.start();
                                play.setVisibility(View.INVISIBLE);
                            }
                        });
                        relativeLayout.addView(mVideoView);
                        relativeLayout.addView(play);
                        container_for_images_videos.addView(relativeLayout);
                        container_for_images_videos.setVisibility(View.VISIBLE);
                    }
                }
                // -1 marks a report without a location, so if either coordinate is exactly -1 the
                // map stays hidden.
                if(report.lat != -1 && report.longt != -1)
                    setLocation(report.lat, report.longt);

                // The shared text is the report text, the reported_by text, the author name, a
                // blank line, and then the download text with the store address.
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        String shareBody = text.getText() + getString(R.string.reported_by) + name.getText() + "\n\n" + getString(R.string.download_app_in_the_playstore)+
                                "https://play.google.com/store/apps/details?id=com.galriren.newsnow";
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(sharingIntent);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Shown when the report cannot be read, for example when the device is offline.
                Toast.makeText(DetailReport.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The report listener follows the report only while the screen is open.
        if(reportListener != null)
            database.getReference("reports").child(country).child(id).removeEventListener(reportListener);
    }

    /**
     * Scales by the density relative to 160 dpi, so 400 dp on a 480 dpi screen gives 400 * 3 =
     * 1200 px.
     */
    public float convertDpToPixel(float dp){
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Becomes true once in onMapReady, and from then on setLocation draws at once instead of
     * storing the coordinates.
     */
    boolean map_ready = false;
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        map_ready = true;
        // A location that arrived before the map is shown now.
        if(mLat != -1 && mLongt != -1)
            setLocation(mLat, mLongt);
    }
}
