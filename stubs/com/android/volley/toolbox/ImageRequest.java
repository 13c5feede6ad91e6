// Stand-in for the Volley variant's ImageRequest (Volley is replaced, see
// com.android.volley.VolleyError): decodes the fetched bytes with BitmapFactory and runs them
// through an optional Transformation, off the main thread.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ImageRequest extends Request<Bitmap> {

    // Changes a decoded bitmap before it is cached and shown; key() names the change in the cache key.
    public interface Transformation {
        Bitmap transform(Bitmap source, int maxWidth, int maxHeight);

        String key();
    }

    private final Response.Listener<Bitmap> mListener;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final Transformation mTransformation;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        Transformation transformation, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mTransformation = transformation;
    }

    @Override
    protected Bitmap parseNetworkResponse(byte[] data) throws Exception {
        // Unlike Volley's ImageRequest, the image is decoded at full size, and only the
        // transformation sees maxWidth and maxHeight.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new VolleyError("not an image: " + getUrl());
        }
        if (mTransformation != null) {
            bitmap = mTransformation.transform(bitmap, mMaxWidth, mMaxHeight);
        }
        return bitmap;
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        mListener.onResponse(response);
    }
}
