/*
 * Shows a leaderboard of up to 20 users whose "section" matches the "iso" extra, ranked by their
 * news_so_far count. A single Firebase read fills the shared users list, which is sorted in
 * descending order and numbered. A SimpleAdapter subclass then binds each row by hand, adding
 * medals to the top three and a circle-cropped profile picture. Tapping a row opens
 * SeeYourReports1 for that user's uid and the same iso. If no user matches, a toast is shown
 * instead.
 */
package com.galriren.newsnow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Medals extends AppCompatActivity{

    /**
     * One map per matched user, with keys name, id, news_so_far and profile_picture, and also
     * number for the rows shown; the adapter and the click listener both index it by list
     * position.
     */
    ArrayList<HashMap<String, String>> users;
    private ListView listView;
    FirebaseDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medals);
        listView = (ListView) findViewById(R.id.list);

        TextView title = (TextView) findViewById(R.id.app_name);
        title.setText(R.string.leading_reports);

        ImageButton btn = (ImageButton) findViewById(R.id.x);

        Button publish = (Button) findViewById(R.id.publish);
        // This screen only lists users, so the header's publish button is hidden.
        publish.setVisibility(View.GONE);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        database = FirebaseDatabase.getInstance();
        // Used both as the value the query matches against "section" and as the extra passed on to
        // SeeYourReports1.
        final String country_iso = getIntent().getStringExtra("iso");

        // A single-value listener reads the matching users once; later changes in the database do
        // not refresh the list.
        database.getReference("users").orderByChild("section").equalTo(country_iso).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An empty result ends in the no_reports_found toast, and no adapter is set.
                if (dataSnapshot.exists()) {

                    users = new ArrayList<HashMap<String, String>>();

                    for (DataSnapshot user : dataSnapshot.getChildren()) {

                        HashMap<String, String> map = new HashMap<String, String>();

                        // getValue returns null for a missing child, so a user without name, uid
                        // or profile_picture is stored with a null value under that key.
                        map.put("name", user.child("name").getValue(String.class));
                        map.put("id", user.child("uid").getValue(String.class));
                        // A missing news_so_far counts as 0, as for a new user, so the sort's
                        // parseInt always gets a number.
                        Integer news_so_far = user.child("news_so_far").getValue(Integer.class);
                        map.put("news_so_far", String.valueOf(news_so_far != null ? news_so_far : 0));
                        map.put("profile_picture", user.child("profile_picture").getValue(String.class));

                        users.add(map);
                    }

                    // Descending order, because f2 is compared to f1: counts 5, 12 and 7 end up as
                    // 12, 7, 5. Collections.sort is stable, so ties keep the order the snapshot
                    // gave them.
                    Collections.sort(users, new Comparator<HashMap<String,String>>() {
                        @Override
                        public int compare(HashMap<String, String> elem1, HashMap<String, String> elem2){
                            Integer f1 = Integer.parseInt(elem1.get("news_so_far"));
                            Integer f2 = Integer.parseInt(elem2.get("news_so_far"));
                            return f2.compareTo(f1);
                        }
                    });

                    // Caps the visible rows at 20: 35 matched users give 20, and 8 give 8.
                    int size = users.size();

                    if (users.size() > 20) {
                        size = 20;
                    }

                    int count = 0;

                    // Numbers the top entries 1 to size and stops, so entries past the cap never
                    // get a "number" key; those rows are never displayed.
                    for (HashMap<String,String> user : users) {
                        if (count < size) {
                            count++;
                            user.put("number", String.valueOf(count));
                        } else {
                            break;
                        }
                    }

                    // A final copy, so the anonymous adapter's getCount can read the cap.
                    final int finalSize = size;
                    // getView is overridden below, so each row is filled by hand rather than
                    // through these key-to-view mappings.
                    SimpleAdapter adapter = new SimpleAdapter(Medals.this, users,
                            R.layout.users, new String[]{"name", "news_so_far"},
                            new int[]{R.id.name, R.id.news_so_far}){

                        public View getView(int position, View convertView, ViewGroup parent) {

                            // Rows are recycled, so every view in the row, the medal's visibility
                            // included, must be set on each bind.
                            if (convertView == null) {
                                convertView = getLayoutInflater().inflate(R.layout.users, parent, false);
                            }

                            TextView tv_name = (TextView) convertView.findViewById(R.id.name);
                            TextView tv_news_so_far = (TextView) convertView.findViewById(R.id.news_so_far);
                            TextView tv_number = (TextView) convertView.findViewById(R.id.number);
                            ImageView medal = (ImageView) convertView.findViewById(R.id.medal);

                            // Positions 0 to 2 are ranks 1 to 3 because the list is sorted.
                            // INVISIBLE rather than GONE keeps the medal's space, so the other
                            // rows stay aligned.
                            switch (position) {
                                case 0:
                                    medal.setImageResource(R.drawable.gold);
                                    medal.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    medal.setImageResource(R.drawable.silver);
                                    medal.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    medal.setImageResource(R.drawable.bronze);
                                    medal.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    medal.setVisibility(View.INVISIBLE);
                                    break;
                            }

                            tv_name.setText(users.get(position).get("name"));
                            tv_number.setText(users.get(position).get("number"));
                            tv_news_so_far.setText(users.get(position).get("news_so_far"));

                            NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.profile);

                            image.setTransformation(new ImageRequest.Transformation() { // Crops the profile picture into a circle
                                @Override
                                public Bitmap transform(Bitmap source, int i, int i1) {
                                    // The square side is the shorter edge; a 300x200 source gives
                                    // a 200x200 square starting at x = 50, y = 0, so the crop
                                    // takes the centre.
                                    int targetSize = Math.min(source.getWidth(), source.getHeight());
                                    Bitmap targetBitmap = Bitmap.createBitmap(source, (source.getWidth() - targetSize) / 2, (source.getHeight() - targetSize) / 2, targetSize, targetSize);
                                    // createBitmap can return the source itself when the crop
                                    // covers all of it, as with an already square image; recycling
                                    // it then would destroy the bitmap that is about to be drawn.
                                    if (targetBitmap != source)
                                        source.recycle();

                                    // Nothing is drawn outside the circle, so the corners keep the
                                    // new bitmap's initial pixels in the source's config.
                                    Bitmap bitmap = Bitmap.createBitmap(
                                            targetSize, // Width
                                            targetSize, // Height
                                            targetBitmap.getConfig() // Config
                                    );

                                    Canvas canvas = new Canvas(bitmap);
                                    Paint paint = new Paint(); // Empty paint
                                    // The shader paints the cropped image under the circle; CLAMP
                                    // only matters past the bitmap's edges, which the circle never
                                    // reaches.
                                    paint.setShader(new BitmapShader(targetBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                                    paint.setAntiAlias(true); // Anti-aliased

                                    // For a 200-pixel square, r is 100, so the circle is centred
                                    // at (100, 100) and touches all four edges.
                                    float r = targetSize / 2f;
                                    canvas.drawCircle(r, r, r, paint); // Draw circle

                                    // The pixels are now in bitmap, so the intermediate square is
                                    // no longer needed.
                                    targetBitmap.recycle();
                                    return bitmap;
                                }

                                @Override
                                public String key() {
                                    return "circle";
                                }
                            });

                            // Loads the picture through the image loader shared by the App
                            // singleton.
                            image.setImageUrl(users.get(position).get("profile_picture"), App.getInstance().getImageLoader());

                            return convertView;
                        }

                        @Override
                        public int getCount() {
                            // Limits the list to the capped count, even when users holds more than
                            // 20 entries.
                            return finalSize;
                        }
                    };
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes users in rank order, matching the row that was
                            // tapped.
                            Intent intent = new Intent(Medals.this, SeeYourReports1.class);
                            intent.putExtra("id", users.get(position).get("id"));
                            intent.putExtra("iso", country_iso);
                            startActivity(intent);
                        }
                    });
                } else {
                    Toast.makeText(Medals.this, R.string.no_reports_found, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Any cancelled read is reported to the user as a connectivity problem.
                Toast.makeText(Medals.this, R.string.check_your_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
