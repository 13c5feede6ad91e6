// Stand-in for the Volley variant's NetworkImageView (Volley is replaced, see
// com.android.volley.VolleyError): an ImageView that loads its URL through an ImageLoader, with an
// optional transformation; the default image shows while loading, without a URL and on failure.
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {

    private String mUrl;
    private int mDefaultImageId;
    private ImageLoader mImageLoader;
    private ImageRequest.Transformation mTransformation;
    // Cache key of the image shown or on its way, null when there is none.
    private String mRequestedKey;
    private boolean mLoaded;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImage();
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
        if (!mLoaded) {
            showDefault();
        }
    }

    // Applies to the next setImageUrl.
    public void setTransformation(ImageRequest.Transformation transformation) {
        mTransformation = transformation;
    }

    private void loadImage() {
        if (mUrl == null || mImageLoader == null) {
            mRequestedKey = null;
            mLoaded = false;
            showDefault();
            return;
        }
        final String key = ImageLoader.getCacheKey(mUrl, mTransformation);
        if (key.equals(mRequestedKey)) {
            // Already shown or on its way (a recycled row bound again).
            return;
        }
        mRequestedKey = key;
        mLoaded = false;
        // Unlike Volley's view, loading starts at once rather than on layout, so width and height
        // are 0 before the first layout, and older requests are never cancelled.
        Bitmap cached = mImageLoader.get(mUrl, getWidth(), getHeight(), mTransformation,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // A row rebound to another URL meanwhile ignores the old answer.
                        if (key.equals(mRequestedKey)) {
                            mLoaded = true;
                            setImageBitmap(bitmap);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (key.equals(mRequestedKey)) {
                            showDefault();
                        }
                    }
                });
        if (cached != null) {
            mLoaded = true;
            setImageBitmap(cached);
        } else {
            showDefault();
        }
    }

    private void showDefault() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }
}
