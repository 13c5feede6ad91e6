/*
 * Feeds a RecyclerView from a list of Model rows, choosing one of five layouts by each row's view
 * type: a headline with date, a native content ad, a publish-news prompt, a user report with media
 * and view counts, and a native app-install ad. onCreateViewHolder inflates the layout that
 * getItemViewType reports, and onBindViewHolder fills it from the Model at the holder's adapter
 * position. The two ad holders each start their own ad request when they are built and keep the
 * row collapsed to zero height until an ad arrives. Report rows count one feed view per report and
 * device, remembered in viewed_ids and SharedPreferences, and add it to a Firebase counter under
 * reports, then country, then the report id.
 */
package com.galriren.newsnow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.AccessToken;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.inmobi.InMobiAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.mopub.mobileads.dfp.adapters.MoPubAdapter;

import java.util.ArrayList;
import java.util.List;

public class ArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows shown by the adapter; the list passed in is stored as is, so getItemCount and
     * getItemViewType read whatever that same list holds at call time.
     */
    private List<Model> mList;
    private Context mContext;
    /**
     * Count of leading positions drawn with the new-news background; with 3, positions 0 to 2 are
     * highlighted and 3 onward are not.
     */
    private int pos_whites;
    /**
     * Report ids already counted as feed views while this adapter lives; checked together with the
     * SharedPreferences entry before a view is counted.
     */
    ArrayList<String> viewed_ids;
    /**
     * Used only for the views_feed transaction on report rows.
     */
    private FirebaseDatabase database;
    /**
     * Path segment between reports and the report id in the database, so counts go to the matching
     * country's node.
     */
    public String country;
    /**
     * Shows or hides the view counts on report rows; it is unboxed in onBindViewHolder, so it must
     * not be null when a report row is bound.
     */
    public Boolean visible;


    public ArticlesAdapter(Context context, List<Model> list, int pos_whites, String country, Boolean visible) {
        this.mList = list;
        this.mContext = context;
        this.pos_whites = pos_whites;
        viewed_ids = new ArrayList<>();
        database = FirebaseDatabase.getInstance();
        this.country = country;
        this.visible = visible;
    }

    /**
     * Divides by the display density, so 300 px at density 2.0 gives 150 dp.
     */
    private float pxToDp(float px) {
        return px / this.mContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type outside 1 to 5 matches no case and leaves this null.
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (viewType) {
            case 1:
                v = inflater.inflate(R.layout.text, parent, false);
                vh = new MyViewHolder(v);
                break;
            case 2:
                v = inflater.inflate(R.layout.ad_content, parent, false);
                vh = new NativeContentAdViewHolder((NativeContentAdView) v);
                break;
            case 3:
                v = inflater.inflate(R.layout.publish_news, parent, false);
                vh = new HolderPublishNews(v);
                break;
            case 4:
                v = inflater.inflate(R.layout.report, parent, false);
                vh = new ViewHolderReport(v);
                break;
            case 5:
                v = inflater.inflate(R.layout.native_ad_install, parent, false);
                vh = new NativeAppInstallAdViewHolder(v);
        }
        return vh;
    }

/**
 * Populates a {@link NativeContentAdView} object with data from a given
 * {@link NativeContentAd}.
 *
 * @param nativeContentAd the object containing the ad's assets
 * @param adView          the view to be populated
 */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        // Some assets are guaranteed to be in every NativeContentAd.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());


        // Only the first image is shown; an empty list leaves the image view with whatever
        // drawable it already had, which on a reused view is the previous ad's image.
        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // INVISIBLE rather than GONE keeps the logo's space, so the layout does not shift between
        // ads with and without a logo.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is filled, so the ad is attached to a view that already
        // shows its content.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Populates a {@link ViewGroup} with data from a given
     * {@link NativeCustomTemplateAd}.
     *
     * @param parentView The view that shall display the given nativeCustomTemplateAd
     * @param nativeCustomTemplateAd The nativeCustomTemplateAd object with the data.
     */
    private void displayCustomTemplateAd(final ViewGroup parentView,
                                         final NativeCustomTemplateAd nativeCustomTemplateAd) {

        // Inflate the content view from our custom template xml.
        View templateView = ((LayoutInflater) parentView.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.custom_template_ad, parentView, false);

        // Get references to the Views in our custom template xml.
        TextView headlineView = (TextView) templateView.findViewById(R.id.headline);
        // Both lookups expect these ids in the custom template layout; a missing id gives null and
        // fails at setText.
        TextView captionView = (TextView) templateView.findViewById(R.id.caption);
        ImageView mainImageView = (ImageView) templateView.findViewById(R.id.mainImage);

        // Apply the native ad data to the appropriate Views in the template.
        headlineView.setText(nativeCustomTemplateAd.getText("Headline"));
        // The asset names Headline, Caption and MainImage must match the variable names defined
        // for the template ad.
        captionView.setText(nativeCustomTemplateAd.getText("Caption"));
        mainImageView.setImageDrawable(nativeCustomTemplateAd.getImage("MainImage").getDrawable());

        // The impression is recorded by hand, since this view is not a native ad view that the SDK
        // tracks.
        nativeCustomTemplateAd.recordImpression();

        // Clicks on the main image are forwarded to the ad.
        mainImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click against the MainImage asset, so only taps on the main image
                // count as ad clicks.
                nativeCustomTemplateAd.performClick("MainImage");
            }
        });

    }

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        // Some assets are guaranteed to be in every NativeAppInstallAd.
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // Some aren't guaranteed, however, and should be checked.
        if (nativeAppInstallAd.getPrice() == null) {
            // Price, store and rating are hidden with INVISIBLE when absent, so their slots stay
            // the same size from ad to ad.
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        // The rating comes as a Double and is narrowed to float for the RatingBar, e.g. 4.5 stays
        // 4.5.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Attaches the ad only after all asset views hold their values.
        adView.setNativeAd(nativeAppInstallAd);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The row is read at the holder's adapter position, while the highlight test below uses
        // the position argument.
        final Model object = mList.get(holder.getAdapterPosition());
        Log.v("POS", String.valueOf(holder.getAdapterPosition()));
        switch (holder.getItemViewType()) {
            case 1:
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                // Replaces the HTML quote entity with a real quote and writes it back into the
                // Model, so later binds of the same row skip the replacement; "&quot;Hi&quot;"
                // becomes "\"Hi\"".
                if(object.getName().contains("&quot;")){
                    object.setName(object.getName().replaceAll("&quot;", "\""));
                }
                myViewHolder.name.setText(object.getName());
                // The first pos_whites rows get the new-news background; the others clear it, so a
                // reused holder doesn't keep it at a later position.
                if (position < pos_whites) {
                    myViewHolder.itemView.setBackgroundResource(R.drawable.background_circle_new_news);
                } else {
                    myViewHolder.itemView.setBackgroundResource(0);
                }
                myViewHolder.date.setText(object.getDate());
                break;
            case 2:
                NativeContentAdViewHolder nativeContentAdViewHolder = (NativeContentAdViewHolder) holder;
                // Binds a Model-supplied ad only if the row carries one; otherwise the holder
                // keeps the ad its own constructor requested.
                if (mList.get(nativeContentAdViewHolder.getAdapterPosition()).hasAd()) {
                    populateContentAdView((NativeContentAd) mList.get(nativeContentAdViewHolder.getAdapterPosition()).getAd(), nativeContentAdViewHolder.adView);
                }
                break;
            case 3:
                HolderPublishNews holderPublishNews = (HolderPublishNews) holder;
                // With no Facebook access token the button invites the user to become a reporter;
                // with one it offers to publish news.
                if (AccessToken.getCurrentAccessToken() == null) {
                    holderPublishNews.text.setText(R.string.become_a_reporter);
                } else {
                    holderPublishNews.text.setText(mContext.getResources().getString(R.string.publish_news));
                }
                holderPublishNews.profile.setTransformation(new ImageRequest.Transformation() {

                    @Override
                    public Bitmap transform(Bitmap source, int maxWidth, int maxHeight) {
                        // Crops the largest square that fits, then draws it through a clamped
                        // shader as a filled circle of radius size/2; a 300x200 image gives size
                        // 200, x 50, y 0, and a circle of radius 100.
                        int size = Math.min(source.getWidth(), source.getHeight());

                        // Square crop from the centre
                        int x = (source.getWidth() - size) / 2;
                        // A 300x200 image gives x 50, y 0, so the 200x200 crop is centred
                        // horizontally.
                        int y = (source.getHeight() - size) / 2;

                        // createBitmap can return the source itself when the crop covers all of
                        // it, as with a square source, so the source is recycled only when a
                        // separate bitmap was made.
                        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
                        if (squaredBitmap != source) {
                            source.recycle();
                        }

                        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                        paint.setShader(shader);
                        paint.setAntiAlias(true);

                        float r = size / 2f;
                        canvas.drawCircle(r, r, r, paint);

                        // The circle is already drawn into bitmap, so the cropped copy is no
                        // longer needed.
                        squaredBitmap.recycle();
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        return "circle";
                    }

                });
                Log.v("URL", object.getLink());
                // For this row getLink holds the profile picture URL, loaded only when a Facebook
                // user is logged in; otherwise a default picture resource is set.
                if (AccessToken.getCurrentAccessToken() != null) {
                    holderPublishNews.profile.setImageUrl(object.getLink(), App.getInstance().getImageLoader());
                } else {
                    holderPublishNews.profile.setDefaultImageResId(R.drawable.facebook_picture);
                }
                break;

            case 4:
                ViewHolderReport viewHolderReport = (ViewHolderReport) holder;
                viewHolderReport.name.setText(object.getName());
                viewHolderReport.text.setText(object.getText());
                viewHolderReport.time.setText(object.getDate());
                // When true, each count shows as its label, a space and the number, e.g. label
                // then "12".
                if (visible) {
                    viewHolderReport.views_feed.setVisibility(View.VISIBLE);
                    viewHolderReport.views_click.setVisibility(View.VISIBLE);
                    viewHolderReport.views_feed.setText(mContext.getString(R.string.seen) + " " + object.getViews_feed());
                    viewHolderReport.views_click.setText(mContext.getString(R.string.clicked) + " " + object.getViews_click());
                } else {
                    viewHolderReport.views_feed.setVisibility(View.INVISIBLE);
                    viewHolderReport.views_click.setVisibility(View.INVISIBLE);
                }
                // A null hashtag or a single space hides the tag with GONE; otherwise "sports" is
                // shown as "#sports".
                if (object.getHashtag() == null || object.getHashtag().equals(" ")) {
                    viewHolderReport.hashtag.setVisibility(View.GONE);
                } else {
                    viewHolderReport.hashtag.setText("#" + object.getHashtag());
                    viewHolderReport.hashtag.setVisibility(View.VISIBLE);
                }
                viewHolderReport.profile.setTransformation(new ImageRequest.Transformation() {
                    @Override
                    public Bitmap transform(Bitmap bitmap, int i, int i1) {
                        // Same centre-square-to-circle crop as the publish row; 200x300 gives size
                        // 200, x 0, y 50.
                        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

                        // Square crop from the centre
                        int x = (bitmap.getWidth() - size) / 2;
                        int y = (bitmap.getHeight() - size) / 2;

                        Bitmap squaredBitmap = Bitmap.createBitmap(bitmap, x, y, size, size);
                        if (squaredBitmap != bitmap) {
                            bitmap.recycle();
                        }

                        Bitmap bitmap1 = Bitmap.createBitmap(size, size, bitmap.getConfig());

                        Canvas canvas = new Canvas(bitmap1);
                        Paint paint = new Paint();
                        BitmapShader shader = new BitmapShader(squaredBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
                        paint.setShader(shader);
                        paint.setAntiAlias(true);

                        float r = size / 2f;
                        canvas.drawCircle(r, r, r, paint);

                        squaredBitmap.recycle();
                        return bitmap1;
                    }

                    @Override
                    public String key() {
                        return "circle";
                    }
                });
                // getLink holds the reporter's profile picture URL here.
                viewHolderReport.profile.setImageUrl(object.getLink(), App.getInstance().getImageLoader());
                final LinearLayout layout = viewHolderReport.videos_images;
                // The holder may be reused for another report, so media views from its previous
                // binding are removed before adding this report's.
                layout.removeAllViews();
                if (object.getImages() != null) {
                    // Each image gets the full screen width, and adjustViewBounds lets its height
                    // follow the image's aspect ratio.
                    for (String url : object.getImages()) {
                        NetworkImageView image = new NetworkImageView(mContext);
                        image.setImageUrl(url, App.getInstance().getImageLoader());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // setMargins takes pixels, so these are 5 px on every side, not 5 dp.
                        params.setMargins(5, 5, 5, 5);
                        image.setLayoutParams(params);
                        image.setAdjustViewBounds(true);
                        layout.addView(image);
                    }
                }
                if (object.getVideos() != null) {
                    for (String url : object.getVideos()) {
                        RelativeLayout relativeLayout = new RelativeLayout(mContext);
                        // Each video box is screen-wide and 400 dp high; at 320 dpi
                        // convertDpToPixel gives 800 px.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels, (int) convertDpToPixel(400));
                        layoutParams.setMargins(5, 5, 5, 5);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        relativeLayout.setLayoutParams(layoutParams);
                        VideoView videoView = new VideoView(mContext);
                        videoView.setVideoURI(Uri.parse(url));
                        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Start, end, left and right rules together stretch the video across its
                        // box in both LTR and RTL layouts.
                        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_START);
                        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_END);
                        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams1.setMargins(5, 5, 5, 5);
                        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                        videoView.setLayoutParams(layoutParams1);
                        // Positions the video at 100 ms into the clip before anything starts
                        // playback.
                        videoView.seekTo(100);
                        // A play icon on a transparent background is placed over the centre of the
                        // video box.
                        final ImageButton imgButton = new ImageButton(mContext);
                        relativeLayout.addView(videoView);
                        imgButton.setBackgroundResource(R.drawable.transparent_drawable);
                        imgButton.setImageResource(android.R.drawable.ic_media_play);
                        RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParamsImage.addRule(RelativeLayout.CENTER_IN_PARENT);
                        imgButton.setLayoutParams(layoutParamsImage);
                        relativeLayout.addView(imgButton);
                        layout.addView(relativeLayout);
                    }

                }
                // Private preferences file whose keys are report ids; a stored "DONE" marks the
                // report as already counted on this device, and the default " " means it has not
                // been counted.
                SharedPreferences preferences = mContext.getSharedPreferences("VIEWS_FEED", Context.MODE_PRIVATE);
                // Count a feed view only once per report and device
                if (!(viewed_ids.contains(object.getId()) || !preferences.getString(object.getId(), " ").equals(" "))) {
                    // Both markers are set before the transaction starts, so a rebind while the
                    // transaction is still running does not count the view again.
                    preferences.edit().putString(object.getId(), "DONE").apply();
                    viewed_ids.add(object.getId());
                    // Adds one to the stored count in a transaction, so views from other devices
                    // aren't overwritten; object.getViews_feed() is not updated here, so a rebind
                    // still shows the old number.
                    database.getReference("reports").child(country).child(object.getId()).child("views_feed").runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            // A missing node reads as null and starts the count at 1; a stored 41
                            // becomes 42.
                            Long views = mutableData.getValue(Long.class);
                            mutableData.setValue(views == null ? 1 : views + 1);
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                        }
                    });
                } else {
                    // Logs whether the id is absent from viewed_ids and the stored preference
                    // value when the view is not counted.
                    Log.v("@@@@@", (viewed_ids.contains(object.getId()) == false) + " " + preferences.getString(object.getId(), " "));
                }
                break;
            case 5:
                NativeAppInstallAdViewHolder nativeAppInstallAdViewHolder = (NativeAppInstallAdViewHolder) holder;
                if (mList.get(nativeAppInstallAdViewHolder.getAdapterPosition()).hasAd()) {
                    populateAppInstallAdView((NativeAppInstallAd) mList.get(nativeAppInstallAdViewHolder.getAdapterPosition()).getAd(), nativeAppInstallAdViewHolder.adView);
                }
                break;
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; 400 dp at 320 dpi gives 400 × 2 = 800 px.
     */
    public float convertDpToPixel(float dp) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holder for headline rows, holding the title and date views of the text layout.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView date;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.date);

        }
    }

    /**
     * Holder for the publish prompt, with the button whose label depends on login state and the
     * round profile picture.
     */
    public static class HolderPublishNews extends RecyclerView.ViewHolder {
        public Button text;
        public NetworkImageView profile;

        public HolderPublishNews(View view) {
            super(view);
            text = (Button) view.findViewById(R.id.become_a_reporter);
            profile = (NetworkImageView) view.findViewById(R.id.profile);
        }
    }

    /**
     * Holder for report rows; videos_images is the container that onBindViewHolder clears and
     * refills with images and videos.
     */
    public static class ViewHolderReport extends RecyclerView.ViewHolder {
        public LinearLayout videos_images;
        public TextView text;
        public TextView time;
        public TextView name;
        public NetworkImageView profile;
        public TextView hashtag;
        public TextView views_feed;
        public TextView views_click;

        public ViewHolderReport(View view) {
            super(view);
            videos_images = (LinearLayout) view.findViewById(R.id.content);
            text = (TextView) view.findViewById(R.id.text);
            time = (TextView) view.findViewById(R.id.time);
            name = (TextView) view.findViewById(R.id.name);
            profile = (NetworkImageView) view.findViewById(R.id.profile);
            hashtag = (TextView) view.findViewById(R.id.hashtag);
            views_feed = (TextView) view.findViewById(R.id.views_feed);
            // The click-count view is found under the id views_clicks.
            views_click = (TextView) view.findViewById(R.id.views_clicks);
        }
    }

    /**
     * Inner, not static, because it uses the adapter's mContext and populateContentAdView; each
     * holder built starts one ad request, so ads are requested per holder created, not per bind.
     */
    public class NativeContentAdViewHolder extends RecyclerView.ViewHolder {
        public NativeContentAdView adView;

        NativeContentAdViewHolder(NativeContentAdView v) {
            super(v);
            adView = v;
            // Registers each asset view with the ad view; populateContentAdView later reads them
            // back through these getters.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setImageView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            adView.setLogoView(adView.findViewById(R.id.contentad_logo));
            adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
            // Instantiate an AdLoader.Builder object and pass in the ad Context and
            // your ad unit ID.
            AdLoader.Builder builder = new AdLoader.Builder(mContext, mContext.getString(R.string.ad_unit_id));
            // The row starts hidden and zero high so an empty ad slot takes no space; savedHeight
            // keeps the layout's height to restore once an ad loads.
            v.setVisibility(View.GONE);
            final int savedHeight = v.getLayoutParams().height;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            params.height = 0;
            v.setLayoutParams(params);
            AdLoader adLoader = builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    // On load the row is shown at its saved height and filled with the ad.
                    adView.setVisibility(View.VISIBLE);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) adView.getLayoutParams();
                    params.height = savedHeight;
                    adView.setLayoutParams(params);
                    populateContentAdView(nativeContentAd, adView);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure the row stays hidden at zero height, so the list shows no gap.
                    super.onAdFailedToLoad(errorCode);
                    adView.setVisibility(View.GONE);
                    Log.v("NAH", "BRO");
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) adView.getLayoutParams();
                    params.height = 0;
                    adView.setLayoutParams(params);
                }
            })
                    .build();

            // Extras for the MoPub, InMobi and Facebook mediation adapters; MoPub's privacy icon
            // size is set to 15, and InMobi gets an empty bundle.
            Bundle facebookBundle = new FacebookAdapter.FacebookExtrasBundleBuilder()
                    .build();

            Bundle mopubBundle = new MoPubAdapter.BundleBuilder().setPrivacyIconSize(15)
                    .build();
            Bundle inmobiBundle = new Bundle();

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, mopubBundle)
                    .addNetworkExtrasBundle(InMobiAdapter.class, inmobiBundle)
                    .addNetworkExtrasBundle(FacebookAdapter.class, facebookBundle).build();

            // Loading starts in the constructor, before the holder is bound to any position.
            adLoader.loadAd(adRequest);
            Log.v("@LOADING", "CONTENT");
        }
    }

    /**
     * Same load-then-show flow as the content ad holder, for app-install ads, filled through
     * populateAppInstallAdView.
     */
    public class NativeAppInstallAdViewHolder extends RecyclerView.ViewHolder {
        public NativeAppInstallAdView adView;
        NativeAppInstallAdViewHolder(View v) {
            super(v);
            Log.v("TYPE", "INSTALL");
            adView = (NativeAppInstallAdView) v;
            // The media view is registered so the ad can show its main image or video in it.
            MediaView mediaView = (MediaView)
                    adView.findViewById(R.id.appinstall_media);
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));
            // Instantiate an AdLoader.Builder object and pass in the ad Context and
            // your ad unit ID.
            AdLoader.Builder builder = new AdLoader.Builder(mContext, mContext.getString(R.string.ad_unit_id));
            // Hidden and zero high until an ad loads; the loaded callback restores savedHeight and
            // the failure callback keeps it at zero.
            adView.setVisibility(View.GONE);
            final int savedHeight = adView.getLayoutParams().height;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) adView.getLayoutParams();
            params.height = 0;
            adView.setLayoutParams(params);
            AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    adView.setVisibility(View.VISIBLE);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) adView.getLayoutParams();
                    params.height = savedHeight;
                    adView.setLayoutParams(params);
                    populateAppInstallAdView(nativeAppInstallAd, adView);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.v("NAH", "BRO");
                    adView.setVisibility(View.GONE);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) adView.getLayoutParams();
                    params.height = 0;
                    adView.setLayoutParams(params);
                }
            })
                    .build();

            Bundle facebookBundle = new FacebookAdapter.FacebookExtrasBundleBuilder()
                    .build();

            Bundle mopubBundle = new MoPubAdapter.BundleBuilder().setPrivacyIconSize(15)
                    .build();
            Bundle inmobiBundle = new Bundle();

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(MoPubAdapter.class, mopubBundle)
                    .addNetworkExtrasBundle(InMobiAdapter.class, inmobiBundle)
                    .addNetworkExtrasBundle(FacebookAdapter.class, facebookBundle).build();
            adLoader.loadAd(adRequest);
            Log.v("@LOADING", "INSTALL");
        }
    }
}
