// Stand-in for the Volley variant's ImageLoader (Volley is replaced, see
// com.android.volley.VolleyError): loads images through the RequestQueue and keeps them in the
// given ImageCache under the URL plus the transformation's key.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        mRequestQueue = queue;
        mCache = imageCache;
    }

    static String getCacheKey(String url, ImageRequest.Transformation transformation) {
        return transformation == null ? url : url + "#T" + transformation.key();
    }

    // Answers the cached bitmap at once, or null after starting the load; the listeners then hear
    // later on the main thread.
    Bitmap get(String url, int maxWidth, int maxHeight, ImageRequest.Transformation transformation,
               final Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        final String cacheKey = getCacheKey(url, transformation);
        // Unlike Volley, a miss always queues a new request, and requests already in flight for
        // the same key are not joined.
        Bitmap cached = mCache.getBitmap(cacheKey);
        if (cached != null) {
            return cached;
        }
        mRequestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                mCache.putBitmap(cacheKey, bitmap);
                listener.onResponse(bitmap);
            }
        }, maxWidth, maxHeight, transformation, errorListener));
        return null;
    }
}
