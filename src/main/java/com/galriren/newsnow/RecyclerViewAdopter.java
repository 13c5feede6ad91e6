/*
 * Adapts a list of Model items to a RecyclerView by choosing one of four row layouts from each
 * item's view type: a headline row, a native app-install ad row, a row that prompts the user to
 * publish news, and a report row with author, text, hashtag, counters, images and videos.
 * getItemViewType reads the type from the model, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it. Ad holders request their own ad when constructed and fill
 * themselves through populateAppInstallAdView or displayCustomTemplateAd. Binding a report also
 * counts a feed view once per id, using viewed_ids, a SharedPreferences file and a Firebase
 * transaction.
 */
package com.galriren.newsnow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecyclerViewAdopter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, indexed directly by adapter position; each entry's getViewType picks the
     * layout of its row.
     */
    private List<Model> mList;
    private Context mContext;
    /**
     * Headline rows at positions below this value get the new-news background; with 3, positions
     * 0, 1 and 2 are highlighted.
     */
    private int pos_whites;
/**
 * Report ids already counted by this adapter instance; it starts empty for each new adapter, so
 * repeats across adapters are stopped only by the VIEWS_FEED preferences.
 */
ArrayList<String> viewed_ids;
    private FirebaseDatabase database;
/**
 * Child key under reports that holds the view counters for this feed.
 */
public String country;
 /**
  * Controls whether report rows show their seen and clicked counters; it is unboxed in
  * onBindViewHolder, so it must not be null.
  */
 public Boolean visible;

    /**
     * Keeps the list by reference, so later changes to it reach the rows only after the caller
     * notifies the adapter.
     */
    public RecyclerViewAdopter(Context context, List<Model> list, int pos_whites, String country,Boolean visible) {
        this.mList = list;
        this.mContext = context;
        this.pos_whites = pos_whites;
         this.viewed_ids = new ArrayList<>();
        this.database = FirebaseDatabase.getInstance();
        this.country = country;
        this.visible = visible;
    }

    /**
     * Divides by the display density; 300 px at density 2.0 gives 150 dp.
     */
    private float pxToDp(float px) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return px / density;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case 1:
                view = layoutInflater.inflate(R.layout.text, parent, false);
                viewHolder = new MyViewHolder(view);
                break;
            case 2:
                // Constructing this holder also sends an ad request, so every new type-2 holder
                // loads its own ad.
                view = layoutInflater.inflate(R.layout.native_ad_install, parent, false);
                viewHolder = new NativeAppInstallAdViewHolder(view);
                break;
            case 3:
                view = layoutInflater.inflate(R.layout.publish_news, parent, false);
                viewHolder = new HolderPublishNews(view);
                break;
            case 4:
                view = layoutInflater.inflate(R.layout.report, parent, false);
                viewHolder = new ViewHolderReport(view);
        }
        return viewHolder;
    }

    /**
     * Fills a custom template ad from its named assets Headline, Caption and MainImage, records an
     * impression, and forwards taps on the image to the ad under the MainImage name.
     */
    private void displayCustomTemplateAd(
            ViewGroup parent, final NativeCustomTemplateAd ad) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // inflate with a root attaches the layout and returns the root, so adLayout is parent
        // itself and the lookups below search all of parent.
        View adLayout = inflater.inflate(R.layout.custom_template_ad, parent);
        TextView headline = (TextView) adLayout.findViewById(R.id.headline);
        TextView caption = (TextView) adLayout.findViewById(R.id.caption);
        ImageView mainImage = (ImageView) adLayout.findViewById(R.id.mainImage);

        headline.setText(ad.getText("Headline"));
        caption.setText(ad.getText("Caption"));
        mainImage.setImageDrawable(ad.getImage("MainImage").getDrawable());

        ad.recordImpression();
        mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.performClick("MainImage");
            }
        });

    }

    /**
     * Copies the ad's assets into the views registered on adView, as
     * NativeAppInstallAdViewHolder's constructor does, so every getter here must return a
     * registered view.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // Price, store and star rating are optional; when absent they are made INVISIBLE, which
        // keeps their space in the layout rather than collapsing it.
        if (nativeAppInstallAd.getPrice() == null) {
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

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is filled, so the ad is tied to a fully populated view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Model model = mList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case 1:
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                myViewHolder.name.setText(model.getName());
                // Positions at or above pos_whites clear the background, so a recycled row
                // doesn't keep the new-news background from an earlier bind.
                if (position < pos_whites) {
                    myViewHolder.itemView.setBackgroundResource(R.drawable.background_circle_new_news);
                } else {
                    myViewHolder.itemView.setBackgroundResource(0);
                }
                myViewHolder.date.setText(model.getDate());
                break;
            case 2:

                NativeAppInstallAdViewHolder adViewHolder = (NativeAppInstallAdViewHolder) holder;
                break;
            case 3:
                HolderPublishNews holderPublishNews = (HolderPublishNews) holder;
                // Without a Facebook access token the button invites the user to become a
                // reporter; with one it reads publish_news.
                if (AccessToken.getCurrentAccessToken() == null) {
                    holderPublishNews.text.setText(R.string.become_a_reporter);
                } else {
                    holderPublishNews.text.setText(mContext.getResources().getString(R.string.publish_news));
                }
                // Sets a transformation that turns the loaded picture into a circle; it is set
                // before the URL so the loaded image goes through it, and key() names it circle.
                holderPublishNews.profile.setTransformation(new ImageRequest.Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source, int req_w, int req_h) {
                        // Crops a square of side minEdge from the centre and draws it as a circle.
                        // For a 200x120 bitmap, minEdge is 120 and the crop starts at x=40, y=0.
                        int minEdge = Math.min(source.getWidth(), source.getHeight());
                        Bitmap result = Bitmap.createBitmap(source
                                , (source.getWidth() - minEdge) / 2,
                                (source.getHeight() - minEdge) / 2,
                                minEdge,
                                minEdge);
                        // createBitmap can hand back source itself when the crop covers all of it,
                        // as for an already square picture, so source is recycled only when a new
                        // bitmap was made.
                        if (result != source) {
                            source.recycle();
                        }
                        Bitmap torecycle = result;
                        // A second square bitmap receives the circle; the cropped bitmap serves
                        // only as the shader's texture and is recycled once drawn.
                        result = Bitmap.createBitmap(minEdge, minEdge, torecycle.getConfig());
                        Canvas canvas = new android.graphics.Canvas(result);
                        Paint paint = new Paint();
                        paint.setShader(new android.graphics.BitmapShader(torecycle,
                                Shader.TileMode.CLAMP,
                                Shader.TileMode.CLAMP));
                        paint.setAntiAlias(true);
                        // r is half the side, so a circle centred at (r, r) touches all four
                        // edges; a 120-pixel square gives r = 60.
                        float r = minEdge / 2f;
                        canvas.drawCircle(r, r, r, paint);
                        torecycle.recycle();
                        return result;
                    }

                    @Override
                    public String key() {
                        return "circle";
                    }
                });
                Log.v("URL",model.getLink());
                // A signed-in user's picture is loaded from the model's link; otherwise only the
                // default Facebook picture resource is set and no URL is requested.
                if (AccessToken.getCurrentAccessToken() != null) {
                    holderPublishNews.profile.setImageUrl(model.getLink()
                            , App.getInstance().getImageLoader());
                }
                else {
                    holderPublishNews.profile.setDefaultImageResId(R.drawable.facebook_picture);
                }
                break;
            case 4:
                final ViewHolderReport holderReport = (ViewHolderReport) holder;
                holderReport.name.setText(model.getName());
                holderReport.text.setText(model.getText());
                holderReport.time.setText(model.getDate());
                // Counters use INVISIBLE when hidden, so the row keeps the same height whether or
                // not they show.
                if(visible) {
                    holderReport.views_feed.setVisibility(View.VISIBLE);
                   holderReport.views_click.setVisibility(View.VISIBLE);
                // Each counter is the localized label, one space, then the number, such as the
                // seen label followed by 12.
                holderReport.views_feed.setText(mContext.getString(R.string.seen)+" "+model.getViews_feed());
                holderReport.views_click.setText(mContext.getString(R.string.clicked)+" "+model.getViews_click());}
                else {
                    holderReport.views_feed.setVisibility(View.INVISIBLE);
                    holderReport.views_click.setVisibility(View.INVISIBLE);
                }
                // A hashtag that is null or exactly one space counts as absent and is removed from
                // the layout with GONE; otherwise it shows with a leading #.
                if (model.getHashtag()!= null && !model.getHashtag().equals(" ") ) {
                    holderReport.hashtag.setText("#"+model.getHashtag());
                    holderReport.hashtag.setVisibility(View.VISIBLE);
                }
                else {
                    holderReport.hashtag.setVisibility(View.GONE);
                }
                // Same circle crop as the publish row; for a 90x160 picture, minEdge is 90 and the
                // crop starts at x=0, y=35.
                holderReport.profile.setTransformation(new ImageRequest.Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source, int req_w, int req_h) {
                        int minEdge = Math.min(source.getWidth(), source.getHeight());
                        Bitmap result = Bitmap.createBitmap(source
                                , (source.getWidth() - minEdge) / 2,
                                (source.getHeight() - minEdge) / 2,
                                minEdge,
                                minEdge);
                        if (result != source) {
                            source.recycle();
                        }
                        Bitmap torecycle = result;
                        result = Bitmap.createBitmap(minEdge, minEdge, torecycle.getConfig());
                        Canvas canvas = new android.graphics.Canvas(result);
                        Paint paint = new Paint();
                        paint.setShader(new android.graphics.BitmapShader(torecycle,
                                Shader.TileMode.CLAMP,
                                Shader.TileMode.CLAMP));
                        paint.setAntiAlias(true);
                        float r = minEdge / 2f;
                        canvas.drawCircle(r, r, r, paint);
                        torecycle.recycle();
                        return result;
                    }

                    @Override
                    public String key() {
                        return "circle";
                    }
                });
                // Unlike the publish row, the author's picture URL is loaded whether or not anyone
                // is signed in.
                holderReport.profile.setImageUrl(model.getLink()
                        , App.getInstance().getImageLoader());
                LinearLayout layout_videos_images = holderReport.videos_images;
                // The holder is recycled between reports and media views are created anew on every
                // bind, so earlier ones must be cleared first or they would pile up.
                layout_videos_images .removeAllViews();
                if(model.getImages()  != null) {
                    // Images are added first in list order and videos after, so every image sits
                    // above every video.
                    Iterator it = model.getImages().iterator();
                    while (it.hasNext()) {
                        String url = (String) it.next();
                        NetworkImageView imageView = new NetworkImageView(mContext);
                        imageView.setImageUrl(url, App.getInstance().getImageLoader());
                        // Each image is as wide as the screen. With setAdjustViewBounds, the
                        // height follows the image's aspect ratio.
                        LinearLayout.LayoutParams LLLayoutParams = new LinearLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Margins here are raw pixels, not dp.
                        LLLayoutParams.setMargins(5, 5, 5, 5);
                        imageView.setLayoutParams(LLLayoutParams);
                        imageView.setAdjustViewBounds(true);
                        layout_videos_images.addView(imageView);
                    }
                }
                if(model.getVideos()  != null) {
                    Iterator it2 = model.getVideos().iterator();
                    while (it2.hasNext()) {
                        String url2 = (String) it2.next();
                        // Each video sits in a screen-wide container 400 dp tall; on a 400 dpi
                        // screen that is 400 × 2.5 = 1000 px.
                        RelativeLayout relativeLayout = new RelativeLayout(mContext);
                        RelativeLayout.LayoutParams relative_params = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels, (int) convertDpToPixel(400));
                        relative_params.setMargins(5, 5, 5, 5);
                        relative_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        relativeLayout.setLayoutParams(relative_params);
                        VideoView videoView = new VideoView(mContext);
                        videoView.setVideoURI(Uri.parse(url2));
                        // The video spans the container's width between both parent edges and is
                        // vertically centred; both the start/end and left/right rules are added.
                        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(mContext.getResources().getDisplayMetrics().widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        parms.addRule(RelativeLayout.ALIGN_PARENT_START);
                        parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        parms.addRule(RelativeLayout.ALIGN_PARENT_END);
                        parms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        parms.setMargins(5, 5, 5, 5);
                        parms.addRule(RelativeLayout.CENTER_VERTICAL);
                        videoView.setLayoutParams(parms);
                        // Seeks to 100 ms; playback is not started in this method.
                        videoView.seekTo(100);
                        // A play icon on a transparent background is centred over the video in the
                        // same container.
                        ImageButton imageButton = new ImageButton(mContext);
                        relativeLayout.addView(videoView);
                        imageButton.setBackgroundResource(R.drawable.transparent_drawable);
                        imageButton.setImageResource(android.R.drawable.ic_media_play);
                        RelativeLayout.LayoutParams ParamsImageButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        ParamsImageButton.addRule(RelativeLayout.CENTER_IN_PARENT);
                        imageButton.setLayoutParams(ParamsImageButton);
                        relativeLayout.addView(imageButton);
                        layout_videos_images.addView(relativeLayout);
                    }
                }
Log.v("@VIEWED",model.getText());
                 // A view counts only when the id is not in viewed_ids and its VIEWS_FEED entry
                 // still holds the default single space; marking it DONE then stops later binds on
                 // this device from counting the same report.
                 if (!viewed_ids.contains(model.getId()) && mContext.getSharedPreferences("VIEWS_FEED", Context.MODE_PRIVATE).getString(model.getId(), " ").equals(" ")) {
mContext.getSharedPreferences("VIEWS_FEED", Context.MODE_PRIVATE).edit().putString(model.getId(), "DONE").apply();
                             viewed_ids.add(model.getId());
                             // Adds one to the stored count in a transaction, so concurrent
                             // viewers don't overwrite each other's count.
                             database.getReference("reports").child(country).child(model.getId()).child("views_feed").runTransaction(new Transaction.Handler() {
                                 @Override
                                 public Transaction.Result doTransaction(MutableData mutableData) {
                                     Long views = mutableData.getValue(Long.class);
                                     // A missing counter starts at 1; otherwise it grows by one,
                                     // so 41 becomes 42.
                                     mutableData.setValue(views == null ? 1 : views + 1);
                                     return Transaction.success(mutableData);
                                 }

                                 @Override
                                 public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                 }
                             });
                         }
                else {
                             // Logs both parts of the check when the report was already counted.
                             Log.v("@@@@@",!viewed_ids.contains(model.getId())+" "+mContext.getSharedPreferences("VIEWS_FEED", Context.MODE_PRIVATE).getString(model.getId(), " "));
                         }
        break;

        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; 400 dp at 320 dpi gives 800 px.
     */
    public float convertDpToPixel(float dp){
        return dp * (mContext.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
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
     * Looks up the publish button and profile picture once, so each bind reuses them.
     */
    public static class HolderPublishNews extends RecyclerView.ViewHolder {
     public   Button  text;
        public NetworkImageView profile;
        public HolderPublishNews(View itemView) {
            super(itemView);
            text = (Button) itemView.findViewById(R.id.become_a_reporter);
            profile = (NetworkImageView) itemView.findViewById(R.id.profile);
        }
    }

    /**
     * Holds the title and date views of a headline row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
       public TextView name;
        public TextView date;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
        }
    }

    /**
     * Holds a report row's views; videos_images is the container with id content that receives
     * images and videos on each bind.
     */
    public static class ViewHolderReport extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView text;
        public TextView time;
        public NetworkImageView profile;
        public LinearLayout videos_images;
        public TextView hashtag;
        public TextView views_feed;
        public TextView  views_click;
        public ViewHolderReport(View itemView) {
            super(itemView);
            videos_images = (LinearLayout) itemView.findViewById(R.id.content);
            text = (TextView) itemView.findViewById(R.id.text);
            time = (TextView) itemView.findViewById(R.id.time);
            name = (TextView) itemView.findViewById(R.id.name);
            profile = (NetworkImageView) itemView.findViewById(R.id.profile);
            hashtag = (TextView) itemView.findViewById(R.id.hashtag);
            views_feed = (TextView) itemView.findViewById(R.id.views_feed);
            views_click = (TextView) itemView.findViewById(R.id.views_clicks);
        }
    }

    /**
     * Loads an ad as soon as it is constructed; an app-install ad goes to the view's nativeAdView
     * and a custom template ad is inflated into its adView. It is an inner class because it uses
     * mContext and the adapter's fill methods.
     */
    public class NativeDFPViewHolder extends RecyclerView.ViewHolder {

        public NativeDFPViewHolder(final View view) {
            super(view);
            AdLoader.Builder builder = new AdLoader.Builder(mContext, "/6499/example/native");

            AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // Show the app install ad.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView)view.findViewById(R.id.nativeAdView);
                    populateAppInstallAdView(ad,adView);
                }
            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
               // A failed load is only logged with its error code, and the row stays as inflated.
               Log.v("ERROR",String.valueOf(errorCode));
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .build()).forCustomTemplateAd(
                    mContext.getString(R.string.native_template_id),
                    new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                        @Override
                        public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                            ViewGroup adView = (ViewGroup) view.findViewById(R.id.adView);
                            // Display the ad.
                            displayCustomTemplateAd(adView, ad);
                        }
                    },
                    null).build();
            // The request is sent from the constructor, so each holder built makes one request.
            adLoader.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    /**
     * Expects the item view itself to be a NativeContentAdView and registers its asset views; this
     * holder requests no ad of its own.
     */
    public  class NativeContentAdViewHolder extends RecyclerView.ViewHolder {

        NativeContentAdViewHolder(final View view) {

            super(view);

            // Casting the root throws ClassCastException unless the inflated layout's root is a
            // NativeContentAdView.
            NativeContentAdView adView = (NativeContentAdView) view;

// Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setImageView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            adView.setLogoView(adView.findViewById(R.id.contentad_logo));
            adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        }
    }


    /**
     * Holder for view type 2: the root of native_ad_install must be a NativeAppInstallAdView. It
     * registers the asset views and then requests an ad, which populateAppInstallAdView writes
     * into those same views.
     */
    public class NativeAppInstallAdViewHolder extends RecyclerView.ViewHolder {
        NativeAppInstallAdViewHolder(final  View itemView) {
            super(itemView);

            final NativeAppInstallAdView adView = (NativeAppInstallAdView) itemView;

            // Registration has to come before any ad is shown, because populateAppInstallAdView
            // reads the views back through these getters.
            adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));
            AdLoader.Builder builder = new AdLoader.Builder(mContext, "/6499/example/native");
            AdLoader adLoader = builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // Show the app install ad.
                  populateAppInstallAdView(ad,adView);
                }
            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.v("ERROR", String.valueOf(errorCode));
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .build()).forCustomTemplateAd(
                    mContext.getString(R.string.native_template_id),
                    new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                        @Override
                        public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                            // This local adView hides the outer one and looks up a container with
                            // id adView in the item view.
                            ViewGroup adView = (ViewGroup) itemView.findViewById(R.id.adView);
                            // Display the ad.
                            displayCustomTemplateAd(adView, ad);
                        }
                    },
                    null).build();
            // One request per holder built; when RecyclerView recycles the holder it keeps the ad
            // it already has, since onBindViewHolder binds nothing for type 2.
            adLoader.loadAd(new PublisherAdRequest.Builder().build());
        }
    }
}
