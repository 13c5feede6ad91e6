/*
 * Lets the user edit an already published report. onCreate fills the form from the launching
 * Intent's extras (text, hashtag, counters, coordinates and media URLs), builds previews, and
 * starts Firebase reads for the ban list, the user's report count and the country's hashtags. The
 * camera, gallery and video choices add media whose uploads to Firebase Storage append download
 * URLs to the shared images and videos lists, and the location button fills mLat and mLongt
 * through MyLocation and the map once onMapReady has set map_ready. Publish adjusts hashtag
 * counts, writes a Report under reports/<country>/<id>, and then sends a topic notification or,
 * for drafts, may alert the country's admin topic.
 */
package com.galriren.newsnow;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission callback so each of the three runtime requests made here (location,
 * gallery read, camera plus storage write) can resume its action once granted. Implements
 * OnMapReadyCallback so the map fragment can hand over its GoogleMap.
 */
public class EditPublished extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, OnMapReadyCallback {

    ImageView cover;
    TextView name, time, counter;
    EditText text;
    NetworkImageView profile;
    ImageButton location, camera;
    RelativeLayout location_section;
    Button set_location;
    /**
     * Null until onMapReady runs; both setLocation overloads check map_ready before touching it.
     */
    GoogleMap mMap;
    LinearLayout container_for_images_videos;
    /**
     * URLs of the report's media. They are seeded from the IMAGES and VIDEOS extras, grow by each
     * finished upload whose preview is still attached, and shrink when a delete button finds a URL
     * in its preview's tag. They are passed as they stand into the Report on publish.
     */
    ArrayList<String> images, videos;
    FirebaseDatabase database;
    String to_country;
    AutoCompleteTextView hashtags;
    /**
     * Recent hashtags of the target country, each a map with TAG, ID (the database key) and NUMBER
     * as a decimal string, sorted by NUMBER from largest down. It is rebuilt on every change of
     * the hashtags node and searched on publish for an existing tag; it stays null until the first
     * snapshot arrives.
     */
    ArrayList<HashMap<String, String>> hashtags_list;
    /**
     * Request code for the recorded video in onActivityResult, distinct from TAKE_PICTURE_REQUEST
     * and RESULT_LOAD_IMAGE so the three results can be told apart.
     */
    static final int REQUEST_VIDEO_CAPTURE = 2015;
    RelativeLayout containerLayout;
    ScrollView scroll;
    /**
     * Counters copied from the Intent extras and written back into the Report unchanged, so an
     * edit keeps the report's support and view totals.
     */
    Long views_feed, views_detail, supported, unsupported;
    /**
     * The user's report count, read once from users/<id>/news_so_far. Above 10, and with isBanned
     * false, the edit is stored as Approved, otherwise as Draft; it is 0 until that read returns.
     */
    int news_so_far;
    /**
     * Shared spinner and label used by the location search and by uploadImage(File). The gallery
     * and camera branches declare their own local progress bars, which hide this field inside
     * them.
     */
    ProgressBar progressBar;
    TextView progressText;

    /**
     * Re-checks each permission with checkSelfPermission rather than reading grantResults, and on
     * success repeats what the request had interrupted. Code 150 comes from getLocation, 1234 from
     * the gallery button and 12345 from startCamera. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 150: {
                if (ContextCompat.checkSelfPermission(EditPublished.this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    try {

                        // LOCATION_MODE tells whether location services are on. When they are off,
                        // the user is sent to the system location settings instead of starting a
                        // search.
                        int off = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

                        if (off == Settings.Secure.LOCATION_MODE_OFF) {
                            Intent onGPS = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            Toast.makeText(EditPublished.this, R.string.please_enable_gps_first, Toast.LENGTH_SHORT).show();
                            startActivity(onGPS);
                        } else {
                            // The callback ignores a fix whose latitude or longitude is exactly 0,
                            // and the spinner shown below stays visible in that case.
                            MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                                @Override
                                public void gotLocation(Location location) {
                                    //Got the location!
                                    if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        progressText.setVisibility(View.INVISIBLE);
                                        setLocation(location);
                                    }
                                }
                            };
                            MyLocation myLocation = new MyLocation();
                            myLocation.getLocation(EditPublished.this, locationResult);
                            // Spinner and label are shown after the request has started and
                            // brought to the front of their parent's drawing order, so sibling
                            // views drawn later do not cover them.
                            progressBar.setVisibility(View.VISIBLE);
                            progressText.setVisibility(View.VISIBLE);
                            progressBar.bringToFront();
                            progressText.bringToFront();
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        Log.e("ERROR", e.getMessage());
                    }
                }
            }
            break;
            case 1234:
                if (ContextCompat.checkSelfPermission(EditPublished.this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, RESULT_LOAD_IMAGE);
                }
                break;
            case 12345:
                // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted, the same pair
                // startCamera requests; startCamera then checks them again itself before opening
                // the camera.
                if (ContextCompat.checkSelfPermission(EditPublished.this,
                        android.Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditPublished.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                }


        }
        // Forwarded after handling so FragmentActivity can still route results of requests that
        // fragments made.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Does nothing until onMapReady has set map_ready, so a fix that arrives before the map is
     * loaded is not applied. Otherwise it stores the fix in mLat and mLongt, shows the map
     * section, centres the camera at zoom 15 and adds a marker. The camera-move listener keeps the
     * marker and mLat/mLongt at the camera target, so panning the map moves the chosen point. The
     * set_location button only hides the section, and the coordinates stay where the camera last
     * was.
     */
    private void setLocation(Location location) {

        if (map_ready) {
            mLat = location.getLatitude();
            mLongt = location.getLongitude();

            final LatLng pos = new LatLng(mLat, mLongt);
            // The map and view changes go through runOnUiThread, so this method can be called from
            // a callback on another thread; when already on the UI thread the Runnable runs at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    location_section.setVisibility(View.VISIBLE);
                    scroll.smoothScrollTo(0, scroll.getMaxScrollAmount());
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
                    mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {

                            // Reads the marker field, which is assigned at the end of this same
                            // Runnable.
                            marker.setPosition(mMap.getCameraPosition().target);
                            mLat = mMap.getCameraPosition().target.latitude;
                            mLongt = mMap.getCameraPosition().target.longitude;

                        }
                    });

                    marker = mMap.addMarker(new MarkerOptions()
                            .position(pos)
                            .title(getString(R.string.my_location))
                            .draggable(true));
                }
            });

            set_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    location_section.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * Same display steps as setLocation(Location), but starting from the stored mLat and mLongt
     * rather than a new fix. The marker title is a fixed English string instead of the string
     * resource.
     */
    private void setLocation() {

        if (map_ready) {
                    final LatLng pos = new LatLng(mLat, mLongt);
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  location_section.setVisibility(View.VISIBLE);
                                  scroll.smoothScrollTo(0, scroll.getMaxScrollAmount());
                                  mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
                                  mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                                      @Override
                                      public void onCameraMove() {

                                          marker.setPosition(mMap.getCameraPosition().target);
                                          mLat = mMap.getCameraPosition().target.latitude;
                                          mLongt = mMap.getCameraPosition().target.longitude;

                                      }
                                  });

                                  marker = mMap.addMarker(new MarkerOptions()
                                          .position(pos)
                                          .title("My Location")
                                          .draggable(true));
                              }
                          });

                    set_location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            location_section.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Marker for the chosen point; each setLocation call adds a new one and assigns it here, and
     * the camera-move listener moves it.
     */
    private Marker marker;
    private StorageReference mStorageRef;
    /**
     * -1 means no location chosen. onCreate also maps a stored 0 to -1, and the values go into the
     * Report as they stand.
     */
    private double mLat = -1, mLongt = -1;
    /**
     * Request codes matched in onActivityResult for the camera photo and the gallery pick.
     */
    private int TAKE_PICTURE_REQUEST = 1654;
    private int RESULT_LOAD_IMAGE = 1456;
    private boolean paused = false;

    /**
     * Set by onMapReady; both setLocation overloads return without doing anything while it is
     * false.
     */
    boolean map_ready = false;

    /**
     * Below API 23 permissions come from the manifest, so the camera intent starts at once. From
     * 23 on, both CAMERA and WRITE_EXTERNAL_STORAGE must be granted; otherwise they are requested
     * with code 12345, and onRequestPermissionsResult calls back here. The photo goes to a file
     * from createImageFile, given to the camera app as a FileProvider content Uri in EXTRA_OUTPUT,
     * and mCurrentPhotoPath keeps its path for onActivityResult.
     */
    public void startCamera() {

        // && binds tighter than ||, so this reads: an API below 23, or both permissions granted.
        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(EditPublished.this,
                android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditPublished.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                // If the file cannot be created, photoFile stays null, no camera is started and
                // nothing is shown to the user.
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File

                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // getUriForFile needs this authority to name a FileProvider whose paths cover
                    // the pictures directory, and throws IllegalArgumentException otherwise.
                    photoURI = FileProvider.getUriForFile(this, "com.galriren.newsnow.fileprovider", photoFile);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(intent, TAKE_PICTURE_REQUEST);
                }
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(EditPublished.this,
                    new String[]{android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    12345);
        }
    }

    /**
     * Set when the single read of the banned node returns; until then, or if that read fails, it
     * stays false, so a publish made first treats the user as not banned.
     */
    boolean isBanned=false;

    /**
     * Asks the camera app for a video of at most 5242880 bytes (5 × 1024 × 1024) and 60 seconds,
     * with EXTRA_VIDEO_QUALITY 1 asking for high quality. If no installed app handles the intent,
     * nothing happens.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5242880L);
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    /**
     * Characters left out of 400: 400 minus the current text length. It goes negative when the
     * text is longer; for example 37 characters give 363 and 410 give -10.
     */
    int icounter = 400;
    /**
     * Kept so onDestroy can remove the live listener on hashtags/<country>.
     */
    ValueEventListener hashtags_listener;

    /**
     * Reads the extras of the report being edited and builds the screen from them. SUPPORTED,
     * UNSUPPORTED, VIEWS_FEED, VIEWS_DETAIL, LAT and LONGT are parsed without null checks, so a
     * missing or non-numeric one throws NumberFormatException or NullPointerException here. ISO,
     * HASHTAG and ID are used later as database keys and in comparisons, so they must be present
     * too.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_news);

        // Long.valueOf parses the decimal string; for example "12" gives 12.
        supported = Long.valueOf(getIntent().getStringExtra("SUPPORTED"));
        unsupported = Long.valueOf(getIntent().getStringExtra("UNSUPPORTED"));
        views_feed = Long.valueOf(getIntent().getStringExtra("VIEWS_FEED"));
        views_detail = Long.valueOf(getIntent().getStringExtra("VIEWS_DETAIL"));

        set_location = (Button) findViewById(R.id.set_location);
        location_section = (RelativeLayout) findViewById(R.id.location_section);
        containerLayout = (RelativeLayout) findViewById(R.id.container);
        // Measuring with 0, which is MeasureSpec.UNSPECIFIED, lets the layout compute the size it
        // wants before the first layout pass.
        containerLayout.measure(0, 0);
        scroll = (ScrollView) findViewById(R.id.scroll);

        container_for_images_videos = (LinearLayout) findViewById(R.id.containerForImagesAndVideos);
        // A missing IMAGES or VIDEOS extra becomes an empty list, so later adds, removes and the
        // Report get a list rather than null.
        images = getIntent().getStringArrayListExtra("IMAGES");
        if (images == null)
            images = new ArrayList<>();
        videos = getIntent().getStringArrayListExtra("VIDEOS");
        if (videos == null)
            videos = new ArrayList<>();

        // A coordinate stored as 0 is treated like no location and set to -1, the field's initial
        // marker. For example, LAT "0" and LONGT "12.5" give mLat -1 and mLongt 12.5.
        mLat = Double.parseDouble(getIntent().getStringExtra("LAT"));
        mLongt = Double.parseDouble(getIntent().getStringExtra("LONGT"));
        if (mLat == 0)
            mLat = -1;
        if (mLongt == 0)
            mLongt = -1;
        // Each existing image URL gets a NetworkImageView as wide as the screen, loaded through
        // the shared image loader from App. These previews get no delete button, so existing
        // images cannot be removed here.
        if (images != null)
            for (String url : images) {
                NetworkImageView view = new NetworkImageView(EditPublished.this);
                view.setImageUrl(url, App.getInstance().getImageLoader());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 5, 5, 5);
                view.setLayoutParams(layoutParams);
                view.setAdjustViewBounds(true);
                container_for_images_videos.addView(view);
            }


        // Each existing video gets a 400 dp high frame holding a VideoView that streams the URL,
        // with a centred play button over it. seekTo(100) shows the frame at 100 ms as a still,
        // and on completion the view seeks back there and shows the button again. These previews
        // get no delete button either.
        if (videos != null)
            for (String url : videos) {

                final RelativeLayout video_layout = new RelativeLayout(EditPublished.this);

                // Example: at 480 dpi, 400 dp becomes 400 × 480 / 160 = 1200 px.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) convertDpToPixel(400, EditPublished.this));
                params.setMargins(5, 5, 5, 5);
                video_layout.setLayoutParams(params);
                final VideoView mVideoView = new VideoView(EditPublished.this);
                mVideoView.setVideoURI(Uri.parse(url));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

                layoutParams.setMargins(5, 5, 5, 5);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mVideoView.setLayoutParams(layoutParams);

                mVideoView.seekTo(100);
                final ImageButton play = new ImageButton(EditPublished.this);
                video_layout.addView(mVideoView);
                play.setBackgroundResource(R.drawable.transparent_drawable);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                play.setLayoutParams(layoutParams1);
                play.setImageResource(android.R.drawable.ic_media_play);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mVideoView.start();
                        play.setVisibility(View.INVISIBLE);
                    }
                });
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mVideoView.seekTo(100);
                        play.setVisibility(View.VISIBLE);
                    }
                });
                video_layout.addView(play);


                container_for_images_videos.addView(video_layout);
            }

        database = FirebaseDatabase.getInstance();
        // One-time read: the user counts as banned when the banned node has a child keyed by the
        // stored user ID.
        database.getReference("banned").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(getSharedPreferences("USER_ID", Context.MODE_PRIVATE).getString("ID", " ")))
                    isBanned = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // One-time read of the user's report count. getValue(Integer.class) returns null when the
        // node is missing, and unboxing that null into the int field throws.
        database.getReference("users").child(getSharedPreferences("USER_ID", Context.MODE_PRIVATE).getString("ID", " ")).child("news_so_far").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                news_so_far = dataSnapshot.getValue(Integer.class);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later; until then map_ready is false and location fixes are
        // not shown.
        mapFragment.getMapAsync(this);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.finding_location);

        to_country = getIntent().getStringExtra("ISO");
        ((ImageButton) findViewById(R.id.x)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        hashtags = (AutoCompleteTextView) findViewById(R.id.hashtags);
        hashtags.setText(getIntent().getStringExtra("HASHTAG"));
        // Live listener on hashtags/<country>. Each change rebuilds hashtags_list from entries
        // whose TIME is less than 172800000 ms (48 hours) old, deletes older entries from the
        // database, sorts the rest by NUMBER from largest down, and feeds their TAG strings to the
        // autocomplete box. For example, counts 3, 7 and 5 are listed as 7, 5, 3.
        hashtags_listener = database.getReference("hashtags").child(to_country).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                hashtags_list = new ArrayList<>();
                for (DataSnapshot item : dataSnapshot.getChildren()) {

                    Long time = item.child("TIME").getValue(Long.class);
                    // Example: an entry written 50 hours ago is 180000000 ms old, more than
                    // 172800000, so it is deleted; one written 47 hours ago is 169200000 ms old
                    // and stays.
                    if (Calendar.getInstance().getTimeInMillis() - time < 172800000) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("TAG", item.child("TAG").getValue(String.class));
                        map.put("ID", item.getKey());
                        map.put("NUMBER", item.child("NUMBER").getValue(Integer.class) + "");

                        hashtags_list.add(map);
                    } else {
                        // Deleting a child changes the node this listener watches, so it fires
                        // again with the pruned set.
                        database.getReference("hashtags").child(to_country).child(item.getKey()).removeValue();
                    }
                }

                // Compares the second map's NUMBER with the first's, which reverses the natural
                // order and puts the largest count first.
                Collections.sort(hashtags_list, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> stringStringHashMap, HashMap<String, String> stringStringHashMap1) {
                        Integer first = Integer.parseInt(stringStringHashMap.get("NUMBER"));
                        return ((Integer) Integer.parseInt(stringStringHashMap1.get("NUMBER"))).compareTo(first);
                    }
                });
                ArrayList<String> list = new ArrayList<>();
                for (HashMap<String, String> tags : hashtags_list)
                    list.add(tags.get("TAG").toString());
                hashtags.setAdapter(new ArrayAdapter<String>(EditPublished.this, android.R.layout.simple_dropdown_item_1line, list));
                // The Done action only hides the keyboard; returning false leaves the event
                // unconsumed, so the default handling still runs.
                hashtags.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(hashtags.getWindowToken(), 0);
                        }
                        return false;
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(EditPublished.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });

        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        counter = (TextView) findViewById(R.id.counter);

        text = (EditText) findViewById(R.id.text);
        text.setText(getIntent().getStringExtra("TEXT"));

        // The counter starts from the text loaded from the TEXT extra before the watcher is
        // attached, so setText above does not run the watcher.
        icounter = 400 - text.getText().length();
        counter.setText(String.valueOf(icounter));

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // onTextChanged receives the whole new text, so its length is the full count
                // rather than the size of the change.
                icounter = 400 - charSequence.length();
                counter.setText(String.valueOf(icounter));

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Needs a signed-in Firebase user; getCurrentUser() returns null otherwise and this line
        // throws.
        name.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        Calendar c = Calendar.getInstance();
        // The header shows the current time as HH:mm, for example 09:05, not the report's original
        // time.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String formattedDate = df.format(c.getTimeInMillis());
        time.setText(formattedDate);

        profile = (NetworkImageView) findViewById(R.id.profile);
        // Crops the loaded picture to its centred square and draws it as a circle. Example: a
        // 300×200 source gives size 200, x 50 and y 0, and a circle of radius 100 at (100, 100).
        profile.setTransformation(new ImageRequest.Transformation() {
            @Override
            public Bitmap transform(Bitmap source, int maxWidth, int maxHeight) {
                int size = Math.min(source.getWidth(), source.getHeight());
                int x = (source.getWidth() - size) / 2;
                int y = (source.getHeight() - size) / 2;

                Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                // createBitmap can return the source itself when the crop covers the whole bitmap,
                // so the source is recycled only when a new bitmap was made.
                if (squaredBitmap != source) {
                    source.recycle();
                }

                Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                BitmapShader shader = new BitmapShader(squaredBitmap,
                        BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                paint.setShader(shader);
                paint.setAntiAlias(true);

                float r = size / 2f;
                canvas.drawCircle(r, r, r, paint);

                // The square copy has already been drawn through the shader into bitmap, so it is
                // no longer needed.
                squaredBitmap.recycle();
                return bitmap;
            }

            @Override
            public String key() {
                return "circle";
            }
        });

        String url = getSharedPreferences("USER_ID", Context.MODE_PRIVATE).getString("PROFILE_PICTURE", " ");
        profile.setImageUrl(url, App.getInstance().getImageLoader());

        location = (ImageButton) findViewById(R.id.location);
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewClicked) {

                getLocation();

            }
        });
        camera = (ImageButton) findViewById(R.id.camera);
        // Shows an indefinite Snackbar whose own text is hidden and whose layout gets the
        // my_snackbar1 view at index 0, offering camera, gallery and video. Each choice dismisses
        // the Snackbar first.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewClicked) {

                final Snackbar snackbar = Snackbar
                        .make(containerLayout, "", Snackbar.LENGTH_INDEFINITE);


                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();


                snackbarLayout.setBackgroundColor(getResources().getColor(R.color.background));
                TextView textView = (TextView) snackbarLayout.findViewById(android.support.design.R.id.snackbar_text);

                textView.setVisibility(View.INVISIBLE);

                View snackView = getLayoutInflater().inflate(R.layout.my_snackbar1, null);
                ImageButton camera = (ImageButton) snackView.findViewById(R.id.camera);
                ImageButton gallery = (ImageButton) snackView.findViewById(R.id.gallery);
                ImageButton video = (ImageButton) snackView.findViewById(R.id.video);

                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewClicked) {
                        snackbar.dismiss();
                        startCamera();
                    }
                });
                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewClicked) {
                        snackbar.dismiss();
                        // Same API 23 rule as startCamera, with READ_EXTERNAL_STORAGE and code
                        // 1234; the picked image comes back in onActivityResult under
                        // RESULT_LOAD_IMAGE.
                        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(EditPublished.this,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, RESULT_LOAD_IMAGE);
                        } else if (Build.VERSION.SDK_INT >= 23) {
                            ActivityCompat.requestPermissions(EditPublished.this,
                                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1234);
                        }
                    }
                });
                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewClicked) {
                        snackbar.dismiss();
                        dispatchTakeVideoIntent();
                    }
                });
                snackbarLayout.addView(snackView, 0);
                snackbar.show();

            }
        });

        Button publish = (Button) findViewById(R.id.publish);
        publish.setText(R.string.edit);
        // Needs at least one character of text. The hashtag box is taken as typed when it has
        // non-blank content, otherwise a single space stands for no hashtag. When the hashtag
        // differs from the HASHTAG extra, the old tag's count goes down and the new one's goes up.
        // The Report then overwrites reports/<country>/<id> under the ID extra, so the edit
        // replaces the published report instead of adding one.
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewClicked) {
                if (text.getText().length() > 0) {
                    final String id = getIntent().getStringExtra("ID");
                    String hashtag = " ";
                    if (hashtags.getText().toString().trim().length() > 0)
                        hashtag = hashtags.getText().toString();

                    // When the tag has changed, the old one loses this report: a count of 1
                    // deletes its entry, and a higher count drops by 1, so NUMBER 4 becomes 3. The
                    // comparison uses the text as typed, including any surrounding spaces.
                    if (!getIntent().getStringExtra("HASHTAG").equals(hashtag))
                        database.getReference("hashtags").child(to_country).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                for (DataSnapshot tag : dataSnapshot.getChildren()) {
                                    if (tag.child("TAG").getValue(String.class).equals(getIntent().getStringExtra("HASHTAG")))
                                        if (tag.child("NUMBER").getValue(Integer.class) == 1)
                                            database.getReference("hashtags").child(to_country).child(tag.getKey()).removeValue();
                                        else {
                                            database.getReference("hashtags").child(to_country).child(tag.getKey()).child("NUMBER").setValue(tag.child("NUMBER").getValue(Integer.class) - 1);
                                        }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    Log.v("TAG", hashtag);
                    // Status is Approved when the user has more than 10 reports and isBanned is
                    // false, otherwise Draft. Both branches pass the same other values, including
                    // the original counters, a fresh timestamp and the current FCM token.
                    final Report report = ((news_so_far > 10) && !isBanned) ? new Report(id, text.getText().toString(), images, videos, FirebaseInstanceId.getInstance().getToken(), mLat, mLongt, hashtag, Calendar.getInstance().getTimeInMillis(), getSharedPreferences("USER_ID", Context.MODE_PRIVATE).getString("NAME", " "), supported, unsupported, getSharedPreferences("USER_ID", Context.MODE_PRIVATE).getString("PROFILE_PICTURE", " "), "Approved", getSharedPreferences("USER_ID", Context.MODE_PRIVATE).getString("ID", " "),views_detail,views_feed) : new Report(id, text.getText().toString(), images, videos, FirebaseInstanceId.getInstance().getToken(), mLat, mLongt, hashtag, Calendar.getInstance().getTimeInMillis(), getSharedPreferences("USER_ID", Context.MODE_PRIVATE).getString("NAME", " "), supported, unsupported, getSharedPreferences("USER_ID", Context.MODE_PRIVATE).getString("PROFILE_PICTURE", " "), "Draft", getSharedPreferences("USER_ID", Context.MODE_PRIVATE).getString("ID", " "),views_detail,views_feed);


                    // counted only when the hashtag is new to this report; an unchanged one is already counted
                    if (!hashtag.equals(" ") && !getIntent().getStringExtra("HASHTAG").equals(hashtag)) {
                        String key = " ";
                        int number = 0;

                        boolean found = false;
                        // Looks the new tag up by exact TAG text in the cached list; if several
                        // entries match, the last one wins. A found tag's NUMBER is set to its
                        // cached value plus 1, and an unknown tag gets a new child with TAG, the
                        // current TIME and NUMBER 1.
                        for (HashMap<String, String> hashtag_item : hashtags_list)
                            if (hashtag_item.get("TAG").equals(hashtag)) {
                                number = Integer.parseInt(hashtag_item.get("NUMBER"));
                                key = hashtag_item.get("ID");
                                found = true;
                            }

                        if (found)
                            database.getReference("hashtags").child(to_country).child(key).child("NUMBER").setValue(number + 1);
                        else {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("TAG", hashtag);
                            map.put("TIME", Calendar.getInstance().getTimeInMillis());
                            map.put("NUMBER", 1);
                            // push() creates a new unique child key under the country node.
                            key = database.getReference("hashtags").child(to_country).push().getKey();
                            database.getReference("hashtags").child(to_country).child(key).setValue(map);
                        }

                    }
                    // Reads every report of the country before writing. If any has status Draft,
                    // sendNotification becomes false. Because the read happens before the write,
                    // the edited report's old version is included: if it was a Draft, no admin
                    // notification is sent.
                    database.getReference("reports").child(to_country).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            boolean sendNotification = true;
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                if (data.getValue(Report.class).status.equals("Draft"))
                                    sendNotification = false;
                            }
                            final boolean finalSendNotification = sendNotification;
                            // The result of the write decides what follows. On failure only a
                            // toast is shown and the screen stays open, so publish can be pressed
                            // again.
                            database.getReference("reports").child(to_country).child(id).setValue(report).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                                if (!task.isSuccessful()) {
                                                    Toast.makeText(EditPublished.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // Approved: the dialog's button picks the topic
                                                // suffix, important or all, sent with the report's
                                                // text, ID and country. The screen closes after the
                                                // request is queued; a JSONException skips the
                                                // finish and is only logged.
                                                if ((news_so_far > 10) && !isBanned) {
                                                    Toast.makeText(EditPublished.this, "Published", Toast.LENGTH_SHORT).show();
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(EditPublished.this);
                                                    builder.setTitle(R.string.is_the_report_important);
                                                    builder.setPositiveButton(R.string.mark_as_important, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                            try {
                                                                sendNotificationToTopic(text.getText().toString(), "important", id, to_country);

                                                                finish();
                                                            } catch (JSONException e) {
                                                                Log.e("ERROR", e.getLocalizedMessage());
                                                            }
                                                        }
                                                    });
                                                    builder.setNegativeButton(R.string.mark_as_not_important, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                            try {
                                                                sendNotificationToTopic(text.getText().toString(), "all", id, to_country);


                                                                finish();
                                                            } catch (JSONException e) {
                                                                Log.e("ERROR", e.getLocalizedMessage());
                                                            }
                                                        }
                                                    });
                                                    builder.show();

                                                } else {
                                                    // Draft: the country's admin topic gets a plain
                                                    // message when no draft was found, and the screen
                                                    // closes in both cases.
                                                    if (finalSendNotification)
                                                        try {
                                                            sendNotificationToAdmin("New report available for approval", "admin" + to_country);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    Toast.makeText(EditPublished.this, R.string.toast_submitted, Toast.LENGTH_LONG).show();
                                                    finish();
                                                }



                                }
                            });
                        }


                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                } else
                    Toast.makeText(EditPublished.this, R.string.report_cant_be_empty, Toast.LENGTH_SHORT).show();


            }
        });
    }

    /**
     * Builds a JSON body with a data payload (title from app_name, plus the message text)
     * addressed to /topics/<topic>, and queues a Volley POST through the application's request
     * queue. Failure shows a toast and success is only logged. Example topic: the caller passes
     * "admin" + to_country, so ISO DE gives adminDE.
     */
    public void sendNotificationToAdmin(String message, String topic) throws JSONException {

        Log.v("TOPIC", topic);
        JSONObject notification = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", getString(R.string.app_name));
        jsonObject.put("text", message);

        notification.put("data", jsonObject);
        notification.put("to", "/topics/" + topic);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://fcm.googleapis.com/fcm/send", notification, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.v("RESPONSE", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(EditPublished.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }) {
            // getHeaders is overridden to add the Authorization header that the send endpoint
            // requires, alongside the JSON content type.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "key=YOUR_FCM_SERVER_KEY");

                return headers;
            }
        };
        // getApplicationContext must be the App application class for this cast to succeed.
        App app = ((App) getApplicationContext());
        app.addToRequestQueue(jsonRequest);
    }

    /**
     * Same request as sendNotificationToAdmin, with ID, COUNTRY and click_action OPEN_DETAIL added
     * to the data payload. The topic is to_country followed by the topic argument, for example DE
     * plus important gives /topics/DEimportant; the country argument only fills COUNTRY.
     */
    public void sendNotificationToTopic(String message, String topic, String id, String country) throws JSONException {

        Log.v("TOPIC", topic);
        JSONObject notification = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", getString(R.string.app_name));
        jsonObject.put("ID", id);
        jsonObject.put("COUNTRY", country);
        jsonObject.put("text", message);
        jsonObject.put("click_action", "OPEN_DETAIL");
        notification.put("data", jsonObject);
        notification.put("to", "/topics/" + to_country + topic);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://fcm.googleapis.com/fcm/send", notification, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.v("RESPONSE", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(EditPublished.this, "An error occured!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "key=YOUR_FCM_SERVER_KEY");

                return headers;
            }
        };
        App app = ((App) getApplicationContext());
        app.addToRequestQueue(jsonRequest);
    }

    /**
     * Content Uri given to the camera app as EXTRA_OUTPUT.
     */
    private Uri photoURI;

    /**
     * Absolute path of the last file made by createImageFile; the camera branch of
     * onActivityResult decodes the photo from it.
     */
    String mCurrentPhotoPath;

    /**
     * Makes an empty, uniquely named file in the app's external pictures directory. createTempFile
     * adds generated characters between the prefix and the suffix, so two calls in the same second
     * get different names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    boolean removed1 = false, removed2=false, removed3=false;

    /**
     * Handles three results independently: a gallery pick, shrunk in memory and uploaded as JPEG
     * bytes; a camera photo, decoded from mCurrentPhotoPath after 500 ms, saved as PNG under
     * NewsNow and then uploaded; and a video, uploaded from its Uri. Each adds a preview with a
     * progress bar and a delete button to container_for_images_videos. A finished upload appends
     * its download URL to images or videos if the preview is still attached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // Resolves the picked content Uri to a file path through the DATA column; the decode
            // below tries that path first.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            Bitmap bm = BitmapFactory.decodeFile(picturePath);
            // an item with no local file (a cloud-backed one) is read through its Uri instead
            if (bm == null)
                try {
                    bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                } catch (IOException e) {
                    Log.e("ERROR", String.valueOf(e.getMessage()));
                }
            if (bm == null) {
                Toast.makeText(EditPublished.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
                return;
            }

            Log.v("BYTE", String.valueOf(bm.getByteCount()));

            // Halves both sides until the pixel buffer is at most 750000 bytes; each halving cuts
            // the byte count to about a quarter. Example: 4000×3000 at 4 bytes per pixel is
            // 48000000 bytes, then 2000×1500 gives 12000000, 1000×750 gives 3000000, and 500×375
            // gives 750000, where the loop stops.
            while (bm.getByteCount() > 750000) {
                bm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, false);
                Log.v("BYTE", String.valueOf(bm.getByteCount()));
            }

            final RelativeLayout image_layout = new RelativeLayout(EditPublished.this);


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);
            image_layout.setLayoutParams(params);

            final ProgressBar progressBar = new ProgressBar(EditPublished.this, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setBackgroundResource(R.drawable.transparent_drawable);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(15, 0, 15, 0);

            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(layoutParams1);

            image_layout.addView(progressBar);
            final ImageView pic = new ImageView(EditPublished.this);
            pic.setImageBitmap(bm);
            pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(scroll.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(5, 5, 5, 5);

            pic.setAdjustViewBounds(true);
            pic.setLayoutParams(params1);

            final ImageButton delete = new ImageButton(EditPublished.this);
            RelativeLayout.LayoutParams del_pa = new RelativeLayout.LayoutParams(150, 150);
            del_pa.setMargins(30, 30, 30, 30);
            del_pa.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            del_pa.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            del_pa.addRule(RelativeLayout.ALIGN_PARENT_START);
            delete.setLayoutParams(del_pa);
            delete.setAlpha(0.7f);
            delete.setImageResource(R.drawable.ic_clear_white_36dp);
            delete.setAdjustViewBounds(false);
            delete.setBackgroundResource(R.drawable.background_circle_dark);


            image_layout.addView(pic);
            image_layout.addView(delete);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing image_layout detaches it, and the upload's success handler checks
                    // for that. A tag means the upload had already finished, so its URL is also
                    // taken out of images.
                    container_for_images_videos.removeView(image_layout);

                    if (pic.getTag() != null)
                        images.remove(new String(pic.getTag().toString()));
                    else
                        removed2 = true;
                }
            });

            container_for_images_videos.addView(image_layout);

            Log.v("BYTE", String.valueOf(bm.getByteCount()));
            mStorageRef = FirebaseStorage.getInstance().getReference();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Quality 100 is the least lossy JPEG setting; the bytes are uploaded directly,
            // without a local file.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            // Each gallery image is stored at images/<epoch milliseconds>.jpg.
            mStorageRef.child("images/" + Calendar.getInstance().getTimeInMillis() + ".jpg").putBytes(baos.toByteArray()).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // progressBar here is the local bar inside the preview; progressText is the
                    // shared field.
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.INVISIBLE);

                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    // added only while the image is still shown, i.e. not deleted during the upload
                    if (image_layout.getParent() != null) {

                        images.add(downloadUrl.toString());
                        pic.setTag(downloadUrl.toString());
                    }

                }

            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    Toast.makeText(EditPublished.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    Long finished = taskSnapshot.getBytesTransferred();
                    Long available = taskSnapshot.getTotalByteCount();
                    // The float arithmetic keeps the fraction before the cast. Example: 300000 of
                    // 1200000 bytes gives 25; with a total of 0 at the start, 0 × 100 / 0 is NaN
                    // and the cast gives 0.
                    int percent = (int) (finished * 100.f / available);

                    progressText.setText(getString(R.string.uploading) + percent + "%");
                    progressText.setVisibility(View.VISIBLE);
                }
            });


        }
        if (requestCode == TAKE_PICTURE_REQUEST && resultCode == RESULT_OK) {


            final Snackbar bar = Snackbar.make(containerLayout, R.string.loading_image, Snackbar.LENGTH_INDEFINITE);
            bar.show();
            // The photo is decoded 500 ms later while a loading Snackbar shows. The Handler is
            // created on the main thread, so the decode, the preview and the file save all run on
            // the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // A decode with inJustDecodeBounds only fills the size fields and returns
                    // null. The real decode uses inSampleSize 4, a quarter of each side, so
                    // 4000×3000 becomes 1000×750.
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

                    bmOptions.inJustDecodeBounds = false;
                    bmOptions.inSampleSize = 4;
                    final Bitmap bm = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

                    bar.dismiss();


                    final RelativeLayout image_layout = new RelativeLayout(EditPublished.this);


                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(5, 5, 5, 5);
                    image_layout.setLayoutParams(params);

                    final ImageView pic = new ImageView(EditPublished.this);
                    pic.setImageBitmap(bm);
                    // The minimum height is the scroll view's measured height, so the preview
                    // fills at least the visible scroll area.
                    pic.setMinimumHeight(scroll.getMeasuredHeight());
                    pic.setAdjustViewBounds(true);
                    pic.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    pic.setBackgroundResource(R.drawable.background_add_pic);
                    Log.v("H", String.valueOf(scroll.getMeasuredHeight()));

                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(scroll.getMeasuredWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params1.setMargins(5, 5, 5, 5);

                    pic.setLayoutParams(params1);

                    // Multiplying by grey 123 darkens each channel to about 48% (123/255) until
                    // uploadImage clears the filter on success.
                    pic.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);


                    image_layout.addView(pic);

                    final ProgressBar progressBar = new ProgressBar(EditPublished.this, null, android.R.attr.progressBarStyleHorizontal);
                    progressBar.setBackgroundResource(R.drawable.transparent_drawable);
                    progressBar.setIndeterminate(false);
                    progressBar.setMax(100);
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams1.setMargins(15, 0, 15, 0);

                    layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                    progressBar.setLayoutParams(layoutParams1);

                    final ImageButton delete = new ImageButton(EditPublished.this);
                    RelativeLayout.LayoutParams del_pa = new RelativeLayout.LayoutParams(150, 150);
                    del_pa.setMargins(30, 30, 30, 30);
                    del_pa.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    del_pa.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    del_pa.addRule(RelativeLayout.ALIGN_PARENT_START);
                    delete.setLayoutParams(del_pa);
                    delete.setAlpha(0.7f);
                    delete.setImageResource(R.drawable.ic_clear_white_36dp);
                    delete.setAdjustViewBounds(false);
                    delete.setBackgroundResource(R.drawable.background_circle_dark);
                    image_layout.addView(delete);


                    image_layout.addView(progressBar);
                    container_for_images_videos.addView(image_layout);
                    // The copy goes under NewsNow at the root of external storage, which needs
                    // WRITE_EXTERNAL_STORAGE, one of the two permissions startCamera asks for.
                    final String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NewsNow";

                    FileOutputStream out = null;
                    try {
                        File myDir = new File(root);
                        if (!myDir.exists()) {
                            myDir.mkdirs();
                        }
                        Calendar c = Calendar.getInstance();
                        String fname = "NewsNow" + c.getTimeInMillis() + ".png";
                        File file = new File(myDir, fname);
                        out = new FileOutputStream(file);
                        // Starts from a same-size copy, then shrinks both sides by 0.75 per pass
                        // until the buffer is at most 1500000 bytes. Example: 1000×750 at 4 bytes
                        // per pixel is 3000000, then 750×562 gives 1686000, and 562×421 gives
                        // 946408, where the loop stops.
                        Bitmap tosave = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);
                        while (tosave.getByteCount() > 1500000) {
                            tosave = Bitmap.createScaledBitmap(tosave, new Double(tosave.getWidth() * 0.75).intValue(), new Double(tosave.getHeight() * 0.75).intValue(), false);
                            Log.v("BYTE", String.valueOf(tosave.getByteCount()));
                        }
                        // PNG is lossless, so the quality argument has no effect on the saved
                        // file.
                        tosave.compress(Bitmap.CompressFormat.PNG, 100, out);

                        // The delete handler removes the preview and, if the upload had finished
                        // and tagged the picture, takes its URL out of images.
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                container_for_images_videos.removeView(image_layout);
                                if (pic.getTag() != null)
                                    images.remove(new String(pic.getTag().toString()));
                                else
                                    removed1 = true;
                            }
                        });
                        out.flush();
                        out.close();
                        Log.v("GETS THE IMAGE", "JAS3");

                        // Uploads the saved PNG file; the preview's own progress bar shows the
                        // percentage.
                        uploadImage(progressBar, pic, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ERROR", "Save file error!");
                        // the file is closed also when scaling or saving failed
                        if (out != null)
                            try {
                                out.close();
                            } catch (IOException e1) {
                                Log.e("ERROR", "Close file error!");
                            }
                    }
                }
            }, 500);
        }
        // data.getData() holds the recorded video's Uri. The storage path has no extension, just
        // videos/<epoch milliseconds>.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            Uri videoUri = data.getData();
            mStorageRef = FirebaseStorage.getInstance().getReference();
            StorageReference videoRef = mStorageRef.child("videos/" + Calendar.getInstance().getTimeInMillis());
            final RelativeLayout video_layout = new RelativeLayout(EditPublished.this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) convertDpToPixel(400, EditPublished.this));
            params.setMargins(5, 5, 5, 5);
            video_layout.setLayoutParams(params);
            final VideoView mVideoView = new VideoView(EditPublished.this);
            mVideoView.setVideoURI(videoUri);
            // The tag starts as the local Uri, so a delete before the upload finishes removes
            // nothing from videos; the success handler then finds the preview detached and does
            // not add the URL.
            mVideoView.setTag(videoUri);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

            layoutParams.setMargins(5, 5, 5, 5);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            mVideoView.setLayoutParams(layoutParams);

            mVideoView.seekTo(100);
            final ImageButton play = new ImageButton(EditPublished.this);
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mVideoView.seekTo(100);
                    play.setVisibility(View.VISIBLE);
                }
            });
            video_layout.addView(mVideoView);

            play.setBackgroundResource(R.drawable.transparent_drawable);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            play.setLayoutParams(layoutParams1);
            play.setImageResource(android.R.drawable.ic_media_play);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mVideoView.start();
                    play.setVisibility(View.INVISIBLE);
                }
            });

            final ProgressBar progressBar = new ProgressBar(EditPublished.this, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setBackgroundResource(R.drawable.transparent_drawable);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(15, 0, 15, 0);

            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(layoutParams2);
            video_layout.addView(progressBar);

            video_layout.addView(play);

            final ImageButton delete = new ImageButton(EditPublished.this);
            RelativeLayout.LayoutParams del_pa = new RelativeLayout.LayoutParams(150, 150);
            del_pa.setMargins(30, 30, 30, 30);
            del_pa.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            del_pa.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            del_pa.addRule(RelativeLayout.ALIGN_PARENT_START);
            delete.setLayoutParams(del_pa);
            delete.setAlpha(0.7f);
            delete.setImageResource(R.drawable.ic_clear_white_36dp);
            delete.setAdjustViewBounds(false);
            delete.setBackgroundResource(R.drawable.background_circle_dark);
            video_layout.addView(delete);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    container_for_images_videos.removeView(video_layout);
                    if (mVideoView.getTag() != null)
                        videos.remove(new String(mVideoView.getTag().toString()));
                    else
                        removed3 = true;
                }
            });

            container_for_images_videos.addView(video_layout);
            container_for_images_videos.setVisibility(View.VISIBLE);
            videoRef.putFile(videoUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    progressBar.setVisibility(View.INVISIBLE);
                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                    // added only while the video is still shown, i.e. not deleted during the upload
                    if (video_layout.getParent() != null) {
                        videos.add(downloadUrl.toString());
                        mVideoView.setTag(downloadUrl.toString());
                    }


                }

            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("ERROR", e.getMessage());
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(EditPublished.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                    Long finished = taskSnapshot.getBytesTransferred();
                    Long available = taskSnapshot.getTotalByteCount();
                    // Same percentage arithmetic as the image uploads; for example 2500000 of
                    // 5000000 bytes gives 50.
                    int percent = (int) (finished * 100.f / available);
                    progressBar.setProgress(percent);


                }
            });
        }


    }

    /**
     * Scales by densityDpi / 160 (DENSITY_DEFAULT). Example: 400 dp at 320 dpi gives 800 px;
     * callers cast the float result to int.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Uploads a saved camera photo to images/<epoch milliseconds> with no extension, showing the
     * preview's bar while it runs, and on success removes the grey filter. pic's parent is
     * image_layout, whose parent is the container while the preview is shown, so a deleted preview
     * does not add its URL.
     */
    private void uploadImage(final ProgressBar progressBar, final ImageView pic, File file) throws MalformedURLException {


        mStorageRef = FirebaseStorage.getInstance().getReference();
        progressBar.setVisibility(View.VISIBLE);
        mStorageRef.child("images/" + Calendar.getInstance().getTimeInMillis()).putFile(Uri.fromFile(file)).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                pic.setColorFilter(null);
                progressBar.setVisibility(View.INVISIBLE);

                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                // added only while the photo is still shown; the tag lets its delete button take it out
                if (((View) pic.getParent()).getParent() != null) {
                    images.add(downloadUrl.toString());
                    pic.setTag(downloadUrl.toString());
                }


            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("ERROR", e.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(EditPublished.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                Long finished = taskSnapshot.getBytesTransferred();
                Long available = taskSnapshot.getTotalByteCount();
                int percent = (int) (finished * 100.f / available);
                progressBar.setProgress(percent);


            }
        });
    }

    /**
     * Variant that reports progress in the shared progressText label and adds the URL to images
     * without checking for a preview.
     */
    private void uploadImage(File file) throws MalformedURLException {


        mStorageRef = FirebaseStorage.getInstance().getReference();
        progressBar.setVisibility(View.VISIBLE);
        mStorageRef.child("images/" + Calendar.getInstance().getTimeInMillis()).putFile(Uri.fromFile(file)).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                progressBar.setVisibility(View.INVISIBLE);
                progressText.setVisibility(View.INVISIBLE);

                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                images.add(downloadUrl.toString());


            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("ERROR", e.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
                progressText.setVisibility(View.INVISIBLE);
                Toast.makeText(EditPublished.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                Long finished = taskSnapshot.getBytesTransferred();
                Long available = taskSnapshot.getTotalByteCount();
                int percent = (int) (finished * 100.f / available);
                progressText.setText(getString(R.string.uploading) + percent + "%");
                progressText.setVisibility(View.VISIBLE);


            }
        });
    }

    /**
     * Holds the last LOCATION_MODE read, or 15 after the user was sent to the location settings;
     * onResume uses 15 to retry once and resets it to 0.
     */
    int off = 0;

    /**
     * From API 23 on, needs ACCESS_FINE_LOCATION, otherwise it requests it with code 150 and
     * onRequestPermissionsResult repeats the search. With location off it opens the location
     * settings and sets off to 15 for onResume. With location on it shows the spinner and asks
     * MyLocation for a fix, which setLocation shows once the map is ready.
     */
    public void getLocation() {

        if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(EditPublished.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {

                off = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

                if (off == Settings.Secure.LOCATION_MODE_OFF) {
                    Intent onGPS = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    off = 15;
                    Toast.makeText(EditPublished.this, R.string.please_enable_gps_first, Toast.LENGTH_SHORT).show();
                    startActivity(onGPS);
                } else {


                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(getString(R.string.finding_location));
                    progressText.bringToFront();
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.bringToFront();

                    MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                        @Override
                        public void gotLocation(Location location) {
                            //Got the location!
                            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressBar.setVisibility(View.INVISIBLE);
                                        progressText.setVisibility(View.INVISIBLE);
                                    }
                                });
                                // setLocation posts its own UI work, so it is called directly,
                                // outside the Runnable.
                                setLocation(location);
                            }
                        }
                    };
                    MyLocation myLocation = new MyLocation();
                    myLocation.getLocation(EditPublished.this, locationResult);
                }
            } catch (Settings.SettingNotFoundException e) {
                Log.e("ERROR", e.getMessage());

            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(EditPublished.this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    150);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the location settings: look once more only if location is on now, so a user who
        // left it off is not sent there again
        if (off == 15) {
            off = 0;
            // Unlike the read in getLocation, this one passes a default value, so it cannot throw
            // SettingNotFoundException.
            if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE, 0) != Settings.Secure.LOCATION_MODE_OFF)
                getLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // released here, so the hashtag listener does not keep this closed screen alive and working
        database.getReference("hashtags").child(to_country).removeEventListener(hashtags_listener);
    }

    /**
     * Only stores the map and sets the flag. No marker is drawn here, even when mLat and mLongt
     * came from the extras; the map section appears only through setLocation.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        map_ready = true;
    }
}
