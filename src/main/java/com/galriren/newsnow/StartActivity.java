/*
 * Shows the main news screen: it works out a country code from the SIM, the network or a geocoded
 * location, loads that country's record from the Firebase Realtime Database, and merges the
 * country's RSS feeds (fetched as JSON from rss2json through Volley) with approved user reports
 * and native ads into one newest-first list. Results travel through the ViewModelArticles
 * LiveData, whose observer in onCreate starts country detection when the value is null and
 * otherwise renders the list with formatToList. ViewModelIsos and ViewModelCountries hold
 * iso_country, loading_iso and the country list, while fields such as articles, current_feeds,
 * mNativeAds, k and size are shared by the asynchronous callbacks. A distance seekbar with a
 * location lookup filters reports by great-circle distance, the drawer switches the loaded
 * country, and Facebook login through Firebase Auth decides whether the list header publishes news
 * or starts a login.
 */
package com.galriren.newsnow;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.inmobi.InMobiAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;
import com.galriren.newsnow.viewmodels.ViewModelArticles;
import com.galriren.newsnow.viewmodels.ViewModelCountries;
import com.galriren.newsnow.viewmodels.ViewModelIsos;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Counts the feed requests in loadList that have finished, whether with items, a JSON error or
     * a network error. loadList emits its collected items when this reaches size. loadRSSFeeds
     * sets it back to 0 before each load, so with three feeds the emission happens on the third
     * callback.
     */
    private int k = 0;
    /**
     * Number of feed URLs in the map handed to loadRSSFeeds, which is the target that k is
     * compared with.
     */
    private int size;
    /**
     * The list being shown, with one map per row. Report rows carry PROFILE_PICTURE and the report
     * fields, feed rows carry TITLE, URL, DATE and LONG_DATE, and ad rows carry TITLE "AD" with
     * optional AD and AD_TYPE. formatToList turns it into adapter models and the click listener
     * reads it at position minus one, so both rely on its order matching the adapter.
     */
    private ArrayList<HashMap<String ,Object>> articles;
    private RecyclerView mRecyclerView;
    /**
     * Kept as a field so that formatToList can detach the listener it attached on the previous
     * run.
     */
    private RecyclerItemClickListener itemClickListener;
    /**
     * Seekbar whose progress p selects a radius of 2 to the power p kilometres. Progress 10 means
     * no limit, as set in its listener in onCreate.
     */
    private FlexibleThumbSeekbar distance;
    private TextView metres_text;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    private FirebaseUser mUser;
    private ImageButton medals;
    private TextView findingLocation;
    private PublisherAdView mPublisherAdView;
    private CallbackManager callbackManager;
    private ImageButton settings;
    private ViewModelArticles articlesModel;
    private ViewModelIsos viewModelIsos;
    /**
     * Feed map of the country last passed to loadRSSFeeds, kept so that refresh can reload the
     * same feeds. It stays null until a country has loaded.
     */
    private HashMap<String,String> current_feeds;
    private FirebaseDatabase database;
    /**
     * Header label set by the auth listener. formatToList compares it with the publish_news string
     * to choose between opening PublishNews and starting a Facebook login.
     */
    private String published;
    private DrawerLayout drawer;
    private ImageButton approval;
    private ListView countries_list;
    private ViewModelCountries viewModelCountries;
    private ArrayList<Country> countries;
    private ArrayList<HashMap<String,String>> hashtags_list;
    private Button set_distance;
    NetworkImageView profile;
    public static boolean was_publishing=false;
    // Long.MAX_VALUE stands for "all distances"
    private double kilometres=Long.MAX_VALUE;
    SwipeRefreshLayout refreshLayout;
    private App app;
    private Button hashtags;
    /**
     * Last position fix found by getLocation, shared statically. Once it is set, getLocation
     * filters against it instead of asking MyLocation for a new fix.
     */
    public static Location location;
    /**
     * Country code the user is placed in. It comes from the SIM, the network, a geocoded position
     * or the "us" fallback, with an "_ar" or "_en" suffix added for "il". It names the
     * notification topics and is passed to other screens. It starts empty so that the observer in
     * onCreate can test its length.
     */
    private String iso_country="";
    /**
     * Country whose reports, hashtags and feeds are loaded. It starts equal to iso_country and
     * changes when a country is picked in the drawer, while iso_country stays as detected.
     */
    private String loading_iso;
    /**
     * Set to false while the terms dialog after login is open, and back to true when the reporter
     * dialog is accepted.
     */
    public static boolean accepted_terms = true;
    /**
     * Spacing of ad rows: an ad slot is considered at each index that is a positive multiple of
     * this value.
     */
    private int every_x_ads = 5;
    /**
     * Set when the first-run location path opens the system location settings. onRestart then
     * clears it and retries the location lookup.
     */
    boolean opened_gps = false;
    /**
     * TITLE of the first row from the previous formatToList run, used to find where that row sits
     * in the next list. It starts as a single space.
     */
    String last_title = " ";
    /**
     * Alternates between 5 and 2 to pick the view type of ad rows that have no loaded ad, so that
     * consecutive empty slots get different layouts.
     */
    int prev=5;
    /**
     * How many native ad loads loadNativeAd chains before it emits what it collected.
     */
    public int NUMBER_OF_ADS = 2;
    AdLoader adLoader=null;
    /**
     * Native ads gathered by loadNativeAd as ("install" or "content", ad) pairs. The list is
     * emptied at the start of loadRSSFeeds and is also read by getLocation when it builds its own
     * ad slots.
     */
    private List<Pair<String,NativeAd>> mNativeAds = new ArrayList<>();

    /**
     * Handles two request codes. Code 150 comes from the first-run path in the articles observer
     * and, when granted, carries on with country detection. Code 151 comes from getLocation(true)
     * and re-runs getLocation(false) whatever the result, so a denial ends quietly instead of
     * asking again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode==150&&grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED)
        {
            try {
                // With location switched off, the system settings open and opened_gps lets
                // onRestart retry once the user comes back. The catch leaves detection stopped if
                // the setting cannot be read.
                if(Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE)== Settings.Secure.LOCATION_MODE_OFF)
                {
                    Intent intent =  new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    Toast.makeText(StartActivity.this,R.string.please_enable_gps_first,Toast.LENGTH_SHORT).show();
                    opened_gps=true;
                    startActivity(intent);
                }else
                {
                    MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                        @Override
                        public void gotLocation(Location location) {
                            // A zero latitude or longitude is treated like a missing fix, so no
                            // country is loaded from it.
                            if(location!=null&&location.getLatitude()!=0&&location.getLongitude()!=0) {
                                getIsoAndLoad(location.getLatitude(), location.getLongitude());
                            }

                        }
                    };
                    new MyLocation().getLocation(StartActivity.this, locationResult);
                    // The spinner stays on until the observer receives the merged list that
                    // getIsoAndLoad's loading chain posts, or until loadCountriesFromIso stops it.
                    refreshLayout.setRefreshing(true);
                }
            } catch (Settings.SettingNotFoundException e) {
                // Do nothing
            }
        }
        if(requestCode==151)
        {
            getLocation(false);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the screen, wires the controls and registers the observers. Seeding the articles
     * LiveData with null near the end is what starts country detection on a fresh start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        articlesModel = ViewModelProviders.of(this).get(ViewModelArticles.class);
        viewModelCountries=ViewModelProviders.of(this).get(ViewModelCountries.class);
        viewModelIsos=ViewModelProviders.of(this).get(ViewModelIsos.class);
        // A "notification" extra sends the user to the app's store page in a fresh task, with the
        // existing task cleared. The setup below still runs.
        if(getIntent().hasExtra("notification"))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galriren.newsnow"));
            startActivity(intent);
        }
        // An "ID" extra opens that report in DetailReport with its COUNTRY, on top of this screen,
        // whose setup continues underneath.
        if(getIntent().hasExtra("ID"))
        {
            Intent intent=new Intent(StartActivity.this,DetailReport.class);
            intent.putExtra("COUNTRY",getIntent().getStringExtra("COUNTRY"));
            intent.putExtra("ID",getIntent().getStringExtra("ID"));
            startActivity(intent);
        }

        findingLocation=findViewById(R.id.finding_location);

        distance = findViewById(R.id.distance);
        set_distance=findViewById(R.id.set_distance);
        metres_text= findViewById(R.id.distance_metres);
        mPublisherAdView = findViewById(R.id.bottom_banner);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        // When an ad loads, the swipe layout is anchored above the banner; when loading fails, it
        // is anchored to the parent bottom. The list therefore ends where the banner starts, or at
        // the screen bottom when there is no banner.
        mPublisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mPublisherAdView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
                params.addRule(RelativeLayout.ABOVE, mPublisherAdView.getId());
                refreshLayout.setLayoutParams(params);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mPublisherAdView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                refreshLayout.setLayoutParams(params);
            }
        });
        mPublisherAdView.loadAd(adRequest);

        // Only updates kilometres and its label; filtering waits until set_distance is pressed.
        // Progress 3 gives 2^3 = 8.0, shown as "8.0 km" because kilometres is a double. Progress
        // 10 switches to no limit.
        distance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(i!=10){
                    kilometres = Math.pow(2,i);
                    metres_text.setText(kilometres+" km");
                }else{
                    kilometres = Long.MAX_VALUE;
                    metres_text.setText(R.string.all_distances);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        app=(App)getApplicationContext();
        MobileAds.initialize(this);
        mRecyclerView=findViewById(R.id.articles);
        mAuth=FirebaseAuth.getInstance();
        database=FirebaseDatabase.getInstance();
        // Reads the "showed" flag once. formatToList hands the value held at that time to
        // ArticlesAdapter, and until the read returns the field keeps its default of true.
        database.getReference("showed").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                showing=dataSnapshot.getValue(Boolean.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.action_bar, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
        settings=v.findViewById(R.id.settings);
        medals=v.findViewById(R.id.medal);
        approval=v.findViewById(R.id.approval);
        // The approval button appears when the "admins" node has a child keyed by the user ID
        // saved in USER_ID (" " when none is saved). Its click opens ApproveNews with the name and
        // code of the country entry whose iso_name matches iso_country. With several matches the
        // last one wins, and with none no extras are added.
        database.getReference("admins").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.hasChild(getSharedPreferences("USER_ID",0).getString("ID"," ")))
                {
                    approval.setVisibility(View.VISIBLE);
                    approval.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(StartActivity.this,ApproveNews.class);
                            for(Country country: countries) {
                                if (country.iso_name.equalsIgnoreCase(iso_country)) {
                                    intent.putExtra("COUNTRY_NAME", country.country_name);
                                    intent.putExtra("COUNTRY_ISO", country.iso_name);
                                }
                            }
                            startActivity(intent);
                        }
                    });

                }else{
                    approval.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        hashtags=v.findViewById(R.id.hashtags);
        // Shows trending hashtags from hashtags_list, which loadHashtags fills sorted by count.
        // While the list is still null the click does nothing, and an empty list gives a toast
        // instead of the dialog.
        hashtags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog d = new Dialog(StartActivity.this,R.style.DialogTheme);
                d.setContentView(R.layout.hastags_dialog);
                d.getWindow().setBackgroundDrawableResource(R.drawable.transparent_drawable);
                final ListView hash_tags_list = d.findViewById(R.id.hashtags_list);
                if(hashtags_list!=null) {
                    // Rows are filled by hand from the TAG and NUMBER keys, and each row slides in
                    // from the right screen edge over 500 ms when it is drawn.
                    SimpleAdapter simpleAdapter = new SimpleAdapter(StartActivity.this, hashtags_list, R.layout.hashtag, new String[]{"TAG", "NUMBER"}, new int[]{R.id.tag, R.id.count}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = getLayoutInflater().inflate(R.layout.hashtag, parent, false);
                            }
                            TextView tag = convertView.findViewById(R.id.tag);
                            TextView count = convertView.findViewById(R.id.count);
                            tag.setText(hashtags_list.get(position).get("TAG"));
                            count.setText(hashtags_list.get(position).get("NUMBER"));
                            TranslateAnimation slideIn = new TranslateAnimation(
                                    Animation.ABSOLUTE, getResources().getDisplayMetrics().widthPixels,
                                    Animation.ABSOLUTE, convertView.getTranslationX(),
                                    Animation.ABSOLUTE, convertView.getY(),
                                    Animation.ABSOLUTE, convertView.getY()
                            );
                            slideIn.setDuration(500);
                            convertView.setAnimation(slideIn);
                            return convertView;
                        }

                    };
                    if(hashtags_list.size()>0){
                        hash_tags_list.setAdapter(simpleAdapter);
                        // Picking a tag reloads the reports of loading_iso and keeps only the
                        // Approved ones with that hashtag. Feeds and ad rows are left out, and the
                        // reports keep the order in which the database returns them.
                        hash_tags_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                d.dismiss();
                                refreshLayout.setRefreshing(true);
                                final String tag = hashtags_list.get(i).get("TAG");
                                database.getReference("reports").child(loading_iso).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        // The list is cleared and refilled in place, then posted
                                        // to the LiveData. Its observer renders the list, or, when
                                        // it is empty, shows its own connection toast alongside
                                        // the one below.
                                        articles.clear();
                                        for(DataSnapshot d:dataSnapshot.getChildren())
                                        {
                                            if(d.child("hashtag").getValue(String.class).equals(tag)&&d.child("status").getValue(String.class).equals("Approved")) {
                                                Report r = d.getValue(Report.class);
                                                HashMap<String,Object> values= new HashMap<>();
                                                values.put("ID",r.id);
                                                values.put("VIEWS_FEED",r.views_feed);
                                                values.put("VIEWS_DETAIL",r.views_detail);
                                                values.put("TEXT",r.text);
                                                values.put("NAME",r.author);
                                                values.put("PROFILE_PICTURE",r.profile_picture);
                                                values.put("IMAGES",r.images);
                                                values.put("HASHTAG",r.hashtag);
                                                values.put("VIDEOS",r.videos);
                                                Date date = new Date(r.time);
                                                values.put("DATE",new SimpleDateFormat("MMM dd, h:mm a", Locale.getDefault()).format(date));
                                                // LONG_DATE keeps the raw epoch-millisecond time as
                                                // text. It is the key that the newest-first sorts in
                                                // getLocation and loadRSSFeeds parse back into a
                                                // long.
                                                values.put("LONG_DATE",String.valueOf(r.time));
                                                articles.add(values);
                                            }
                                        }
                                        articlesModel.articles.postValue(articles);
                                        if(articles==null||articles.size()<=0)
                                        {
                                            Toast.makeText(StartActivity.this,R.string.no_reports_found, Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        Toast.makeText(StartActivity.this,R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
                        d.show();
                    }else{
                        Toast.makeText(StartActivity.this,R.string.no_trending_hashtags,Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        getSupportActionBar().setCustomView(v, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        refreshLayout = findViewById(R.id.swiperefresh);
        // The country list lives in the last header view of the navigation drawer.
        countries_list = navigationView.getHeaderView(navigationView.getHeaderCount() - 1)
                .findViewById(R.id.countries);
        countries = new ArrayList<>();
        // On a fresh ViewModel the value is null, and an unset LiveData does not call observers.
        // Posting null therefore makes the observer below run once and start country detection.
        // After re-creation, the stored list is delivered instead and rendered directly.
        if(articlesModel.articles.getValue()==null)
        {
            articlesModel.articles.postValue(null);
        }
        viewModelCountries.countries.observe(this, new Observer<ArrayList<Country>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Country> countries1) {
                // Countries arrive from loadCountriesFromIso through the ViewModel and replace the
                // field before the drawer list is rebuilt.
                countries=countries1;
                adaptCountriesToList();
            }
        });
        articlesModel.articles.observe(this, new Observer<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void onChanged(@Nullable ArrayList<HashMap<String, Object>> articles_list) {
                Log.v("@","CHANGED");
                // Null means nothing has loaded yet, so the code logs an app-open event and then
                // looks for a country code. The SIM code is used when the SIM is ready and
                // airplane mode is off. The network code is used only when the SIM gave an empty
                // one.
                if(articles_list == null)
                {
                    Log.v("@ARTICLES","2");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(StartActivity.this);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Start");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
                    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (manager != null) {
                        if (manager.getSimState() == TelephonyManager.SIM_STATE_READY && !isAirplaneModeOn(StartActivity.this)) {
                            if (manager.getSimCountryIso() != null) {
                                iso_country=manager.getSimCountryIso();
                            }
                            if(manager.getNetworkCountryIso()!=null&&iso_country.length()==0)
                            {
                                iso_country = manager.getNetworkCountryIso();
                            }
                            // "il" gets a language suffix from the device locale. Arabic gives
                            // "il_ar", Hebrew keeps "il", and any other language, for example
                            // French, gives "il_en".
                            if(iso_country.equals("il"))
                            {
                                String language=Locale.getDefault().getLanguage();
                                if(language.equals("ar"))
                                {
                                    iso_country+="_ar";
                                }else{
                                    if(!language.equals("he"))
                                        iso_country+="_en";
                                }

                            }

                        }
                    }

                    articles=new ArrayList<>();
                    // With no code from the phone, detection falls back to location. On API 23 and
                    // up without the permission, it asks for it with code 150. Otherwise it checks
                    // the location mode and, when location is on, geocodes a fix in getIsoAndLoad.
                    if(iso_country.length()==0)
                    {
                        if ( Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission( StartActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
                            ActivityCompat.requestPermissions( StartActivity.this, new String[] {  android.Manifest.permission.ACCESS_FINE_LOCATION  },150 );
                        }else
                        {
                            try {
                                if(Settings.Secure.getInt(StartActivity.this.getContentResolver(), Settings.Secure.LOCATION_MODE)== Settings.Secure.LOCATION_MODE_OFF)
                                {
                                    Intent intent =  new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    Toast.makeText(StartActivity.this,R.string.please_enable_gps_first,Toast.LENGTH_SHORT).show();
                                    opened_gps=true;
                                    startActivity(intent);
                                }else
                                {
                                    refreshLayout.setRefreshing(true);
                                    MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                                        @Override
                                        public void gotLocation(Location location) {
                                            if(location!=null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                                                getIsoAndLoad(location.getLatitude(), location.getLongitude());
                                                Log.v("@POST","2");
                                            }
                                        }
                                    };
                                    new MyLocation().getLocation(StartActivity.this, locationResult);
                                }
                            } catch (Settings.SettingNotFoundException e) {
                                // Do nothing
                            }

                        }
                    }else{
                        // A code from the phone is loaded straight away: first the hashtags, then
                        // the country record, which goes on to load feeds, reports and ads.
                        loading_iso= iso_country;
                        Log.v("@POST","3");
                        loadHashtags();
                        loadCountriesFromIso();
                        viewModelIsos.iso_country.postValue(iso_country);
                        viewModelIsos.loading_iso.postValue(loading_iso);
                        // Runs once per install, here where the SIM gave iso_country (the
                        // location path runs the same in getIsoAndLoad). An unset notification
                        // setting (" ") subscribes to the country's important topic, and then the
                        // defaults are saved and FIRST is cleared.
                        if(getSharedPreferences("Alarm",Context.MODE_PRIVATE).getBoolean("FIRST",true)) {
                            String notification_settings = getSharedPreferences("NOTIFICATIONS",MODE_PRIVATE).getString("NOTIFICATIONS_SETTINGS", " ");
                            if(notification_settings.equals(" ")) {
                                FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "important");
                            } else if(!notification_settings.equals("off")) {
                                if(notification_settings.equals("important"))
                                {
                                    FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "important");
                                    FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "all");
                                }else{
                                    FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "important");
                                    FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "all");
                                }
                            } else{
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "all");
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "important");
                            }
                            FirebaseMessaging.getInstance().subscribeToTopic("update");
                            // After this block the saved notification setting is "important" and
                            // the feed option is "All", whichever topic branch ran above.
                            getSharedPreferences("HOURS_NOTIFICATIONS",MODE_PRIVATE).edit().putInt("HOURS_NOTIFICATIONS",0).apply();
                            getSharedPreferences("NOTIFICATIONS",MODE_PRIVATE).edit().putString("NOTIFICATIONS_SETTINGS","important").apply();
                            getSharedPreferences("OPTIONS_SET",MODE_PRIVATE).edit().putString("OPTIONS_SET","All").apply();
                            getSharedPreferences("Alarm",MODE_PRIVATE).edit().putBoolean("FIRST",false).apply();
                        }
                    }

                }
                else {
                    // A non-empty list becomes the current articles and is rendered. An empty one
                    // only shows a toast and leaves the old rows on screen. The spinner stops
                    // either way, which the null branch above does not do.
                    if(articles_list.size()!=0){
                        Log.v("@ARTICLES","1");
                        articles=articles_list;
                        formatToList();
                    }
                    else {
                        Toast.makeText(app, R.string.check_your_internet_connection,Toast.LENGTH_SHORT).show();
                    }
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // Keeps the fields in step with the ViewModel values, which restore the codes after
        // re-creation. Null values are ignored.
        viewModelIsos.iso_country.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String iso) {
                if(iso!=null) {
                    iso_country = iso;
                }
            }
        });
        viewModelIsos.loading_iso.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String iso) {
                if(iso!=null) {
                    loading_iso = iso;
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Applies the distance filter, asking for the location permission if it is missing.
        set_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLocation(true);
            }
        });
        profile=findViewById(R.id.profile);
        setUpFacebookLogin();
        medals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this,Medals.class);
                intent.putExtra("iso",iso_country);
                startActivity(intent);
            }
        });
    }

    /**
     * The auth listener swaps the header label and the target of the settings button to match the
     * sign-in state. Signed in gives publish_news and Settings1; signed out gives "Become a
     * reporter" and Settings2. The three buttons are shown in both cases. Facebook login results
     * reach the registered callback through onActivityResult, and a successful login continues in
     * handleFacebookAccessToken.
     */
    private void setUpFacebookLogin(){
        authStateListener = firebaseAuth -> {
            mUser = firebaseAuth.getCurrentUser();
            if (mUser != null) {
                published=getResources().getString(R.string.publish_news);
                settings.setVisibility(View.VISIBLE);
                hashtags.setVisibility(View.VISIBLE);
                medals.setVisibility(View.VISIBLE);
                settings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(StartActivity.this,Settings1.class);
                        was_publishing=true;
                        i.putExtra("ISO",iso_country);
                        startActivity(i);
                    }
                });
            } else {
                published="Become a reporter";
                settings.setVisibility(View.VISIBLE);
                hashtags.setVisibility(View.VISIBLE);
                medals.setVisibility(View.VISIBLE);
                settings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(StartActivity.this,Settings2.class);
                        i.putExtra("ISO",iso_country);
                        was_publishing=true;
                        startActivity(i);
                    }
                });
            }
        };
        mAuth.addAuthStateListener(authStateListener);
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Toast.makeText(StartActivity.this,R.string.logged_in, Toast.LENGTH_SHORT).show();
                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("ERROR",exception.getLocalizedMessage());
                        Toast.makeText(StartActivity.this,R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With OPTIONS_SET "Feeds", no reports are loaded, and reports are the only rows with
        // coordinates, so the distance controls are hidden.
        if(getSharedPreferences("OPTIONS_SET",MODE_PRIVATE).getString("OPTIONS_SET","All").equals("Feeds"))
        {
            distance.setVisibility(View.GONE);
            metres_text.setVisibility(View.GONE);
            set_distance.setVisibility(View.GONE);
        }else {
            distance.setVisibility(View.VISIBLE);
            metres_text.setVisibility(View.VISIBLE);
            set_distance.setVisibility(View.VISIBLE);

        }

        // off is 15 after getLocation opened the location settings, so coming back retries the
        // filter. If location is still off, getLocation sets 15 again and reopens the settings.
        if(off==15){
            getLocation(true);
        }

        // After another screen set was_publishing, the list is reloaded. It is a plain refresh
        // when no distance filter was ever applied and the limit is "all distances", and the
        // location filter again otherwise. Hashtags reload once a country is known.
        if(was_publishing)
        {
            if(!location_set&&kilometres==Long.MAX_VALUE)
            {
                refresh();
            }
            else{
                getLocation(true);
            }
            if(loading_iso!=null) {
                loadHashtags();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The auth singleton outlives this screen, so its listener is released with it.
        mAuth.removeAuthStateListener(authStateListener);
    }

    /**
     * Exchanges the Facebook token for a Firebase credential. Once signed in, it shows the
     * non-cancelable terms dialog and then the reporter dialog. Accepting the second reads the
     * "users" node: a known user gets their notification setting, name, picture and ID restored
     * and their token stored, and a new user gets a record created by submitUser.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // A failed sign-in leaves no current user, so no dialogs are shown.
                        if(!task.isSuccessful())
                        {
                            Toast.makeText(StartActivity.this,R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        final Dialog d = new Dialog(StartActivity.this,R.style.DialogTheme);
                        d.setContentView(R.layout.terms_of_usage);
                        TextView link =d.findViewById(R.id.link);
                        link.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://terms-host.example/newsnow/newsnow_Useage_Agreement.docx"));
                                startActivity(intent);
                            }
                        });

                        d.setCancelable(false);
                        TextView accept=d.findViewById(R.id.accept);
                        // accepted_terms stays false until the second dialog is accepted.
                        // OnClearFromRecentService is started at the same moment.
                        accepted_terms=false;
                        startService(new Intent(StartActivity.this.getBaseContext(), OnClearFromRecentService.class));
                        accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                d.dismiss();
                                Dialog d = new Dialog(StartActivity.this,R.style.DialogTheme);
                                d.setContentView(R.layout.become_reporter);
                                d.setTitle(R.string.you_are_a_reporter_now);
                                d.setCancelable(false);
                                final TextView accept = d.findViewById(R.id.accept);
                                accept.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        accepted_terms=true;
                                        database.getReference("users").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if(dataSnapshot.hasChild(mUser.getUid()))
                                                {
                                                    String notification = dataSnapshot.child(mUser.getUid()).child("notification_settings").getValue(String.class);
                                                    getSharedPreferences("NOTIFICATIONS",MODE_PRIVATE).edit().putString("NOTIFICATIONS_SETTINGS",notification).apply();
                                                    // Topics are the iso_country code plus a suffix, so
                                                    // "us" maps to "usimportant" and "usall". "off"
                                                    // leaves both, "important" joins the first and
                                                    // leaves the second, and any other setting joins
                                                    // both.
                                                    if(!notification.equals("off"))
                                                    {
                                                        if(notification.equals("important"))
                                                        {
                                                            FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "important");
                                                            FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "all");
                                                        }else{
                                                            FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "important");
                                                            FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "all");
                                                        }
                                                    } else{
                                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "all");
                                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "important");
                                                    }
                                                    getSharedPreferences("USER_ID",0).edit().putString("NAME",dataSnapshot.child(mUser.getUid()).child("name").getValue(String.class)).apply();
                                                    getSharedPreferences("USER_ID",0).edit().putString("PROFILE_PICTURE",dataSnapshot.child(mUser.getUid()).child("profile_picture").getValue(String.class)).apply();
                                                    getSharedPreferences("USER_ID",0).edit().putString("ID",String.valueOf(mUser.getUid())).apply();
                                                    // Stores this device's current messaging token under
                                                    // the user record, then reloads the list so that the
                                                    // header reflects the signed-in state.
                                                    database.getReference("users").child(mUser.getUid()).child("token").setValue(FirebaseInstanceId.getInstance().getToken());
                                                    refresh();
                                                }else{
                                                    // A new user's picture URL is built from the current
                                                    // Facebook user ID and asks for a 300 by 300 image.
                                                    String url = "https://graph.facebook.com/" + AccessToken.getCurrentAccessToken().getUserId() + "/picture?redirect=true&width=300&height=300";
                                                    String real_name=mUser.getDisplayName();
                                                    // Each of / ' . # $ [ ] is removed from the display
                                                    // name, so "A.B. C'D" becomes "AB CD". The cleaned
                                                    // name goes to the Firebase profile and the users
                                                    // record, while the NAME preference gets the display
                                                    // name as it was.
                                                    if(real_name.contains("/"))
                                                        real_name=real_name.replaceAll("\\/","");
                                                    if(real_name.contains("'"))
                                                        real_name=real_name.replaceAll("\\'","");
                                                    if(real_name.contains("."))
                                                        real_name=real_name.replaceAll("\\.","");
                                                    if(real_name.contains("#"))
                                                        real_name=real_name.replaceAll("\\#","");
                                                    if(real_name.contains("$"))
                                                        real_name=real_name.replaceAll("\\$","");
                                                    if(real_name.contains("["))
                                                        real_name=real_name.replaceAll("\\[","");
                                                    if(real_name.contains("]"))
                                                        real_name=real_name.replaceAll("\\]","");
                                                    getSharedPreferences("USER_ID",0).edit().putString("NAME",mUser.getDisplayName()).apply();
                                                    getSharedPreferences("USER_ID",0).edit().putString("PROFILE_PICTURE",url).apply();
                                                    getSharedPreferences("USER_ID",0).edit().putString("ID",String.valueOf(mUser.getUid())).apply();
                                                    UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                                            .setDisplayName(real_name).build();

                                                    mUser.updateProfile(profileUpdates);
                                                    submitUser(real_name, url, mUser.getEmail());
                                                }
                                                d.dismiss();
                                            }
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                            }
                                        });
                                    }
                                });
                                d.show();
                            }
                        });
                        d.show();
                    }
                });
    }

    /**
     * Writes a users record keyed by the Firebase uid, holding the email, name, picture, the
     * notification setting "all", the current messaging token and iso_country. setValue replaces
     * any existing record at that key.
     */
    private void submitUser(String name, String profile_picture, String email) {
        User user = new User(
                mUser.getUid(),
                email,
                name,
                profile_picture,
                "all",
                0,
                FirebaseInstanceId.getInstance().getToken(),
                iso_country
        );
        database.getReference("users").child(mUser.getUid()).setValue(user);
    }

    /**
     * Set once getLocation has passed the permission and location-mode checks. onResume uses it to
     * choose between a plain refresh and the location filter.
     */
    private boolean location_set = false;

    /**
     * Filters the reports of loading_iso by distance from the device. With request false, it gives
     * up quietly when the permission is missing; with location off, it opens the settings and
     * marks off with 15. Otherwise it shows the "finding location" label, uses the cached fix or
     * asks MyLocation for one, keeps the Approved reports inside kilometres, sorts them newest
     * first, adds ad rows and posts the result. Feed rows are not part of this list.
     */
    public void getLocation(boolean request)
    {
        if ( Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission( StartActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            if(request)
                ActivityCompat.requestPermissions( StartActivity.this, new String[] {  android.Manifest.permission.ACCESS_FINE_LOCATION  },151 );
        }else {
            try {
                off = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (off == Settings.Secure.LOCATION_MODE_OFF) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    Toast.makeText(StartActivity.this, R.string.please_enable_gps_first, Toast.LENGTH_SHORT).show();
                    off=15;
                    startActivity(intent);
                } else {
                    location_set=true;
                    findingLocation.setVisibility(View.VISIBLE);
                    findingLocation.setText(R.string.finding_location);
                    findingLocation.bringToFront();
                    // The swipe spinner is turned off while the "finding location" label stands in
                    // for it.
                    refreshLayout.setRefreshing(false);
                    MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                        @Override
                        public void gotLocation(Location lc) {
                            if (lc!=null&&lc.getLatitude() != 0 && lc.getLongitude() != 0) {
                                // Cached statically so that later calls skip the lookup and go
                                // straight to the branch that reuses it.
                                StartActivity.location = lc;
                                // View changes go through runOnUiThread so that they run on the
                                // main thread, whichever thread delivers the fix.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing(false);
                                        findingLocation.setVisibility(View.INVISIBLE);
                                    }
                                });
                                database.getReference("reports").child(loading_iso).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        articles=new ArrayList<>();
                                        for (DataSnapshot d : dataSnapshot.getChildren()) {
                                            if(d.child("status").getValue(String.class).equals("Approved")) {
                                                // Reports stored with -1 coordinates are kept only
                                                // when no limit is set; checkDistance decides the
                                                // rest.
                                                if (checkDistance(d.child("lat").getValue(Double.class),
                                                        d.child("longt").getValue(Double.class),
                                                        lc.getLatitude(),
                                                        lc.getLongitude())) {
                                                    Report r = d.getValue(Report.class);
                                                    HashMap<String, Object> values = new HashMap<>();
                                                    values.put("ID", r.id);
                                                    values.put("VIEWS_FEED", r.views_feed);
                                                    values.put("VIEWS_DETAIL", r.views_detail);
                                                    values.put("TEXT", r.text);
                                                    values.put("NAME", r.author);
                                                    values.put("PROFILE_PICTURE", r.profile_picture);
                                                    values.put("IMAGES", r.images);
                                                    values.put("HASHTAG", r.hashtag);
                                                    values.put("VIDEOS", r.videos);
                                                    Date date = new Date(r.time);
                                                    values.put("DATE", new SimpleDateFormat("MMM dd, h:mm a", Locale.getDefault()).format(date));
                                                    values.put("LONG_DATE", String.valueOf(r.time));
                                                    articles.add(values);
                                                }
                                            }
                                        }
                                        // LONG_DATE holds epoch milliseconds as text. Comparing
                                        // the second key with the first sorts in descending order,
                                        // so a report at 1,700,000 ms comes before one at
                                        // 1,500,000 ms.
                                        Collections.sort(articles, new Comparator<HashMap<String, Object>>() {
                                            @Override
                                            public int compare(HashMap<String, Object> stringObjectHashMap, HashMap<String, Object> t1) {
                                                Long key1 = Long.parseLong(String.valueOf(stringObjectHashMap.get("LONG_DATE")));
                                                Long key2 = Long.parseLong(String.valueOf(t1.get("LONG_DATE")));
                                                return key2.compareTo(key1);
                                            }
                                        });
                                        if(articles.size()>0)
                                        {
                                            // An ad row follows the report at each index that is a
                                            // positive multiple of every_x_ads. With 12 reports
                                            // and every_x_ads 5, ads follow index 5 and index 10,
                                            // that is, the sixth and the eleventh report. Slots
                                            // beyond the ads held in mNativeAds get a row with
                                            // only TITLE "AD".
                                            ArrayList<HashMap<String, Object>> temp = new ArrayList<>();
                                            int index =0;
                                            for(int i=0;i<articles.size();i++)
                                            {
                                                temp.add(articles.get(i));
                                                if(i%every_x_ads==0&&i>0)
                                                {
                                                    if(index<mNativeAds.size()) {
                                                        HashMap<String,Object> hashmap = new HashMap<>();
                                                        hashmap.put("TITLE","AD");
                                                        hashmap.put("AD",mNativeAds.get(index).second);
                                                        hashmap.put("AD_TYPE",mNativeAds.get(index).first);
                                                        temp.add(hashmap);
                                                        index++;
                                                    }else{
                                                        HashMap<String,Object> hashmap = new HashMap<>();
                                                        hashmap.put("TITLE","AD");
                                                        temp.add(hashmap);
                                                        index++;
                                                    }

                                                }
                                            }
                                            articles=temp;
                                            articlesModel.articles.postValue(articles);
                                        }else{
                                            // With no report in range, only a toast shows. Nothing
                                            // is posted, so the previous rows stay.
                                            Toast.makeText(app,R.string.no_reports_found,Toast.LENGTH_SHORT).show();
                                        }
                                        refreshLayout.setRefreshing(false);
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(app,"Can't get the location",Toast.LENGTH_SHORT).show();
                                        refreshLayout.setRefreshing(false);
                                        findingLocation.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        }
                    };

                    // A cached fix is filtered the same way as a fresh one, with the same sort and
                    // ad slots.
                    if(location!=null)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                findingLocation.setVisibility(View.INVISIBLE);
                            }
                        });
                        database.getReference("reports").child(loading_iso).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                articles=new ArrayList<>();
                                for (DataSnapshot d : dataSnapshot.getChildren()) {
                                    if(d.child("status").getValue(String.class).equals("Approved")) {
                                        if (checkDistance(d.child("lat").getValue(Double.class),
                                                d.child("longt").getValue(Double.class),
                                                location.getLatitude(),
                                                location.getLongitude())) {
                                            Report r = d.getValue(Report.class);
                                            HashMap<String, Object> values = new HashMap<>();
                                            values.put("ID", r.id);
                                            values.put("VIEWS_FEED", r.views_feed);
                                            values.put("VIEWS_DETAIL", r.views_detail);
                                            values.put("TEXT", r.text);
                                            values.put("NAME", r.author);
                                            values.put("PROFILE_PICTURE", r.profile_picture);
                                            values.put("IMAGES", r.images);
                                            values.put("HASHTAG", r.hashtag);
                                            values.put("VIDEOS", r.videos);
                                            Date date = new Date(r.time);
                                            values.put("DATE", new SimpleDateFormat("MMM dd, h:mm a", Locale.getDefault()).format(date));
                                            values.put("LONG_DATE", String.valueOf(r.time));
                                            articles.add(values);
                                        }
                                    }
                                }
                                Collections.sort(articles, new Comparator<HashMap<String, Object>>() {
                                    @Override
                                    public int compare(HashMap<String, Object> stringObjectHashMap, HashMap<String, Object> t1) {
                                        Long key1 = Long.parseLong(String.valueOf(stringObjectHashMap.get("LONG_DATE")));
                                        Long key2 = Long.parseLong(String.valueOf(t1.get("LONG_DATE")));
                                        return key2.compareTo(key1);
                                    }
                                });
                                if(articles.size()>0)
                                {
                                    ArrayList<HashMap<String, Object>> temp = new ArrayList<>();
                                    int index =0;
                                    for(int i=0;i<articles.size();i++)
                                    {
                                        temp.add(articles.get(i));
                                        if(i%every_x_ads==0&&i>0)
                                        {
                                            if(index<mNativeAds.size()) {
                                                HashMap<String,Object> hashmap = new HashMap<>();
                                                hashmap.put("TITLE","AD");
                                                hashmap.put("AD",mNativeAds.get(index).second);
                                                hashmap.put("AD_TYPE",mNativeAds.get(index).first);
                                                temp.add(hashmap);
                                                index++;
                                            }else{
                                                HashMap<String,Object> hashmap = new HashMap<>();
                                                hashmap.put("TITLE","AD");
                                                temp.add(hashmap);
                                                index++;
                                            }

                                        }
                                    }
                                    articles=temp;
                                    articlesModel.articles.postValue(articles);
                                }else{
                                    Toast.makeText(app,R.string.no_reports_found,Toast.LENGTH_SHORT).show();
                                }
                                refreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }else {
                        // Without a cached fix, MyLocation is asked for one, and the callback
                        // above does the filtering when it arrives.
                        new MyLocation().getLocation(this, locationResult);
                    }

                }
            } catch (Settings.SettingNotFoundException e) {
                Log.e("ERROR",e.getMessage());
            }
        }


    }

    /**
     * A -1 in either report coordinate means the report has no position, and it passes only when
     * kilometres is Long.MAX_VALUE. Otherwise a report passes when its distance does not exceed
     * the limit. With 8 km, 5.2 km passes, exactly 8 km passes and 9.1 km fails.
     */
    private boolean checkDistance(double latitude, double longitude, double latitude1, double longitude1) {

        if(latitude==-1||longitude==-1)
        {
            if(kilometres!=Long.MAX_VALUE) {
                return false;
            }
            else{
                return true;
            }
        }
        return !(getDistanceFromLatLonInKm(latitude, longitude, latitude1, longitude1) > kilometres);

    }

    /**
     * Last LOCATION_MODE read by getLocation, or 15 after getLocation opened the location
     * settings. onResume checks for 15.
     */
    private int off ;

    /**
     * Hands activity results to the Facebook CallbackManager. This is how the login started from
     * the list header reports back to the callback registered in setUpFacebookLogin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the haversine formula: a is the squared half-chord between the points and c is the
     * central angle in radians. One degree of latitude along a meridian gives c ≈ 0.01745 and
     * about 111.2 km.
     */
    public double getDistanceFromLatLonInKm(double lat1,double lon1,double lat2,double lon2) {
        double R = 6371; // Radius of the earth in km
        double dLat = deg2rad(lat2-lat1);  // deg2rad below
        double dLon = deg2rad(lon2-lon1);
        double a =
                Math.sin(dLat/2) * Math.sin(dLat/2) +
                        Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) *
                                Math.sin(dLon/2) * Math.sin(dLon/2)
                ;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = R * c; // Distance in km
        return d;
    }

    /**
     * Converts degrees to radians, so 180 becomes π and 90 becomes π/2.
     */
    public double deg2rad(double deg) {
        return deg * (Math.PI/180);
    }

    public boolean isConnected() {
        return true;
    }

    /**
     * Returns the country code of the first address the Geocoder finds for the point, asking for a
     * single result. It returns null when the Geocoder finds none or throws an IOException.
     */
    public String getCountryCode(Context context, double lat, double longitude) {
        String country_code = null;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            List<Address> addresses = geocoder.getFromLocation(lat, longitude, 1);

            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                country_code = address.getCountryCode();
            }
        } catch (IOException e) {
        }

        return country_code;
    }

    /**
     * Runs when the user comes back from the location settings opened on the first-run path. The
     * flag is cleared first so that later restarts do not repeat the lookup, and then the country
     * is detected from a new fix.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(opened_gps)
        {
            opened_gps=false;
            MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    if(location!=null) {
                        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                            getIsoAndLoad(location.getLatitude(), location.getLongitude());
                        }
                    }
                }
            };
            new MyLocation().getLocation(this, locationResult);
            refreshLayout.setRefreshing(true);
        }

    }

    /**
     * getCountryCode gives an ISO code or null. Null, for example on a geocoder IOException, falls
     * back to "us". The code is lowercased to match the database keys.
     */
    private void getIsoAndLoad(Double latitude, Double longitude){
        iso_country = getCountryCode(this,latitude, longitude);
        if(iso_country == null){
            iso_country = "us";
        }
        iso_country = iso_country.toLowerCase();
        // Both codes start as the detected country and are posted to the ViewModel, so that the
        // observers and a re-created activity see them.
        loading_iso = iso_country;
        Log.v("@POST","1");
        viewModelIsos.iso_country.postValue(iso_country);
        viewModelIsos.loading_iso.postValue(loading_iso);
        loadHashtags();
        // Loads the country record, which then starts the feed, report and ad loading for
        // loading_iso.
        loadCountriesFromIso();

        set_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLocation(true);
            }
        });
        // The same first-run setup as on the SIM path in onCreate's observer, repeated here because
        // on this path iso_country is only known after the location lookup.
        if(getSharedPreferences("Alarm",Context.MODE_PRIVATE).getBoolean("FIRST",true)) {
            String notification_settings = getSharedPreferences("NOTIFICATIONS",MODE_PRIVATE).getString("NOTIFICATIONS_SETTINGS", " ");
            if(notification_settings.equals(" ")) {
                FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "important");
            } else if(!notification_settings.equals("off")) {
                if(notification_settings.equals("important"))
                {
                    FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "important");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "all");
                }else{
                    FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "important");
                    FirebaseMessaging.getInstance().subscribeToTopic(iso_country + "all");
                }
            } else{
                FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "all");
                FirebaseMessaging.getInstance().unsubscribeFromTopic(iso_country + "important");
            }
            FirebaseMessaging.getInstance().subscribeToTopic("update");
            getSharedPreferences("HOURS_NOTIFICATIONS",MODE_PRIVATE).edit().putInt("HOURS_NOTIFICATIONS",0).apply();
            getSharedPreferences("NOTIFICATIONS",MODE_PRIVATE).edit().putString("NOTIFICATIONS_SETTINGS","important").apply();
            getSharedPreferences("OPTIONS_SET",MODE_PRIVATE).edit().putString("OPTIONS_SET","All").apply();
            getSharedPreferences("Alarm",MODE_PRIVATE).edit().putBoolean("FIRST",false).apply();
        }


    }

    /**
     * Reads the hashtags of loading_iso once and rebuilds hashtags_list when the node exists; when
     * the node is missing, the previous list stays. The result is sorted by NUMBER with the
     * largest first, so a tag used 12 times comes before one used 7 times.
     */
    private void loadHashtags(){
        database.getReference("hashtags").child(loading_iso).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    hashtags_list = new ArrayList<>();
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        Long start_time = d.child("TIME").getValue(Long.class);
                        Long current_time = Calendar.getInstance().getTimeInMillis();
                        // The age limit 1000*60*60*24*2 is 172,800,000 ms, which fits in an int
                        // before it is compared with the long difference. Entries without TIME
                        // skip the check and are listed.
                        if(start_time!=null) {
                            // Hashtags older than two days are removed
                            if (current_time - start_time < 1000 * 60 * 60 * 24 * 2) {
                                HashMap<String, String> hashmap = new HashMap<>();
                                hashmap.put("TAG", d.child("TAG").getValue(String.class));
                                hashmap.put("NUMBER", String.valueOf(d.child("NUMBER").getValue(Integer.class)));
                                hashtags_list.add(hashmap);
                            } else {
                                // An expired entry is deleted from the same code's node in the
                                // database instead of being listed.
                                database.getReference("hashtags").child(loading_iso).child(d.getKey()).removeValue();
                            }
                        }else
                        {
                            HashMap<String,String> hashmap = new HashMap<>();
                            hashmap.put("TAG",d.child("TAG").getValue(String.class));
                            hashmap.put("NUMBER",String.valueOf(d.child("NUMBER").getValue(Integer.class)));
                            hashtags_list.add(hashmap);
                        }
                    }

                    // NUMBER is stored as text, so each comparison parses both values back to
                    // Integer and compares the second with the first to get a descending order.
                    Collections.sort(hashtags_list, new Comparator<HashMap<String, String>>() {
                        @Override
                        public int compare(HashMap<String, String> stringObjectHashMap, HashMap<String, String> t1) {
                            Integer key1 = Integer.parseInt(stringObjectHashMap.get("NUMBER"));
                            Integer key2 = Integer.parseInt(t1.get("NUMBER"));
                            return key2.compareTo(key1);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads all countries ordered by country_name. When loading_iso has no entry, a toast names
     * the code, both codes fall back to "us", and the countries and hashtags load again. Otherwise
     * it builds the visible country list, posts it for the drawer and loads the feeds of the entry
     * whose iso_name matches loading_iso, ignoring case.
     */
    private void loadCountriesFromIso() {
        Log.v("LOADING","COUNTRIES");
        database.getReference("countries").orderByChild("country_name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Country records are keyed by code, so a code without a child here has no record
                // to load.
                if(!dataSnapshot.hasChild(loading_iso)){
                    Toast.makeText(StartActivity.this, "Sorry, "+iso_country+ " is not supported right now, please try later!",Toast.LENGTH_LONG).show();
                    refreshLayout.setRefreshing(false);
                    iso_country="us";
                    loadCountriesFromIso();
                    loading_iso="us";
                    loadHashtags();
                } else {
                    // Codes for which the list hides all three entries named below.
                    List<String> arab_countries = new ArrayList<>();
                    arab_countries.add("sy");
                    arab_countries.add("lb");
                    arab_countries.add("ae");
                    arab_countries.add("kw");
                    arab_countries.add("iq");
                    arab_countries.add("ly");
                    arab_countries.add("jo");
                    arab_countries.add("om");
                    arab_countries.add("ye");
                    arab_countries.add("qa");
                    arab_countries.add("bh");
                    // hidden_names holds the display names to leave out for the current iso_country.
                    // "il_ar" hides "Israel" and "Israel - English", while "il" and "il_en" hide
                    // "Israel - Arabic".
                    List<String> hidden_names = new ArrayList<>();
                    if (arab_countries.contains(iso_country)) {
                        hidden_names.add("Israel");
                        hidden_names.add("Israel - Arabic");
                        hidden_names.add("Israel - English");
                    } else {
                        if (iso_country.equals("il_ar")) {
                            hidden_names.add("Israel");
                            hidden_names.add("Israel - English");
                        } else {
                            if (iso_country.equals("il")) {
                                hidden_names.add("Israel - Arabic");
                            }else{
                                if (iso_country.equals("il_en"))
                                    hidden_names.add("Israel - Arabic");
                            }
                        }
                    }

                    countries = new ArrayList<>();
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        // For "il", "il_ar", "il_en" and the codes listed above, entries named in
                        // hidden_names are skipped. For "il_ar", the kept "Israel - Arabic" entry
                        // gets the display name "Palestine". Any other code lists all entries
                        // unchanged.
                        if ((iso_country.equals("il_ar") || iso_country.equals("il") || iso_country.equals("il_en") || arab_countries.contains(iso_country))) {
                            if (iso_country.equals("il_ar")) {

                                if (!hidden_names.contains(d.child("country_name").getValue(String.class))) {
                                    Country country = d.getValue(Country.class);
                                    if (iso_country.equals("il_ar") && d.child("country_name").getValue(String.class).equals("Israel - Arabic")) {
                                        country.country_name = "Palestine";
                                    }
                                    countries.add(country);
                                }

                            } else if (iso_country.equals("il")) {

                                if (!hidden_names.contains(d.child("country_name").getValue(String.class))) {
                                    Country country = d.getValue(Country.class);
                                    if (iso_country.equals("il") && d.child("country_name").getValue(String.class).equals("Israel - Arabic")) {
                                        country.country_name = "Palestine";
                                    }
                                    countries.add(country);
                                }

                            } else if (iso_country.equals("il_en")) {

                                if (!hidden_names.contains(d.child("country_name").getValue(String.class))) {
                                    Country country = d.getValue(Country.class);
                                    if (iso_country.equals("il_en") && d.child("country_name").getValue(String.class).equals("Israel - Arabic")) {
                                        country.country_name = "Palestine";
                                    }
                                    countries.add(country);
                                }

                            } else if (arab_countries.contains(iso_country)) {

                                if (!hidden_names.contains(d.child("country_name").getValue(String.class))) {
                                    Country country = d.getValue(Country.class);
                                    if (iso_country.equals("il_ar") && d.child("country_name").getValue(String.class).equals("Israel - Arabic")) {
                                        country.country_name = "Palestine";
                                    }
                                    countries.add(country);
                                }

                            }



                        } else {
                            Country country = d.getValue(Country.class);
                            if (iso_country.equals("il_ar") && d.child("country_name").getValue(String.class).equals("Israel - Arabic")) {
                                country.country_name = "Palestine";
                            }
                            countries.add(country);
                        }
                    }


                    // The observer in onCreate copies this list into countries and rebuilds the
                    // drawer list.
                    viewModelCountries.countries.postValue(countries);

                    // Only the first entry matching loading_iso starts loading. If none matches,
                    // no feed, report or ad load is started and the spinner is left as it is.
                    for (Country country : countries) {
                        if (country.iso_name.equalsIgnoreCase(loading_iso)) {
                            loadRSSFeeds(country.getRss_feed());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Fills the drawer list with country names, marks the entry of loading_iso as selected and
     * sizes the list to its rows. Picking a country with an RSS map closes the drawer, switches
     * loading_iso, and reloads the hashtags and the country record, which loads the new feeds. It
     * then rebuilds the adapter so that the mark moves. An entry without an RSS map does nothing.
     */
    private void adaptCountriesToList() {
        ArrayList<String> countries_names = new ArrayList<>();
        for (Country c:countries) {
            countries_names.add(c.country_name);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.item,R.id.text,countries_names)
        {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                if(convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.item,parent,false);
                TextView text = convertView.findViewById(R.id.text);
                text.setText(countries.get(position).country_name);
                if(countries.get(position).getIso_name().equalsIgnoreCase(loading_iso)){
                    text.setSelected(true);
                }else{
                    text.setSelected(false);
                }
                return convertView;
            }
        };

        countries_list.setAdapter(dataAdapter);
        setListViewHeightBasedOnItems(countries_list);
        countries_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                view.setSelected(true);
                String country_name = countries.get(i).country_name;
                // The tapped entry is found again by name, so with duplicate names the first one
                // in the list is used.
                for (Country country:
                     countries) {
                    if(country.country_name.equalsIgnoreCase(country_name)) {
                        if(country.getRss_feed()!=null) {
                            drawer.closeDrawer(GravityCompat.START);
                            articles = new ArrayList<>();
                            // Only loading_iso changes, so notification topics, the approval
                            // screen and the other screens keep using the detected iso_country.
                            loading_iso = country.iso_name;
                            viewModelIsos.loading_iso.postValue(loading_iso);
                            loadHashtags();
                            loadCountriesFromIso();
                            final ArrayList<String> countries_names = new ArrayList<>();
                            for (Country c:countries) {
                                countries_names.add(c.country_name);
                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(StartActivity.this,R.layout.item,R.id.text,countries_names) {
                                @NonNull
                                @Override
                                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                                    if(convertView == null)
                                        convertView = getLayoutInflater().inflate(R.layout.item,parent,false);
                                    TextView text = convertView.findViewById(R.id.text);
                                    text.setText(countries_names.get(position));
                                    if(countries.get(position).getIso_name().equalsIgnoreCase(loading_iso)){
                                        text.setSelected(true);
                                    }else{
                                        text.setSelected(false);
                                    }
                                    return convertView;
                                }
                            };
                            countries_list.setAdapter(dataAdapter);
                            setListViewHeightBasedOnItems(countries_list);
                            loadHashtags();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * A nonzero value means airplane mode is on. A missing setting reads as the default 0, which
     * counts as off.
     */
    private boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Reloads the feeds of the current country. Before any country has loaded there is nothing to
     * reload, and the spinner just stops. The new empty articles list is the one that
     * afterEverythingIsLoaded later fills.
     */
    public void refresh() {
        refreshLayout.setRefreshing(true);
        articles = new ArrayList<>();
        if (current_feeds!=null&&current_feeds.size()>0) {
            loadRSSFeeds(current_feeds);
        } else {
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * Passed to ArticlesAdapter by formatToList, and replaced by the "showed" value from the
     * database once it arrives.
     */
    private boolean showing = true;

    /**
     * Sets the list height to the sum of its measured rows, the dividers between them and the
     * theme's action bar height, giving the list room for all its rows. Ten 48 px rows with 1 px
     * dividers and a 56 px bar give 480 + 9 + 56 = 545 px. With no rows the divider term is
     * negative, so the same sizes give 55 px. Returns false when there is no adapter.
     */
    public boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                // measure(0, 0) passes two UNSPECIFIED specs, so each row reports its natural
                // height.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // The action bar height comes from the theme attribute and is 0 when the theme does
            // not set it.
            TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
            int mActionBarHeight = (int) a.getDimension(0, 0);
            a.recycle();
            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight + mActionBarHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    /**
     * Sends one Volley GET per feed URL to rss2json, asking for up to 50 items ordered by pubDate,
     * and gathers the parsed items of all feeds into one list. The Observable emits that list
     * once, when k reaches size, and does not complete. With an empty map, no request is sent and
     * nothing is emitted.
     */
    public Observable<ArrayList<HashMap<String, Object>>> loadList(HashMap<String, String> list) {
        return Observable.create(e -> {
            ArrayList<HashMap<String, Object>> articles1 = new ArrayList<>();
            for (String key : list.keySet()) {
                // The feed URL is URL-encoded as a query value so that its own ? and & characters
                // stay inside the rss_url parameter.
                String url = "https://api.rss2json.com/v1/api.json?&rss_url=" + URLEncoder.encode(list.get(key), "UTF-8") + "&api_key=YOUR_RSS2JSON_API_KEY&order_by=pubDate&count=50";
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                        url, new JSONObject(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley delivers responses on the main thread, so k is only changed
                        // there. A success, a JSON failure and a network error each count once.
                        k++;
                        try {
                            JSONArray array = response.getJSONArray("items");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String date = object.getString("pubDate");
                                RssFeedModel model = new RssFeedModel(object.getString("title"), object.getString("link"), date);
                                HashMap<String, Object> values = new HashMap<>();
                                // HTML entities in titles are decoded, so "A &amp; B" becomes "A &
                                // B".
                                values.put("TITLE", StringEscapeUtils.unescapeHtml(model.title));
                                values.put("URL", model.link);
                                Date d;
                                // pubDate is tried against four patterns in turn. The first three
                                // are English forms with a zone in the text, and the last is a
                                // zone-less form read as UTC. An item whose date fits none of them
                                // is dropped.
                                DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                                try {
                                    d = format.parse(model.pubDate);
                                } catch (Exception m) {
                                    format = new SimpleDateFormat("EEE dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                                    try {
                                        d = format.parse(model.pubDate);
                                    } catch (Exception e) {
                                        format = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss z", Locale.ENGLISH);
                                        try {
                                            d = format.parse(model.pubDate);
                                        } catch (Exception ee) {
                                            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                            // rss2json gives this form in UTC.
                                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            try {
                                                d = format.parse(model.pubDate);
                                            } catch (ParseException eee) {
                                                d = null;
                                                eee.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                if (d!=null) {
                                    // d is the real instant, so LONG_DATE is on the same scale as
                                    // report times and DATE shows it in the device zone.
                                    values.put("DATE",new SimpleDateFormat("MMM dd, h:mm a", Locale.getDefault()).format(d));
                                    values.put("LONG_DATE",String.valueOf(d.getTime()));
                                    articles1.add(values);
                                }
                            }
                            // Items are added before the count check, so the last feed to answer
                            // emits everything gathered so far, including its own items.
                            if(k==size)
                            {
                                e.onNext(articles1);
                            }
                        } catch (JSONException d) {
                            Log.e("ERROR",d.getMessage());
                            if(k==size)
                            {
                                e.onNext(articles1);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        k++;
                        if(k==size)
                        {
                            e.onNext(articles1);
                        }
                    }
                });
                App.getInstance().addToRequestQueue(jsonObjReq);
            }
        });
    }

    /**
     * Remembers the feeds for refresh, resets the request counter and the ad list, and zips three
     * sources: the feed items (an empty list when OPTIONS_SET is "Reports"), the approved reports
     * and the native ads. zip waits for the first emission of each. The combiner then merges feeds
     * and reports, sorts by LONG_DATE newest first and inserts ad rows, and the result goes to
     * afterEverythingIsLoaded on the main thread. If any source does not emit, the list is not
     * updated.
     */
    private void loadRSSFeeds(HashMap<String,String> hash){
        current_feeds=hash;
        size = hash.size();
        k=0;
        // Each load collects its own native ads, so the list does not grow with every refresh.
        mNativeAds.clear();
        refreshLayout.setRefreshing(true);
        Observable.zip((ObservableSource<ArrayList<HashMap<String,Object>>>) (observer) -> {
            // Sending an empty list in "Reports" mode still fills the feed slot, which zip needs
            // before it can combine.
            if (!getSharedPreferences("OPTIONS_SET", MODE_PRIVATE).getString("OPTIONS_SET", "All").equals("Reports")) {
                // loadList runs on the io scheduler, and its single list is forwarded into this
                // slot.
                loadList(hash).subscribeOn(Schedulers.io()).subscribe(e -> observer.onNext(e));
            } else {
                observer.onNext(new ArrayList<>());
            }
        },addReportsAfterLoadingFeeds(),loadNativeAd(0),(hashMaps, hashMaps2, pairs) -> {
            hashMaps.addAll(hashMaps2);
            // Sorting works across both kinds of row because feed and report LONG_DATE values are
            // both epoch milliseconds.
            Collections.sort(hashMaps, (stringObjectHashMap, t1) -> {
                Long key2 = Long.valueOf(String.valueOf(t1.get("LONG_DATE")));
                Long key1 = Long.valueOf(String.valueOf(stringObjectHashMap.get("LONG_DATE")));
                return key2.compareTo(key1);
            });
            insertAdsInMenuItems(hashMaps,pairs);
            return hashMaps;
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(e -> afterEverythingIsLoaded(e));

    }

    /**
     * Turns articles into adapter models behind a header model. The view types are 3 for the
     * header (with the published label and saved profile picture), 4 for reports, 1 for feed
     * items, 5 for install ads, 2 for content ads, and alternating 2 and 5 for ad rows with no ad.
     * index is the model position of the row whose TITLE equals the previous run's first title, or
     * 0 when none matches.
     */
    private void formatToList() {
        Log.v("@FORMAT","TO LIST");
        final ArrayList<Model> data = new ArrayList<>();
        Model model = new Model();
        model.setViewType(3);
        model.setName(published);
        model.setLink(getSharedPreferences("USER_ID",0).getString("PROFILE_PICTURE"," "));
        data.add(model);
        int index = 0;
        for (int i=0;i<articles.size();i++) {
            Model model2 = new Model();
            if(articles.get(i).containsKey("PROFILE_PICTURE"))
            {
                model2.setViewType(4);
                model2.setId(String.valueOf(articles.get(i).get("ID")));
                model2.setViews_feed((Long) articles.get(i).get("VIEWS_FEED"));
                model2.setName(String.valueOf(articles.get(i).get("NAME")));
                model2.setDate(String.valueOf(articles.get(i).get("DATE")));
                model2.setText(String.valueOf(articles.get(i).get("TEXT")));
                model2.setViews_click((Long) articles.get(i).get("VIEWS_DETAIL"));
                model2.setLink(String.valueOf(articles.get(i).get("PROFILE_PICTURE")));
                model2.setImages(articles.get(i).get("IMAGES"));
                model2.setVideos(articles.get(i).get("VIDEOS"));
                model2.setHashtag(String.valueOf(articles.get(i).get("HASHTAG")));
            }else{

                // Rows sit at model position i + 1 because of the header. With several matches,
                // the last one wins.
                if(articles.get(i).get("TITLE").equals(last_title))
                {
                    index=i+1;
                }
                if(articles.get(i).get("TITLE").equals("AD")) {
                    if (articles.get(i).containsKey("AD_TYPE")&&articles.get(i).containsKey("AD")) {
                        if (articles.get(i).get("AD_TYPE").equals("install")) {
                            model2.setViewType(5);
                           model2.setAd((NativeAd) articles.get(i).get("AD"));
                        } else {
                            model2.setViewType(2);
                           model2.setAd((NativeAd) articles.get(i).get("AD"));
                        }
                    } else {
                        // Placeholder rows take turns: the first one after a start gets type 2,
                        // the next type 5, and so on, with prev carrying the turn across runs.
                        if(prev==5) {
                            model2.setViewType(2);
                            model2.setAd(null);
                            prev = 2;
                        }else{
                            model2.setViewType(5);
                            model2.setAd(null);
                            prev = 5;
                        }
                    }
                }else {
                    model2.setName(String.valueOf(articles.get(i).get("TITLE")));
                    model2.setViewType(1);
                    model2.setDate(String.valueOf(articles.get(i).get("DATE")));
                    model2.setLink(String.valueOf(articles.get(i).get("URL")));
                }
            }
            data.add(model2);

        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        final ArticlesAdapter adapter = new ArticlesAdapter(this,data,index,loading_iso, showing);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemViewCacheSize(0);
        // The listener from the previous formatting is replaced, so listeners do not pile up.
        mRecyclerView.removeOnItemTouchListener(itemClickListener);
        itemClickListener = new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Model position 0 is the header, and any other position p maps to articles entry
                // p - 1. Reports open DetailReport, feed items open DetailActivity with URL and
                // TITLE, and ad rows do nothing. The header opens PublishNews when signed in and
                // otherwise starts a Facebook login asking for public_profile and email.
                if(position>0) {
                    if(articles.size()>0) {
                        if (articles.get(position - 1).containsKey("PROFILE_PICTURE")) {
                            Intent intent = new Intent(StartActivity.this, DetailReport.class);
                            intent.putExtra("ID", String.valueOf(articles.get(position - 1).get("ID")));
                            intent.putExtra("COUNTRY", loading_iso);
                            startActivity(intent);
                        } else if(!articles.get(position - 1).get("TITLE").equals("AD")) {
                            Intent intent = new Intent(StartActivity.this, DetailActivity.class);
                            intent.putExtra("URL", String.valueOf(articles.get(position - 1).get("URL")));
                            intent.putExtra("TITLE", String.valueOf(articles.get(position - 1).get("TITLE")));
                            startActivity(intent);
                        }
                    }
                }else {
                    if(published.equals(getResources().getString(R.string.publish_news)))
                    {
                        Intent i = new Intent(StartActivity.this,PublishNews.class);
                        i.putExtra("COUNTRY",iso_country);
                        was_publishing=true;
                        startActivity(i);
                    }else{
                        LoginManager.getInstance().logInWithReadPermissions(StartActivity.this, Arrays.asList("public_profile", "email"));
                    }
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
        mRecyclerView.addOnItemTouchListener(itemClickListener);
        // Remembered so that the next run can locate this first row in its new list.
        last_title=String.valueOf(articles.get(0).get("TITLE"));
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and back leaves the screen only when the drawer is
        // already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.start, menu);
        return true;
    }

    /**
     * Drawer menu items only close the drawer and report the selection as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reads the reports of loading_iso once and emits the Approved ones as rows, or an empty list
     * when OPTIONS_SET is "Feeds". A cancelled read also emits an empty list, so that the zip in
     * loadRSSFeeds can still combine.
     */
    private Observable<ArrayList<HashMap<String, Object>>> addReportsAfterLoadingFeeds() {
        return Observable.create(e -> {
            database.getReference("reports").child(loading_iso).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<HashMap<String , Object>> hashes = new ArrayList<>();
                    if(!getSharedPreferences("OPTIONS_SET",MODE_PRIVATE).getString("OPTIONS_SET","All").equals("Feeds")) {
                        for(DataSnapshot data: dataSnapshot.getChildren())
                        {
                            // Children without a status child are skipped before the status value
                            // is compared.
                            if(data.hasChild("status")&&data.child("status").getValue(String.class).equals("Approved")) {
                                Report t = data.getValue(Report.class);
                                HashMap<String, Object> values = new HashMap<>();
                                values.put("ID", t.id);
                                values.put("VIEWS_FEED", t.views_feed);
                                values.put("VIEWS_DETAIL", t.views_detail);
                                values.put("TEXT", t.text);
                                values.put("NAME", t.author);
                                values.put("PROFILE_PICTURE", t.profile_picture);
                                values.put("IMAGES", t.images);
                                values.put("HASHTAG", t.hashtag);
                                values.put("VIDEOS", t.videos);
                                Date date = new Date(t.time);
                                values.put("DATE", new SimpleDateFormat("MMM dd, h:mm a", Locale.getDefault()).format(date));
                                values.put("LONG_DATE", String.valueOf(t.time));
                                hashes.add(values);
                            }

                        }
                    }
                    e.onNext(hashes);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    e.onNext(new ArrayList<>());
                }
            });
        });
    }

    /**
     * Replaces the contents of articles in place and posts the list, after which the observer in
     * onCreate renders it.
     */
    private void afterEverythingIsLoaded(ArrayList<HashMap<String, Object>> e) {
        articles.clear();
        articles.addAll(e);
        articlesModel.articles.postValue(articles);
    }

    /**
     * Loads native ads one after another: each call requests one ad, and when that ad loads or
     * fails, the next call starts with adLoadCount + 1. The call that reaches NUMBER_OF_ADS emits
     * mNativeAds, and each level forwards that emission. With NUMBER_OF_ADS 2, the chain makes two
     * requests and emits a list holding up to two pairs, since failed requests add none.
     */
    private Observable<List<Pair<String,NativeAd>>> loadNativeAd(int adLoadCount) {

        return Observable.create(e -> {
            if (adLoadCount >= NUMBER_OF_ADS) {
                e.onNext(mNativeAds);
                return;
            }

            AdLoader.Builder builder = new AdLoader.Builder(StartActivity.this, getString(R.string.ad_unit_id));
            adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // Install ads are tagged "install" so that formatToList can give them view
                    // type 5.
                    mNativeAds.add(new Pair<String, NativeAd>("install",ad));
                    loadNativeAd(adLoadCount + 1).subscribe(pairs -> e.onNext(pairs));
                }
            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    mNativeAds.add(new Pair<String, NativeAd>("content",ad));
                    loadNativeAd(adLoadCount + 1).subscribe(pairs -> e.onNext(pairs));
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                            + " load another." + errorCode);
                    loadNativeAd(adLoadCount + 1).subscribe(pairs -> e.onNext(pairs));
                }
            }).build();
            // The request carries network extras for the Facebook, MoPub and InMobi mediation
            // adapters, with the MoPub privacy icon size set to 15 and an empty InMobi bundle.
            Bundle extras = new FacebookAdapter.FacebookExtrasBundleBuilder()
                                                   .build();
            Bundle params = new MoPubAdapter.BundleBuilder().setPrivacyIconSize(15).build();
            Bundle bundle = new Bundle();
            adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(MoPubAdapter.class,params).addNetworkExtrasBundle(InMobiAdapter.class, bundle).addNetworkExtrasBundle(FacebookAdapter.class, extras).build());
        });
    }

    /**
     * Inserts ad rows into the sorted list in place. The loop re-reads the size, and each inserted
     * row shifts the later ones. With 12 rows and every_x_ads 5, an ad goes in at index 5, before
     * the sixth row, and the next at index 10, after four more rows. Slots beyond the loaded ads
     * get a row with only TITLE "AD".
     */
    private void insertAdsInMenuItems(ArrayList<HashMap<String,Object>> hashmap, List<Pair<String,NativeAd>> ads) {
        Log.v("NATIVE@SIZE",String.valueOf(ads.size()));
        int index =0;
        for(int i=0;i<hashmap.size();i++)
        {
            if(i%every_x_ads==0&&i>0)
            {
                if(index<ads.size()) {
                    HashMap<String,Object> values = new HashMap<>();
                    values.put("TITLE","AD");
                    values.put("AD",ads.get(index).second);
                    values.put("AD_TYPE",ads.get(index).first);
                    hashmap.add(i,values);
                    index++;
                }else{
                    HashMap<String,Object> values = new HashMap<>();
                    values.put("TITLE","AD");
                    hashmap.add(i,values);
                    index++;
                }
            }
        }
    }
}
