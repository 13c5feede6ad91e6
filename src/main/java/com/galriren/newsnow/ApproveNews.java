package com.galriren.newsnow;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
Class that displays the pending approval reports in a table list view.
 */

public class ApproveNews extends AppCompatActivity{

    //Firebase Cloud Messaging send endpoint
    private static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";
    //Firebase Cloud Messaging server key
    private static final String FCM_SERVER_KEY = "YOUR_FCM_SERVER_KEY";

    //List containing country names
    private ArrayList<String> names;
    //List containing Country data
    private ArrayList<Country> countries;
    //List containing reports
    private ArrayList<HashMap<String, Object>> articles;
    //ListView Adapter
    SimpleAdapter adapter;

    //Toggle that sets the "showed" flag in the database
    ToggleButton showing;
    //Current value of the "showed" flag
    boolean show;

    //Subscribe button
    Button subscribe;

    //Spinners to select countries and the function
    Spinner spinner_countries, function;
    //String iso_country
    String iso_country = " ";
    //String searching_for
    String searching_for = "Draft";

    /**
     * current_iso drives subscriptions and starts from the intent, while iso_country drives the
     * report reads and starts as a single space. Picking a country sets both.
     */
    String current_iso, country;

    //Firebase Database
    FirebaseDatabase database;
    //Listener of the "showed" flag, removed when the activity is destroyed
    ValueEventListener showedListener;
    //Listview with all the articles
    private ListView reports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_news);
        country = getIntent().getStringExtra("COUNTRY_NAME");
        current_iso = getIntent().getStringExtra("COUNTRY_ISO");

        subscribe = findViewById(R.id.subscribe);

        // Subscription state is kept per ISO code in the "SUB" preferences, and the button text
        // mirrors the stored flag.
        if(getSharedPreferences("SUB", MODE_PRIVATE).getBoolean(current_iso, false)){
            subscribe.setText("Unsubscribe");
        }else{
            subscribe.setText("Subscribe");
        }

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getSharedPreferences("SUB", MODE_PRIVATE).getBoolean(current_iso, false)){
                    // Topics are named "admin" followed by the ISO code, so each country has its
                    // own admin topic.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("admin" + current_iso);
                    getSharedPreferences("SUB", MODE_PRIVATE).edit().putBoolean(current_iso, false).apply();
                    subscribe.setText("Subscribe");
                }else{
                    getSharedPreferences("SUB", MODE_PRIVATE).edit().putBoolean(current_iso, true).apply();
                    FirebaseMessaging.getInstance().subscribeToTopic("admin" + current_iso);
                    subscribe.setText("Unsubscribe");
                }
                Log.v("SUB" , "admin" + current_iso);
            }
        });

        Button send_notification = findViewById(R.id.send_update);

        send_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendNotificationToTopic();
                } catch (JSONException e) {
                    Toast.makeText(ApproveNews.this, "Notification not send!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        showing = findViewById(R.id.showing);
        //Creates an instance to the spinner.
        function = findViewById(R.id.function);
        TextView app_name = findViewById(R.id.app_name);
        app_name.setText(R.string.approvals);
        //X button to close the activity
        ImageButton x = findViewById(R.id.x);
        Button publish = findViewById(R.id.publish);
        publish.setVisibility(View.GONE);
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //closes the activity
                finish();
            }
        });
        //Creates an instance to the reports list.
        reports = findViewById(R.id.listview);
        //Creates an instance to the Firebase Database
        database = FirebaseDatabase.getInstance();

        // The listener is kept so that onDestroy can remove it.
        showedListener = database.getReference("showed").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The "showed" node must hold a boolean, since unboxing a missing value into the
                // primitive throws.
                show = dataSnapshot.getValue(Boolean.class);
                // On the first delivery the toggle is set before any change listener exists, so
                // loading the flag does not write it straight back. Each later delivery replaces
                // the listener with a new one.
                showing.setChecked(show);
                showing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        database.getReference("showed").setValue(isChecked);
                    }
                });
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //Creates an instance to the spinner of the ApproveNews activity
        spinner_countries = findViewById(R.id.country_spinner);
        //Creates an Array List with the options.
        ArrayList<String> functions = new ArrayList<>();
        //Adds the first option which has to do with approving news.
        functions.add("Approve news");
        //Adds the second option which has to do with disapproving news.
        functions.add("Disapprove news");
        //Creates an Array Adapter for spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, functions);
        //Assigns the adapter to the spinner
        function.setAdapter(spinnerArrayAdapter);
        //Spinner listening for any item selected by the user
        function.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //Checks if the position selected is 0
                if(position==0){
                    //Sets the searching_for as Draft to approve news.
                    searching_for = "Draft";
                }else{
                    //Sets the searching_for as Approved to disapprove news.
                    searching_for = "Approved";
                }

                // Switching between approving and disapproving re-reads the current country with
                // the new status filter.
                real_refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        database.getReference("countries").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //Fills the array with the countries content
                names = new ArrayList<>();
                countries = new ArrayList<>();

                for(DataSnapshot data : dataSnapshot.getChildren()){
                    countries.add(data.getValue(Country.class));
                    names.add(data.child("country_name").getValue(String.class));
                }
                //Adapter that sets the content of the spinner
                ArrayAdapter<String> country_adapter = new ArrayAdapter<>(ApproveNews.this, android.R.layout.simple_list_item_1,
                        names);
                //Sets the adapter to the spinner
                spinner_countries.setAdapter(country_adapter);

                // The spinner's listener is attached after this call, yet a Spinner reports its
                // current selection to its listener on the next layout pass, so iso_country and
                // current_iso are still filled in for the preselected country. The COUNTRY_NAME
                // extra must be present, because new String(null) throws; a name missing from the
                // list makes indexOf return -1.
                spinner_countries.setSelection(names.indexOf(new String(country)));

                //Listener for the spinner
                spinner_countries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        //For each loop to compare the country name to find the ISO CODE.
                        for(Country country_loop : countries){
                            //Check if both names are the same value
                            if(country_loop.country_name.equalsIgnoreCase(names.get(position))){
                                iso_country = country_loop.iso_name;
                                //Assigns the country to the official instance
                                current_iso = country_loop.iso_name;
                            }
                        }
                        // The button text is refreshed for the newly selected country, since the
                        // subscription flag is stored per ISO code.
                        if(getSharedPreferences("SUB", MODE_PRIVATE).getBoolean(current_iso, false)){
                            subscribe.setText("Unsubscribe");
                        }else{
                            subscribe.setText("Subscribe");
                        }
                        //Calls the method to update the reports with new data using the iso_country value
                        //from the spinner selection.
                        real_refresh();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener so that later changes to "showed" no longer reach this activity's
        // views.
        database.getReference("showed").removeEventListener(showedListener);
    }

    /**
     * Sends a data message to the "update" topic with fixed text; no report data is included.
     */
    public void sendNotificationToTopic() throws JSONException {
        JSONObject data = new JSONObject();
        JSONObject send_data = new JSONObject();
        send_data.put("notification", "notification");
        send_data.put("update", "update");
        send_data.put("text", "Update Available");
        data.put("data", send_data);
        data.put("to", "/topics/update");
        JsonObjectRequest pushRequest = new JsonObjectRequest(
                Request.Method.POST,
                FCM_URL,
                data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("RESPONSE", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ApproveNews.this, "Notification not send!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "key=" + FCM_SERVER_KEY);
                return headers;
            }
        };

        ((App)getApplicationContext()).addToRequestQueue(pushRequest);
    }

    /**
     * Reads reports/<iso_country> once and lists those with the chosen status, newest first. An
     * empty result hides the list and shows a toast instead.
     */
    private void real_refresh(){
        //Method that updates the search results on the ListView

        //Points toward the database and reads all the reports from that reference
        database.getReference("reports").child(iso_country).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //Creates a new Array List for all the articles
                articles = new ArrayList<>();
                //For each article in the reports reference
                for(DataSnapshot data : dataSnapshot.getChildren()){
                    //Checks the status of the article
                    if(data.child("status").getValue(String.class).equals(searching_for)){
                        //Converts the article to a Report instance
                        Report report = data.getValue(Report.class);
                        //Creates a new HashMap where it gets all the data from the firebase database
                        HashMap<String, Object> articles_hashmap = new HashMap<>();
                        articles_hashmap.put("ID", report.id);
                        articles_hashmap.put("USER_ID", report.author_id);
                        articles_hashmap.put("TEXT", report.text);
                        articles_hashmap.put("NAME", report.author);
                        articles_hashmap.put("PROFILE_PICTURE", report.profile_picture);
                        articles_hashmap.put("IMAGES", report.images);
                        articles_hashmap.put("VIDEOS", report.videos);
                        articles_hashmap.put("TOKEN", report.token);
                        articles_hashmap.put("HASHTAG", report.hashtag);
                        //Transforms the date using the Date class and the milliseconds obtained by the database
                        Date dt = new Date(report.time);
                        //Gets the textual representation of the date of that article
                        String strDate = new SimpleDateFormat("MMM dd, h:mm a", Locale.getDefault()).format(dt);
                        //Assigns the final date to the HashMap for the HashMap
                        articles_hashmap.put("DATE", strDate);
                        //Assigns the milliseconds of the article to the HashMap
                        articles_hashmap.put("LONG_DATE", String.valueOf(report.time));
                        //Adds the HashMap to the array list
                        articles.add(articles_hashmap);
                    }
                }
                //Sorts the array list by the date.
                Collections.sort(articles, new Comparator<HashMap<String, Object>>() {
                    @Override
                    public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
                        //Gets the long from the article
                        Long first_date = Long.parseLong(String.valueOf(o1.get("LONG_DATE")));
                        //Gets the long from the second article
                        Long second_date = Long.parseLong(String.valueOf(o2.get("LONG_DATE")));
                        //Returns the comparison of the two Long data
                        return second_date.compareTo(first_date);
                    }
                });
                //Checks if any reports were found
                if(articles.size()>0){
                    reports.setVisibility(View.VISIBLE);
                    //Calls the method to fill the ListView with the information from my nested arrays
                    formatToList();
                }else{
                    //Shows a Toast that warns the user that no reports were found.
                    Toast.makeText(ApproveNews.this, R.string.no_reports_found, Toast.LENGTH_SHORT).show();
                    //Hides the ListView
                    reports.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void formatToList() {
        // Rows use the report_approving layout and are filled in by getView below.
        adapter = new SimpleAdapter(ApproveNews.this, articles,
                R.layout.report_approving, new String[]{"NAME"}, new int[]{R.id.name}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is, so everything set below must be set again for
                // each position.
                View v = convertView;
                //Checks if the View convert is null
                if (v == null) {
                    //Inflates the article from the approving layout.
                    v = getLayoutInflater().inflate(R.layout.report_approving, parent, false);
                }
                //Links the information with the layout components for later use (display name, time, text)
                final TextView name = v.findViewById(R.id.name);
                final TextView time = v.findViewById(R.id.time);
                final TextView text = v.findViewById(R.id.text);
                final NetworkImageView profile = v.findViewById(R.id.profile);
                final LinearLayout content = v.findViewById(R.id.content);
                final ImageButton approve = v.findViewById(R.id.approve);
                final ImageButton delete = v.findViewById(R.id.delete);
                final ImageButton dismiss = v.findViewById(R.id.dismiss);
                final TextView hashtag = v.findViewById(R.id.hashtag);

                // The row captures this map in its listeners, so each action works on the article
                // shown at bind time.
                final HashMap<String, Object> hashMap = articles.get(position);

                // A single space in HASHTAG means no hashtag, and the value must never be null.
                // Both branches set the visibility, because a recycled row may still carry the
                // previous state.
                if(hashMap.get("HASHTAG").equals(" ")){
                    hashtag.setVisibility(View.GONE);
                }else{
                    hashtag.setText("#" + hashMap.get("HASHTAG").toString());
                    hashtag.setVisibility(View.VISIBLE);
                }

                //Gets the value of the HashMap display name and assigns it to the name variable.
                name.setText(hashMap.get("NAME").toString());
                //Gets the value of the HashMap text and assigns it to the text variable.
                text.setText(hashMap.get("TEXT").toString());
                //Gets the value of the HashMap time and assigns it to the time variable.
                time.setText(hashMap.get("DATE").toString());
                //Sets the profile transformation to a round image
                profile.setTransformation(new ImageRequest.Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source, int maxWidth, int maxHeight) {

                        // Crops the centre square and draws it as a circle. For a 300x200 source,
                        // size is 200, x is 50 and y is 0, and the circle has radius 100 centred
                        // at (100, 100).
                        int size = Math.min(source.getWidth(), source.getHeight());
                        //Crops the centre square
                        int x = (source.getWidth() - size) / 2;
                        int y = (source.getHeight() - size) / 2;
                        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                        // createBitmap can return the source itself when the crop covers the whole
                        // bitmap, so the source is only recycled when a separate copy was made.
                        if (squaredBitmap != source) {
                            source.recycle();
                        }
                        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        BitmapShader shader = new BitmapShader(squaredBitmap,
                                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        paint.setAntiAlias(true);
                        float r = size / 2f;
                        canvas.drawCircle(r, r, r, paint);
                        // The circle has already been drawn into the new bitmap, so the square
                        // copy is no longer needed.
                        squaredBitmap.recycle();
                        return bitmap;
                    }

                    @Override
                    public String key(){
                        // The key does not depend on the image, since the transformation has no
                        // per-image parameters.
                        return "circle";
                    }
                });

                profile.setImageUrl(hashMap.get("PROFILE_PICTURE").toString(), App.getInstance().getImageLoader());

                //Removes all the view that could be in the specific content variable
                content.removeAllViews();
                //Checks if there are any images to be added
                if(hashMap.get("IMAGES")!=null){
                    //For each loop to iterate through the list of images.
                    for(String url : (ArrayList<String>) hashMap.get("IMAGES")){
                        //Creates an image for the content layout
                        NetworkImageView imageView = new NetworkImageView(ApproveNews.this);
                        imageView.setImageUrl(url, App.getInstance().getImageLoader());
                        //Creates the parameters with maximum width and dynamic height
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(5, 5, 5, 5);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setAdjustViewBounds(true);
                        //Adds the image to the content layout dynamically
                        content.addView(imageView);
                    }
                }

                //Checks if the article has any videos
                if(hashMap.get("VIDEOS")!=null){
                    //For each loop to iterate through all the videos
                    for(String url : (ArrayList<String>) hashMap.get("VIDEOS")){
                        //Creates a new layout
                        RelativeLayout relativeLayout = new RelativeLayout(ApproveNews.this);
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams
                                (getResources().getDisplayMetrics().widthPixels, (int) convertDpToPixel(400));
                        param.setMargins(5, 5, 5, 5);
                        relativeLayout.setLayoutParams(param);

                        //Creates a new VideoView
                        final VideoView mVideoView = new VideoView(ApproveNews.this);
                        //Set the url of the video
                        mVideoView.setVideoURI(Uri.parse(url));

                        final RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                                getResources().getDisplayMetrics().widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Start/left and end/right rules are set in pairs for the same reason as
                        // the delete button: layout direction and older API levels.
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        relativeLayoutParams.setMargins(5, 5, 5, 5);
                        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        //Wraps the height of the video
                        mVideoView.setLayoutParams(relativeLayoutParams);
                        // Seeking to 100 ms shows a frame as a preview before playback. On
                        // completion the video returns there and the play button is shown again.
                        mVideoView.seekTo(100);
                        //Creates the new button to play the video
                        final ImageButton play = new ImageButton(ApproveNews.this);
                        relativeLayout.addView(mVideoView);
                        play.setBackgroundResource(R.drawable.transparent_drawable);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        play.setLayoutParams(layoutParams);
                        play.setImageResource(android.R.drawable.ic_media_play);
                        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mVideoView.seekTo(100);
                                play.setVisibility(View.VISIBLE);
                            }
                        });
                        //Sets the play button click listener
                        play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mVideoView.start();
                                play.setVisibility(View.INVISIBLE);
                            }
                        });
                        //Adds the play button to the video
                        relativeLayout.addView(play);
                        //Adds the video to the content layout
                        content.addView(relativeLayout);
                    }
                }
                //Creates a click listener for the approve button
                approve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Increments the author's count of published news on the server's value
                        final Transaction.Handler addOneNews = new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                Integer count = mutableData.getValue(Integer.class);
                                mutableData.setValue((count == null ? 0 : count) + 1);
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                            }
                        };
                        // Cancel only closes the dialog; either of the other two buttons approves
                        // the report.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ApproveNews.this);
                        builder.setTitle("Is the report important?");
                        builder.setPositiveButton("Mark as important", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                database.getReference("users").child(hashMap.get("USER_ID").toString()).child("news_so_far").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        database.getReference("users").child(hashMap.get("USER_ID").toString()).child("news_so_far").runTransaction(addOneNews);
                                        try {
                                            sendNotification(hashMap.get("TOKEN").toString(), "Your news has been approved", hashMap.get("ID").toString(), iso_country);
                                        } catch (JSONException e) {
                                            Log.e("ERROR", e.getLocalizedMessage());
                                        }
                                        // The time is reset to the moment of approval, so the
                                        // report sorts by when it was approved rather than when it
                                        // was written. Only the status write below is checked for
                                        // success; this write and the counter transaction are not.
                                        database.getReference("reports").child(iso_country).child(hashMap.get("ID").toString()).child("time").setValue(Calendar.getInstance().getTimeInMillis());
                                        database.getReference("reports").child(iso_country).child(hashMap.get("ID").toString()).child("status").setValue("Approved").addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if(!task.isSuccessful()){
                                                    Toast.makeText(ApproveNews.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                //Shows Toast that shows that the article was succesfully approved
                                                Toast.makeText(ApproveNews.this, "Approved", Toast.LENGTH_SHORT).show();
                                                //Deletes the article from the ListView array
                                                articles.remove(hashMap);
                                                //Updates the adapter
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                        try {
                                            // "important" reports go to the country's important
                                            // topic and the rest (below) to its "all" topic. Apart
                                            // from that and the message text, both dialog buttons
                                            // run the same steps.
                                            sendNotificationToTopic(hashMap.get("TOKEN").toString(), hashMap.get("TEXT").toString(), "important", hashMap.get("ID").toString(), iso_country);
                                        } catch (JSONException e) {
                                            Log.e("ERROR", e.getLocalizedMessage());
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                        builder.setNegativeButton("Mark as not-important", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                database.getReference("users").child(hashMap.get("USER_ID").toString()).child("news_so_far").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        database.getReference("users").child(hashMap.get("USER_ID").toString()).child("news_so_far").runTransaction(addOneNews);
                                        try {
                                            sendNotification(hashMap.get("TOKEN").toString(), "Your news has been approved!", hashMap.get("ID").toString(), iso_country);
                                        } catch (JSONException e) {
                                            Log.e("ERROR", e.getLocalizedMessage());
                                        }
                                        database.getReference("reports").child(iso_country).child(hashMap.get("ID").toString()).child("time").setValue(Calendar.getInstance().getTimeInMillis());
                                        database.getReference("reports").child(iso_country).child(hashMap.get("ID").toString()).child("status").setValue("Approved").addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if(!task.isSuccessful()){
                                                    Toast.makeText(ApproveNews.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                //Shows Toast that shows that the article was succesfully approved
                                                Toast.makeText(ApproveNews.this, "Approved", Toast.LENGTH_SHORT).show();
                                                //Deletes the article from the ListView array
                                                articles.remove(hashMap);
                                                //Updates the adapter
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                        try {
                                            sendNotificationToTopic(hashMap.get("TOKEN").toString(), hashMap.get("TEXT").toString(), "all", hashMap.get("ID").toString(), iso_country);
                                        } catch (JSONException e) {
                                            Log.e("ERROR", e.getLocalizedMessage());
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                        builder.setNeutralButton("Cancel", null);
                        builder.show();
                    }
                });

                //Creates a click listener for the delete button
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Deletes the specific article from the given reference in the database
                        database.getReference("reports").child(iso_country).child(hashMap.get("ID").toString()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The notification and the list update only happen once the whole
                                // report node has been removed on the server.
                                if(!task.isSuccessful()){
                                    Toast.makeText(ApproveNews.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                try {
                                    sendNotification(hashMap.get("TOKEN").toString(), "Your news has been dismissed", hashMap.get("ID").toString(), iso_country);
                                } catch (JSONException e) {
                                    Log.e("ERROR", e.getLocalizedMessage());
                                }
                                Toast.makeText(ApproveNews.this, "Deleted", Toast.LENGTH_SHORT).show();
                                //Removes the item from the ListView array and notifies the adapter that something
                                //has occurred
                                articles.remove(hashMap);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                //Checks if the specific article is approved or not. If it is approved, the approve
                //button turns into an undo action and the dismiss button is shown. Otherwise dismiss
                //is hidden and delete is moved next to approve.
                if(searching_for.equals("Approved")){
                    //Changes the ImageButton for approve into an undo option.
                    approve.setImageResource(android.R.drawable.ic_menu_revert);
                    //Creates a new OnClickListener to override the previous OnClickListener
                    approve.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Creates an AlertDialog instance
                            AlertDialog.Builder builder = new AlertDialog.Builder(ApproveNews.this);
                            //Sets the title for the message
                            builder.setTitle("Are you sure you want to move the user back to non-preapproved list?");
                            //Sets the positive button which adds the author to the banned node.
                            builder.setPositiveButton("Move to non-preapproved list", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Marks the author of the selected article as banned
                                    database.getReference("banned").child(hashMap.get("USER_ID").toString()).setValue("banned");
                                }
                            });
                            //Sets the negative button which cancels the request.
                            builder.setNegativeButton("Cancel", null);
                            //Shows the builder
                            builder.show();
                        }
                    });
                    //Sets the ImageButton dismiss as visible
                    dismiss.setVisibility(View.VISIBLE);
                    //Creates an OnClickListener set it to Dismiss and to cancel the approval from the public view.
                    dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Points toward the database to change the status to Draft, therefore cancelling
                            //the approval for the public view
                            database.getReference("reports").child(iso_country).child(hashMap.get("ID").toString()).child("status").setValue("Draft");
                            try {
                                sendNotification(hashMap.get("TOKEN").toString(), "Your news has been disapproved", hashMap.get("ID").toString(), iso_country);
                            } catch (JSONException e) {
                                Log.e("ERROR", e.getLocalizedMessage());
                            }
                            //Shows a toast confirming the disapproval
                            Toast.makeText(ApproveNews.this, "Disapproved", Toast.LENGTH_SHORT).show();
                            //Deletes that item from the ListView
                            articles.remove(hashMap);
                            //Notifies the adapter that something has changed and it needs to be update
                            adapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    dismiss.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) delete.getLayoutParams();
                    // START_OF and LEFT_OF are both added, so the delete button sits beside
                    // approve in left-to-right and right-to-left layouts and on API levels without
                    // START_OF. The params are changed in place, and only when dismiss is hidden.
                    layoutParams.addRule(RelativeLayout.START_OF, R.id.approve);
                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.approve);
                    delete.setLayoutParams(layoutParams);
                }
                //Returns the filled row view
                return v;
            }
        };
        //Sets the adapter on the ListView
        reports.setAdapter(adapter);
    }

    /**
     * Sends the same kind of payload as sendNotification, but to a country topic instead of a
     * single device.
     */
    public void sendNotificationToTopic(String regtoken, String text, String topic, String id, String country) throws JSONException {
        Log.v("TOPIC", topic);
        JSONObject data = new JSONObject();
        JSONObject send_data = new JSONObject();
        send_data.put("title", "News Now");
        send_data.put("text", text);
        Log.v("ID@COUNTRY", id + " " + country);
        send_data.put("ID", id);
        send_data.put("COUNTRY", country);
        send_data.put("click_action", "OPEN_DETAIL");
        data.put("data", send_data);
        // The topic is the selected country's ISO code followed by the suffix. For iso_country
        // "US" and topic "all" this gives "/topics/USall". The topic uses the iso_country field,
        // not the country argument, which goes only into the payload.
        data.put("to", "/topics/" + iso_country + topic);
        JsonObjectRequest pushRequest = new JsonObjectRequest(
                Request.Method.POST,
                FCM_URL,
                data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("RESPONSE", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ApproveNews.this, "An error occured!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "key=" + FCM_SERVER_KEY);
                return headers;
            }
        };

        ((App)getApplicationContext()).addToRequestQueue(pushRequest);
    }

    /**
     * Sends a data message to one device, addressed by its registration token, carrying the report
     * id and country so it can be opened on tap.
     */
    public void sendNotification(String regtoken, String text, String id, String country) throws JSONException {
        Log.v("REG", regtoken);
        JSONObject data = new JSONObject();
        JSONObject send_data = new JSONObject();
        send_data.put("title", "News Now");
        send_data.put("text", text);
        Log.v("ID@COUNTRY", id + " " + country);
        send_data.put("ID", id);
        send_data.put("COUNTRY", country);
        send_data.put("click_action", "OPEN_DETAIL");
        data.put("data", send_data);
        data.put("to", regtoken);
        JsonObjectRequest pushRequest = new JsonObjectRequest(
                Request.Method.POST,
                FCM_URL,
                data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("RESPONSE", response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ApproveNews.this, "An error occured!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "key=" + FCM_SERVER_KEY);
                return headers;
            }
        };

        ((App)getApplicationContext()).addToRequestQueue(pushRequest);
    }

    //Method that transforms DP to pixels
    public float convertDpToPixel(float dp){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi, so at 320 dpi 10dp gives 20 pixels, and at 160 dpi dp and
        // pixels are equal.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
}
