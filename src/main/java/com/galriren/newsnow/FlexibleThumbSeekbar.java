package com.galriren.newsnow;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/**
 * The distance slider of the feed; its range (0 to 10) is set in the layout.
 */
public class FlexibleThumbSeekbar extends AppCompatSeekBar {

    public FlexibleThumbSeekbar(Context context) {
        super(context);
    }

    /**
     * Inflating the slider from the layout calls this two-argument constructor.
     */
    public FlexibleThumbSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
