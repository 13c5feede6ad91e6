// Stand-in for Android-Image-Cropper (not served by any registry): a small working replacement.
// An ImageView that loads and shows a picture from a Uri. There is no crop overlay to draw, so
// the overlay switch is only kept.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    public enum Guidelines {
        OFF
    }

    public enum CropShape {
        RECTANGLE
    }

    public enum ScaleType {
        FIT_CENTER(ImageView.ScaleType.FIT_CENTER);

        final ImageView.ScaleType imageViewScaleType;

        ScaleType(ImageView.ScaleType imageViewScaleType) {
            this.imageViewScaleType = imageViewScaleType;
        }
    }

    private boolean showCropOverlay = true;

    public CropImageView(Context context) {
        super(context);
        setAdjustViewBounds(true);
    }

    public void setShowCropOverlay(boolean show) {
        showCropOverlay = show;
    }

    public void setScaleType(ScaleType scaleType) {
        setScaleType(scaleType.imageViewScaleType);
    }

    // Loads the picture later on the main thread and shows it.
    public void setImageUriAsync(final Uri uri) {
        // The picture is decoded at full size on the main thread, unlike the library, which loads
        // and downsamples it in the background.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    Log.e("CropImageView", "Can't load " + uri, e);
                }
            }
        });
    }
}
