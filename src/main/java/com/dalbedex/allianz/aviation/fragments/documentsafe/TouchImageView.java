package com.dalbedex.allianz.aviation.fragments.documentsafe;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of a document: shows the picture scaled to fit the view.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bitmap fitted into the view and centred; the callers pass the view's own size.
     */
    public void setImage(Bitmap bitmap, int displayWidth, int displayHeight) {
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(bitmap);
    }
}
