/*
 * Activity where a signed-in user writes a news report for the country passed in the launching
 * intent, attaches cropped images and recorded videos that upload to Firebase Storage, picks a
 * spot on a map, optionally adds a hashtag, and writes the report to the Realtime Database.
 * onCreate reads the user's ban status, their news_so_far count and the country's recent hashtags,
 * then wires every button. Location flows from getLocation through MyLocation callbacks into
 * setLocation, which acts only after onMapReady has set map_ready. Users with more than ten
 * earlier reports who are not banned publish as Approved and then pick a notification topic;
 * everyone else saves a Draft that may notify an admin topic.
 */
package com.galriren.newsnow;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission-result callback for the location request and OnMapReadyCallback so the
 * map handle arrives through onMapReady after getMapAsync in onCreate.
 */
public class PublishNews extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, OnMapReadyCallback {
    private TextView progressText;
    private ProgressBar progressBar;
    private AutoCompleteTextView hashtags;
    /**
     * The user's earlier report count, filled by a one-shot read in onCreate. It stays 0 until
     * that read returns, so a publish before then takes the Draft branch.
     */
    int news_so_far;
    /**
     * Becomes true only when the banned node has a child keyed by the stored user ID. It stays
     * false until that read returns.
     */
    boolean isBanned=false;
    private TextView counter;
    /**
     * -1 in both fields means no position chosen yet. Publish refuses to write until both differ
     * from -1, and the map's camera listener keeps them in step with the map centre.
     */
    private double mLat=-1,mLongt=-1;
    /**
     * True while the attachment snackbar is showing, so the first back press closes the snackbar
     * instead of leaving the screen.
     */
    private boolean camera_opened=false;
    private EditText text;
    private Snackbar snackbar;
    Button set_location;
    FirebaseDatabase database;
    /**
     * Country key from the intent extra COUNTRY. It is the child under both reports and hashtags
     * and the prefix of every topic notification, so the database calls in onCreate need it to be
     * present.
     */
    private String to_country;
    /**
     * Set when an image (removed2) or video (removed3) tile is removed while its tag is still
     * null.
     */
    boolean removed2,removed3;
    RelativeLayout containerLayout,location_section;
    ScrollView scroll;
    private StorageReference mStorageRef;
    /**
     * Download URLs of finished uploads whose tile was still on screen when the upload ended.
     * Publish passes these lists into the Report as they stand at that moment.
     */
    ArrayList<String> images,videos;
    GoogleMap mMap;
    /**
     * One map per recent hashtag: TAG is the text, ID the database key, NUMBER the use count as a
     * string. It is sorted by count, highest first.
     */
    ArrayList<HashMap<String,String>> hashtags_list=new ArrayList<>();
    private Marker marker;
    /**
     * Guards setLocation; until the map callback fires, location fixes are dropped.
     */
    boolean map_ready=false;
    private LinearLayout container_for_images_videos;
    /**
     * Characters left out of 400. Nothing stops typing past the limit, so 410 characters shows
     * -10.
     */
    private int icounter=400;
    /**
     * First back press while the attachment snackbar is open only dismisses it; otherwise the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        if(camera_opened){camera_opened=false;
            snackbar.dismiss();
        }
        else {finish();}
    }
    /**
     * Request code 150 comes from getLocation. The handler re-checks the granted permission itself
     * instead of reading grantResults, and only then goes on to check the system location mode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==150){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {

                try {
                    // With location services switched off, the user is sent to system settings
                    // instead of starting a location request.
                    if(Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE)==Settings.Secure.LOCATION_MODE_OFF)
                    {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        Toast.makeText(this,R.string.please_enable_gps_first,Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                    }
                    else {
                        MyLocation.LocationResult locationResult=new MyLocation.LocationResult() {
                            @Override
                            public void gotLocation(Location location) {
                                // Fixes at exactly 0 latitude or longitude are ignored, and the
                                // progress indicator then stays visible.
                                if(location.getLatitude()!=0&&location.getLongitude()!=0){
                                    progressBar.setVisibility(View.INVISIBLE);
                                    progressText.setVisibility(View.INVISIBLE);
                                    setLocation(location);
                                }
                            }
                        };
                        // The progress views are shown after the request starts; the callback
                        // above hides them once a usable fix arrives.
                        new MyLocation().getLocation(this,locationResult);
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        progressBar.bringToFront();
                        progressText.bringToFront();
                    }
                } catch (Settings.SettingNotFoundException e) {
                    Log.e("ERROR",e.getMessage());
                }
            }
        }
        else if(requestCode==15551) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // getLastKnownLocation can return null when the provider has no cached fix. The
                // NullPointerException is caught below, which resets both coordinates to the -1
                // "no position" value.
                Location location = mLocationManager.getLastKnownLocation(mLocationManager.getBestProvider(new Criteria(), false));
                try{
                    mLat=location.getLatitude();
                    mLongt=location.getLongitude();
                    Log.v("LAT",mLat+" "+mLongt);
                }
                catch (NullPointerException e){
                    mLat=-1;
                    mLongt=-1;
                }
            }
        }
        // Forwarded to the superclass after the local handling, for fragments or anything else
        // that also listens.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Does nothing until the map is ready. It stores the fix as the chosen position, then on the
     * UI thread reveals the map section, clears old markers, scrolls down, centres the camera at
     * zoom 15 and drops a marker. The UI work goes through runOnUiThread so it runs correctly
     * whichever thread MyLocation calls back on.
     */
    private void setLocation(Location location){
        if(map_ready) {
            mLat=location.getLatitude();
            mLongt=location.getLongitude();
            final LatLng pos= new LatLng(mLat,mLongt);
           runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   location_section.setVisibility(View.VISIBLE);
                   mMap.clear();
                   // Scrolls by the view's maximum scroll amount so the newly shown map section
                   // comes into view.
                   scroll.smoothScrollTo(0,scroll.getMaxScrollAmount());
                   mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
                   // Panning the map moves the marker to the camera centre and overwrites mLat and
                   // mLongt, so the user fine-tunes the report position by dragging the map rather
                   // than the marker.
                   mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                       @Override
                       public void onCameraMove() {
                           marker.setPosition(mMap.getCameraPosition().target);
                           mLat=mMap.getCameraPosition().target.latitude;
                           mLongt=mMap.getCameraPosition().target.longitude;
                       }
                   });
                   // The marker is created after the listener is registered; the listener reads
                   // the marker field only when the camera actually moves.
                   marker = mMap.addMarker(new MarkerOptions().position(pos).title(getString(R.string.my_location)).draggable(true));
               }
           });
            // Confirming only hides the map section; the coordinates already hold whatever the
            // camera centre last reported.
            set_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    location_section.setVisibility(View.GONE);
                    
                }
            });

        }
    }
    /**
     * Opens the crop library's activity with guidelines off, a rectangular crop and output
     * compress quality 50. The result comes back in onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageIntent() {

        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.OFF).setOutputCompressQuality(50).setCropShape(CropImageView.CropShape.RECTANGLE)
                .start(this);
    }
    /**
     * Request code that onActivityResult matches to recognise a finished video recording.
     */
    static final int REQUEST_VIDEO_CAPTURE = 2015;

    /**
     * Asks the camera app for a clip of at most 5*1024*1024 = 5,242,880 bytes and 60 seconds at
     * quality 1. If no installed app handles the intent, the tap silently does nothing.
     */
    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5*1024*1024);
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,60);
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }
    /**
     * Wires the whole screen: views, three one-shot database reads (ban list, report count,
     * hashtags), the map, the text counter, the avatar, and the location, attachment and publish
     * buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_news);
        mStorageRef = FirebaseStorage.getInstance().getReference();
        images=new ArrayList<>();videos=new ArrayList<>();
        set_location=(Button)findViewById(R.id.set_location);
        location_section=(RelativeLayout)findViewById(R.id.location_section);
        // measure(0,0) gives the container a measured size before layout, using unspecified
        // measure specs.
        containerLayout=(RelativeLayout)findViewById(R.id.container);containerLayout.measure(0,0);
        scroll=(ScrollView)findViewById(R.id.scroll);
        container_for_images_videos=(LinearLayout)findViewById(R.id.containerForImagesAndVideos);
        database=FirebaseDatabase.getInstance();
        // One-shot read of the whole banned node; a failure leaves isBanned false.
        database.getReference("banned").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // " " is the fallback user ID when none is stored in the USER_ID preferences, and
                // the same fallback is used for every ID lookup in this class.
                if(dataSnapshot.hasChild(getSharedPreferences("USER_ID",MODE_PRIVATE).getString("ID"," ")))
                {
                    isBanned=true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // One-shot read of this user's report count; the result decides between Approved and Draft
        // when publishing.
        database.getReference("users").child(getSharedPreferences("USER_ID",MODE_PRIVATE).getString("ID"," ")).child("news_so_far").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                news_so_far=dataSnapshot.getValue(Integer.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }) ;
        //location
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Triggers onMapReady, which sets map_ready; location fixes that arrive before that are
        // ignored by setLocation.
        mapFragment.getMapAsync(this);
        progressBar=(ProgressBar)findViewById(R.id.progress);progressText=(TextView)findViewById(R.id.finding_location);
        to_country=getIntent().getStringExtra("COUNTRY");

        ImageButton x=(ImageButton)findViewById(R.id.x);
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        hashtags=(AutoCompleteTextView)findViewById(R.id.hashtags);
        // Loads the country's hashtags once. It keeps those under two days old for suggestions and
        // deletes older ones from the database as it goes.
        database.getReference("hashtags").child(to_country).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hashtags_list=new ArrayList<>();
                for(DataSnapshot temp:dataSnapshot.getChildren()){
                    Long time=temp.child("TIME").getValue(Long.class);
                    // Two days is 1000*60*60*24*2 = 172,800,000 ms, which still fits in an int
                    // before being compared with the long difference.
                    if(Calendar.getInstance().getTimeInMillis()-time< 1000*60*60*24*2)
                    {


                        HashMap map=new HashMap<String,String>();
                        map.put("TAG",temp.child("TAG").getValue(String.class));
                        map.put("ID",temp.getKey());
                        map.put("NUMBER",String.valueOf(temp.child("NUMBER").getValue(Integer.class)));
                        hashtags_list.add(map);
                    }
                    else {
                        // Expired hashtags are removed remotely but are not added to the local
                        // list, so they never appear as suggestions.
                        database.getReference("hashtags").child(to_country).child(temp.getKey()).removeValue();
                    }
                }
                //sort hashtag list
                Collections.sort(hashtags_list,new Comparator<HashMap<String,String>>(){public int compare(HashMap<String,String> map1,HashMap<String,String> map2){Integer l=Integer.parseInt(map1.get("NUMBER")),l2=Integer.parseInt(map2.get("NUMBER"));return l2.compareTo(l);}});
                // Builds the dropdown strings in the same order as hashtags_list.
                ArrayList<String> strings=new ArrayList<>();
                for(HashMap<String,String>map:hashtags_list){
                    strings.add(map.get("TAG").toString());
                }
                ArrayAdapter<String> adapter=new ArrayAdapter<String>(PublishNews.this,android.R.layout.simple_dropdown_item_1line,strings);
                hashtags.setAdapter(adapter);
                // The Done key hides the soft keyboard. Returning false lets the default
                // editor-action handling run as well.
                hashtags.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            in.hideSoftInputFromWindow(hashtags.getWindowToken(), 0);
                        }
                        return false;
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read leaves hashtags_list empty, so every tag entered later counts
                // as new.
                Toast.makeText(PublishNews.this,R.string.check_your_internet_connection,Toast.LENGTH_SHORT).show();
            }
        });
        final TextView name=(TextView)findViewById(R.id.name);
        final TextView time=(TextView)findViewById(R.id.time);
        counter=(TextView)findViewById(R.id.counter);
        text=(EditText)findViewById(R.id.text);text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recomputed from the full text on every change, e.g. 25 characters shows 375.
                icounter=400-charSequence.length();
                counter.setText(String.valueOf(icounter));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Assumes a signed-in Firebase user; the display name comes straight from the auth
        // profile.
        name.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        Calendar calendar = Calendar.getInstance();
        // Shows the current time as a 24-hour HH:mm string as the report's timestamp preview.
        time.setText(new SimpleDateFormat("HH:mm").format(calendar.getTimeInMillis()));
        NetworkImageView profile=(NetworkImageView) findViewById(R.id.profile);
        // Turns the avatar into a circle. It centre-crops to a square and then paints that square
        // through a clamped shader inside a circle of radius size/2. For a 200x120 source, size is
        // 120, x is 40 and y is 0.
        profile.setTransformation(new ImageRequest.Transformation() {
            @Override
            public Bitmap transform(Bitmap source, int maxWidth, int maxHeight) {
                int size = Math.min(source.getWidth(), source.getHeight());
                int x = (source.getWidth() - size) / 2;
                int y = (source.getHeight() - size) / 2;
                Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                // createBitmap can hand back the same object when the crop covers the whole
                // source, so the source is recycled only when a new bitmap was made.
                if (squaredBitmap != source) {
                    source.recycle();
                }
                Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                paint.setAntiAlias(true);

                float r = size / 2f;
                canvas.drawCircle(r, r, r, paint);

                // The intermediate square is recycled once the circle has been drawn from it; only
                // the circular bitmap is returned.
                squaredBitmap.recycle();
                return bitmap;
            }

            @Override
            public String key() {
                return "circle";
            }
        });
        // Avatar URL from preferences, falling back to " ", and loaded through the application's
        // shared ImageLoader.
        profile.setImageUrl(getSharedPreferences("USER_ID",MODE_PRIVATE).getString("PROFILE_PICTURE"," "),App.getInstance().getImageLoader());
        // Passing true lets getLocation show the permission prompt if permission is still missing.
        final ImageButton location=(ImageButton)findViewById(R.id.location);location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLocation(true);
            }
        });
        // Opens a bottom snackbar with a custom attachment layout. The default text view is hidden
        // and the inflated layout is inserted at index 0 of the snackbar's layout.
        ImageButton camera=(ImageButton)findViewById(R.id.camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                camera_opened=true;
                snackbar = Snackbar
                        .make(containerLayout, "", Snackbar.LENGTH_INDEFINITE);
                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout)snackbar.getView();
                snackbarLayout.setBackgroundColor(getResources().getColor(R.color.background));
                TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
                textView.setVisibility(View.INVISIBLE);
                View snackView = getLayoutInflater().inflate(R.layout.my_snackbar1,null);
                ImageButton x=(ImageButton)snackView.findViewById(R.id.x);x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                        camera_opened=false;
                    }
                });
                ImageButton camera=(ImageButton)snackView.findViewById(R.id.camera);
                ImageButton gallery=(ImageButton)snackView.findViewById(R.id.gallery);
                ImageButton video=(ImageButton)snackView.findViewById(R.id.video);
                // On API 23 and above the crop activity needs read storage, write storage and
                // camera permissions. If any is missing they are requested with code 1234, and the
                // shown result handler acts only on 150 and 15551, so the user taps again after
                // granting.
                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();camera_opened=false;
                        if (Build.VERSION.SDK_INT >=23 ) {
                            if ((ContextCompat.checkSelfPermission(PublishNews.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(PublishNews.this,
                                    Manifest.permission.CAMERA) ==
                                    PackageManager.PERMISSION_GRANTED && (ContextCompat.checkSelfPermission(PublishNews.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED))) {

                                startCropImageIntent();
                            } else {
                                ActivityCompat.requestPermissions(PublishNews.this, new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                                                Manifest.permission.READ_EXTERNAL_STORAGE},
                                        1234);
                            }
                        }
                        else {
                            startCropImageIntent();
                        }
                    }
                });
                // The gallery button runs exactly the same permission check and opens the same
                // crop activity as the camera button.
                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                        camera_opened=false;
                        if (Build.VERSION.SDK_INT >=23 ) {
                            if ((ContextCompat.checkSelfPermission(PublishNews.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(PublishNews.this,
                                    Manifest.permission.CAMERA) ==
                                    PackageManager.PERMISSION_GRANTED && (ContextCompat.checkSelfPermission(PublishNews.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED))) {

                                startCropImageIntent();
                            } else {
                                ActivityCompat.requestPermissions(PublishNews.this, new String[]{
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                                                Manifest.permission.READ_EXTERNAL_STORAGE},
                                        1234);
                            }
                        }
                        else {
                            startCropImageIntent();
                        }
                    }
                });
                // Video recording goes straight to the capture intent with no runtime permission
                // check here.
                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();camera_opened=false;
                        dispatchTakeVideoIntent();
                    }
                });

                snackbarLayout.addView(snackView, 0);
                snackbar.show();
            }
        });

        // Publishing checks in order: non-empty text, then a chosen position; without a position
        // it starts the location flow instead of writing.
        final Button publish=(Button)findViewById(R.id.publish);
        publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(text.getText().length()>0) {
                    if(mLat!=-1&&mLongt!=-1) {
                        // push() creates a unique key locally without a network round trip. The
                        // same id becomes the report's id, its database path and the supports
                        // entry written later.
                        final String id = database.getReference("reports").child(to_country).push().getKey();
                        final Report report;
                        String tag;
                        // A blank or whitespace-only hashtag is stored as " "; otherwise the text
                        // is stored untrimmed.
                        if (hashtags.getText().toString().trim().length() > 0) {
                            tag = hashtags.getText().toString();
                        } else {
                            tag = " ";
                        }
                        // More than ten earlier reports and no ban gives Approved; exactly ten
                        // gives Draft. The Draft branch passes the same values except the status.
                        if (news_so_far > 10&&!isBanned)
                            report = new Report(id, text.getText().toString(), images, videos, FirebaseInstanceId.getInstance().getToken(), mLat, mLongt, tag, Calendar.getInstance().getTimeInMillis(), getSharedPreferences("USER_ID", MODE_PRIVATE).getString("NAME", " "), (long) 1, (long) 0, getSharedPreferences("USER_ID", MODE_PRIVATE).getString("PROFILE_PICTURE", " "), "Approved", getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " "),(long)0,(long)0);
                        else
                            report = new Report(id, text.getText().toString(), images, videos, FirebaseInstanceId.getInstance().getToken(), mLat, mLongt, tag, Calendar.getInstance().getTimeInMillis(), getSharedPreferences("USER_ID", MODE_PRIVATE).getString("NAME", " "), (long) 1, (long) 0, getSharedPreferences("USER_ID", MODE_PRIVATE).getString("PROFILE_PICTURE", " "), "Draft", getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " "),(long)0,(long)0);


                        Log.v("TAG", hashtags.getText().toString() + "");
                        // Hashtag counting uses exact string equality with the cached list. On a
                        // match it writes the count cached at load time plus one; with no match it
                        // pushes a new entry with the current time and count 1. If several entries
                        // match, the last one in sorted order wins.
                        if (hashtags.getText().toString().trim().length() > 0) {
                            int number = 0;
                            String key = " ";
                            boolean found = false;
                            for (HashMap<String, String> map : hashtags_list) {
                                if (map.get("TAG").equals(tag)) {
                                    found = true;
                                    number = Integer.parseInt(map.get("NUMBER"));
                                    key = map.get("ID");
                                }


                            }
                            if (found) {
                                database.getReference("hashtags").child(to_country).child(key).child("NUMBER").setValue(number + 1);
                            } else {
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put("TAG", tag);
                                hashMap.put("TIME", Calendar.getInstance().getTimeInMillis());
                                hashMap.put("NUMBER", 1);
                                key = database.getReference("hashtags").child(to_country).push().getKey();
                                database.getReference("hashtags").child(to_country).child(key).setValue(hashMap);
                            }

                        }

                        // Reads every report for the country before writing the new one. If any
                        // existing report is still Draft, sendNotification turns false, so the
                        // admin topic is notified only when no earlier draft was pending.
                        database.getReference("reports").child(to_country).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                boolean sendNotification=true;
                                for(DataSnapshot reportSnapshot:dataSnapshot.getChildren()){
                                    // Each child is mapped to Report and its status field
                                    // compared, so every stored report needs a status or this line
                                    // throws.
                                    if(reportSnapshot.getValue(Report.class).status.equals("Draft")){
                                        sendNotification=false;
                                    }
                                }
                                final boolean finalSendNotification = sendNotification;
                                // Writes the report under its pushed key. On failure it shows a
                                // toast and stops, so neither the supports entry nor the counter
                                // is touched.
                                database.getReference("reports").child(to_country).child(id).setValue(report).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (!task.isSuccessful()) {
                                            Toast.makeText(PublishNews.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Records the new report under the author's supports with
                                        // the value "S".
                                        database.getReference("users").child(getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " ")).child("supports").child(id).setValue("S");
                                        // Approved path: increments the author's count, then, once
                                        // that write finishes, whether or not it succeeded, asks
                                        // whether the report is important.
                                        if (news_so_far > 10&&!isBanned) {
                                            database.getReference("users").child(getSharedPreferences("USER_ID", MODE_PRIVATE).getString("ID", " ")).child("news_so_far").setValue(news_so_far + 1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(PublishNews.this);
                                                    builder.setTitle(R.string.is_the_report_important);
                                                    builder.setPositiveButton(R.string.mark_as_important, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            try {

                                                                // Important reports go to the topic to_country
                                                                // followed by "important"; for country key US that
                                                                // is /topics/USimportant.
                                                                sendNotificationToTopic(text.getText().toString(), "important", id, to_country);

                                                                // finish() runs only when the payload was built
                                                                // without a JSONException, so on an error the screen
                                                                // stays open.
                                                                finish();
                                                            } catch (JSONException e) {
                                                                Log.e("ERROR", e.getLocalizedMessage());
                                                            }
                                                        }
                                                    });
                                                    builder.setNegativeButton(R.string.mark_as_not_important, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                // Reports marked not important go to the country's
                                                                // "all" topic instead.
                                                                sendNotificationToTopic(text.getText().toString(), "all", id, to_country);

                                                                finish();
                                                            } catch (JSONException e) {
                                                                Log.e("ERROR", e.getLocalizedMessage());
                                                            }
                                                        }
                                                    });
                                                    builder.show();
                                                }
                                            });
                                        } else {
                                            // Draft path: the counter is not incremented, and an
                                            // admin topic is notified only when the scan above
                                            // found no pending draft.
                                            if(finalSendNotification){
                                                try {
                                                    // The admin topic is "admin" followed by the country
                                                    // key, for example adminUS.
                                                    sendNotificationToAdmin("New report available for approval","admin"+to_country);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            Toast.makeText(PublishNews.this, R.string.toast_submitted, Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Toast.makeText(PublishNews.this,R.string.check_your_internet_connection,Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                    else
                    {
                        // No position yet, so the location flow starts; the user presses publish
                        // again once a position is set.
                        getLocation(true);
                    }
                }
                else
                    Toast.makeText(PublishNews.this,R.string.report_cant_be_empty,Toast.LENGTH_SHORT).show();

            }
        });

    }
    /**
     * Builds a data-only FCM message with title, text, report ID, country and click_action
     * OPEN_DETAIL. It is addressed to "/topics/" plus the to_country field plus the topic, and the
     * country parameter is used only inside the data block.
     */
    public void sendNotificationToTopic(String message,String topic,String id,String country) throws JSONException {
        Log.v("TOPIC",topic);
        JSONObject parent=new JSONObject();
        JSONObject child=new JSONObject();
        child.put("title",getString(R.string.app_name));
        child.put("text",message);child.put("ID",id);child.put("COUNTRY",country);child.put("click_action","OPEN_DETAIL");
        parent.put("data",child);
        parent.put("to","/topics/"+to_country+topic);

        // Posts the payload to the FCM legacy HTTP send endpoint through the application's Volley
        // queue; a success response is only logged.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://fcm.googleapis.com/fcm/send", parent, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("RESPONSE", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error just shows a toast; the caller has already finished
                // the activity by then.
                Toast.makeText(PublishNews.this,R.string.check_your_internet_connection,Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
                map.put("Authorization", "key=YOUR_FCM_SERVER_KEY");

                return map;
            }

        };

        ((App)getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Same request as sendNotificationToTopic, but the topic is used as given and the data holds
     * only title and text, so no report is attached for the receiver to open.
     */
    public void sendNotificationToAdmin(String message,String topic) throws JSONException {
        Log.v("TOPIC",topic);
        JSONObject parent=new JSONObject();
        JSONObject child=new JSONObject();
        child.put("title",getString(R.string.app_name));
        child.put("text",message);
        parent.put("data",child);
        parent.put("to","/topics/"+topic);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://fcm.googleapis.com/fcm/send", parent, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("RESPONSE", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PublishNews.this,R.string.check_your_internet_connection,Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Content-Type", "application/json");
                map.put("Authorization", "key=YOUR_FCM_SERVER_KEY");

                return map;
            }

        };

        ((App)getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }
            /**
             * Handles two independent results with two separate if statements: a finished crop,
             * which adds an uploading image tile, and a finished video capture, which adds an
             * uploading video tile.
             */
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                if(requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
                    // Reads the crop result from the returned intent; its URI points to the
                    // cropped image file.
                    final CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                        final RelativeLayout image_layout=new RelativeLayout(PublishNews.this);
                        // Each image tile is as wide as the screen and as tall as its content,
                        // with 10 px margins.
                        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10,10,10,10);
                        image_layout.setLayoutParams(params);
                        // A generated ID lets the remove button and progress bar below align to
                        // the image through RelativeLayout rules; the crop overlay is hidden so
                        // the view only displays the image.
                        final CropImageView pic=new CropImageView(PublishNews.this);pic.setId(generateViewId());pic.setShowCropOverlay(false);
                        pic.setImageUriAsync(result.getUri());pic.setScaleType(CropImageView.ScaleType.FIT_CENTER);
                        LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(scroll.getMeasuredWidth(),RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params1.setMargins(10,10,10,10);
                        pic.setLayoutParams(params1);

                        // A 150x150 px translucent close button pinned to the tile's top-left
                        // corner.
                        ImageButton remove=new ImageButton(PublishNews.this);RelativeLayout.LayoutParams lparams=new RelativeLayout.LayoutParams(150,150);lparams.setMargins(30,30,30,30);lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        lparams.addRule(RelativeLayout.ALIGN_LEFT, pic.getId());lparams.addRule(RelativeLayout.ALIGN_START, pic.getId());
                        remove.setLayoutParams(lparams);remove.setAlpha(0.7f);remove.setImageResource(R.drawable.ic_clear_white_36dp);remove.setAdjustViewBounds(false);remove.setBackgroundResource(R.drawable.background_circle_dark);
                        // Per-tile progress bar. Upload progress for images is written to the
                        // activity's progressText, and this bar is only hidden when the upload
                        // ends.
                        final ProgressBar progressBar = new ProgressBar(PublishNews.this, null, android.R.attr.progressBarStyleHorizontal);
                        progressBar.setBackgroundResource(R.drawable.transparent_drawable);
                        progressBar.setIndeterminate(false);progressBar.setMax(100);
                        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);progressParams.setMargins(15,0,15,0);progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        progressParams.addRule(RelativeLayout.ALIGN_LEFT, pic.getId());progressParams.addRule(RelativeLayout.ALIGN_START, pic.getId());
                        progressBar.setLayoutParams(progressParams);progressBar.setElevation(4);
                        remove.setElevation(4);
                        image_layout.addView(pic);image_layout.addView(remove);
                        image_layout.addView(progressBar);remove.bringToFront();progressBar.bringToFront();
                        // Uploads the crop under images/ named by the current epoch milliseconds
                        // plus .jpg, while the tile is shown at once.
                        mStorageRef.child("images/"+Calendar.getInstance().getTimeInMillis()+".jpg").putFile(result.getUri()).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                               progressBar.setVisibility(View.INVISIBLE);progressText.setVisibility(View.INVISIBLE);
                                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                // The URL is recorded only if the tile is still attached. A tile
                                // removed mid-upload therefore never adds its URL, and the tag
                                // marks the image as uploaded for the remove button.
                                if(image_layout.getParent()!=null){images.add(downloadUrl.toString());pic.setTag(downloadUrl.toString());}
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e("ERROR",e.getMessage());
                                progressBar.setVisibility(View.INVISIBLE);
                                progressText.setVisibility(View.INVISIBLE);
                                Toast.makeText(PublishNews.this,R.string.check_your_internet_connection,Toast.LENGTH_SHORT).show();
                            }
                        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                // Percentage of bytes sent, e.g. 512,000 of 2,048,000 bytes gives
                                // 25.
                                int progress=(int)(taskSnapshot.getBytesTransferred()*100.0f/taskSnapshot.getTotalByteCount());
                                progressText.setText(getString(R.string.uploading)+progress+"%");
                                progressText.setVisibility(View.VISIBLE);
                            }
                        });
                        // Removing a finished tile also removes its URL from images by string
                        // equality; removing one still uploading sets removed2.
                        remove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                container_for_images_videos.removeView(image_layout);
                                if(pic.getTag()!=null)images.remove(new String(String.valueOf(pic.getTag())));
                                else removed2=true;
                            }
                        });

                        // The tile is added immediately, so the image appears before its upload
                        // finishes.
                        container_for_images_videos.addView(image_layout);
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        result.getError();
                    }
                }
                // The video branch is checked separately from the crop branch, and data.getData()
                // holds the recorded clip's content URI.
                if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
                    Uri videoUri = data.getData();
                    final VideoView mVideoView;
                    // The video path is videos/ followed by epoch milliseconds, with no file
                    // extension.
                    final StorageReference ref=mStorageRef.child("videos/"+Calendar.getInstance().getTimeInMillis());
                    final RelativeLayout video_layout=new RelativeLayout(PublishNews.this);
                    // The tile is screen-wide and 400 dp tall, converted to pixels with
                    // convertDpToPixel.
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,(int)convertDpToPixel(400,PublishNews.this));
                    params.setMargins(5,5,5,5);
                    video_layout.setLayoutParams(params);
                    // The tag starts as the local URI and is replaced by the download URL on
                    // success, so the remove handler below always finds a non-null tag.
                    mVideoView = new VideoView(PublishNews.this);mVideoView.setVideoURI(videoUri);mVideoView.setTag(videoUri);
                    RelativeLayout.LayoutParams video_params=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,RelativeLayout.LayoutParams.WRAP_CONTENT);video_params.addRule(RelativeLayout.ALIGN_PARENT_START);video_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);video_params.addRule(RelativeLayout.ALIGN_PARENT_END);video_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);video_params.setMargins(5,5,5,5);video_params.addRule(RelativeLayout.CENTER_VERTICAL);
                    // Positions playback at 100 ms. When playback ends it returns there and shows
                    // the play button again.
                    mVideoView.setLayoutParams(video_params);mVideoView.seekTo(100);
                    final ImageButton play=new ImageButton(PublishNews.this);mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mVideoView.seekTo(100);
                            play.setVisibility(View.VISIBLE);
                        }
                    });
                    video_layout.addView(mVideoView);play.setBackgroundResource(R.drawable.transparent_drawable);
                    RelativeLayout.LayoutParams play_params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);play_params.addRule(RelativeLayout.CENTER_VERTICAL);play_params.addRule(RelativeLayout.CENTER_HORIZONTAL);play.setLayoutParams(play_params);play.setImageResource(android.R.drawable.ic_media_play);
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts playback and hides the play button until the completion
                            // listener shows it again.
                            mVideoView.start();play.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Unlike image tiles, this bar receives the upload percentage directly from
                    // the progress listener below.
                    final ProgressBar progressBar = new ProgressBar(PublishNews.this, null, android.R.attr.progressBarStyleHorizontal);
                    progressBar.setBackgroundResource(R.drawable.transparent_drawable);
                    progressBar.setIndeterminate(false);progressBar.setMax(100);
                    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);progressParams.setMargins(15,0,15,0);progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    progressBar.setLayoutParams(progressParams);
                    video_layout.addView(progressBar);video_layout.addView(play);
                    // A 150x150 px translucent close button pinned to the top-left of the video
                    // tile.
                    ImageButton remove=new ImageButton(PublishNews.this);RelativeLayout.LayoutParams lparams=new RelativeLayout.LayoutParams(150,150);lparams.setMargins(30,30,30,30);lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);lparams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    remove.setLayoutParams(lparams);remove.setAlpha(0.7f);remove.setImageResource(R.drawable.ic_clear_white_36dp);remove.setAdjustViewBounds(false);remove.setBackgroundResource(R.drawable.background_circle_dark);
                    video_layout.addView(remove);
                    remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            container_for_images_videos.removeView(video_layout);
                            // Removes the tag's string value from videos; before the upload ends
                            // the tag is the local URI, which is never in the list.
                            if(mVideoView.getTag()!=null)videos.remove(new String(String.valueOf(mVideoView.getTag())));
                            else removed3=true;
                        }
                    });
                    // The container is made visible explicitly here; the image path relies on its
                    // existing visibility.
                    container_for_images_videos.addView(video_layout);container_for_images_videos.setVisibility(View.VISIBLE);

                    ref.putFile(videoUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressBar.setVisibility(View.INVISIBLE);
                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                            // As with images, the URL is kept only if the tile is still on screen
                            // when the upload finishes.
                            if(video_layout.getParent()!=null){videos.add(downloadUrl.toString());mVideoView.setTag(downloadUrl.toString());}

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e("ERROR",e.getMessage());
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(PublishNews.this,R.string.check_your_internet_connection,Toast.LENGTH_SHORT).show();
                        }
                    }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Same percentage formula as images, written to this tile's own bar.
                            int progress=(int)(taskSnapshot.getBytesTransferred()*100.0f/taskSnapshot.getTotalByteCount());

                            progressBar.setProgress(progress);
                        }
                    });

                }
            }
    /**
     * Lock-free ID source: it reads the counter, computes the next value, and retries if another
     * thread changed the counter between the read and compareAndSet. It returns the value it read,
     * so the first call returns 1; after 0x00FFFFFF is handed out, the next call returns 1 again.
     */
    public static int generateViewId() {

        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    /**
     * Static, so every instance of the activity draws from one sequence starting at 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
        /**
         * Converts dp to pixels by scaling with densityDpi over the 160 dpi baseline: 400 dp at
         * 480 dpi is 400 * 3 = 1200 px.
         */
        public static float convertDpToPixel(float dp, Context context){
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        }
    /**
     * Holds the last location mode read, or 15 after the user was sent to location settings;
     * onResume uses 15 as its signal to retry.
     */
    int off=0;
    /**
     * ask decides whether a missing permission is requested or silently skipped; onResume passes
     * false so returning from settings never re-prompts. Below API 23 the permission check is
     * skipped and the location mode is checked straight away.
     */
    public void getLocation(boolean ask){

        if (Build.VERSION.SDK_INT >=23 && ContextCompat.checkSelfPermission( this,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            if (ask){
                // Code 150 routes the answer to the matching branch of onRequestPermissionsResult,
                // which continues the same flow once permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 150);
            }
        }
        else {
            try {
                off=Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                if(off==Settings.Secure.LOCATION_MODE_OFF)
                {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    Toast.makeText(this,R.string.please_enable_gps_first,Toast.LENGTH_SHORT).show();
                    // Marks that settings were opened, so the next onResume calls
                    // getLocation(false) again.
                    off=15;
                    startActivity(intent);
                }
                else {
                    // Shows the "finding location" text and spinner above the other views while
                    // MyLocation works; the callback below hides them.
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText(R.string.finding_location);
                    progressText.bringToFront();
                    progressBar.setVisibility(View.VISIBLE);progressBar.bringToFront();
                    MyLocation.LocationResult locationResult=new MyLocation.LocationResult() {
                        @Override
                        public void gotLocation(Location location) {
                            if(location!=null) {
                                // A null fix or a coordinate of exactly 0 is ignored, leaving the
                                // chosen position unchanged.
                                if(location.getLatitude()!=0&&location.getLongitude()!=0) {
                                    // Also stored in StartActivity's static location field, so
                                    // other screens can read the last fix.
                                    StartActivity.location=location;
                                    setLocation(location);
                                }
                            }
                            // Hidden on the UI thread whether or not a usable fix arrived, since
                            // the callback thread is not guaranteed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);progressText.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    };
                    new MyLocation().getLocation(this,locationResult);
                }
            } catch (Settings.SettingNotFoundException e) {
                Log.e("ERROR",e.getMessage());
            }
        }
    }
    /**
     * Retries location once the user comes back from settings. If location is still off,
     * getLocation opens settings again and keeps off at 15; once it is on, off takes the real mode
     * value and the retries stop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(off==15)getLocation(false);
    }

    /**
     * Stores the map and allows setLocation to run; it sets no listeners or markers itself.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap=googleMap;map_ready=true;
    }
}
