/*
 * Receives bitmaps fetched for the ad artwork and shows each non-null one in the activity's ad
 * image view, hiding the ad-in-progress label. A null bitmap leaves both views unchanged.
 */
package com.google.android.gms.cast.framework.media.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.internal.ImageFetchListener;

final class ArtworkListener implements ImageFetchListener {

    /**
     * The activity whose ad views are updated; set once in the constructor.
     */
    private ExpandedControllerActivity activity;

    ArtworkListener(ExpandedControllerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onImageFetched(Bitmap bitmap) {
        if (bitmap != null) {
            if (this.activity.adInProgressLabel != null) {
                this.activity.adInProgressLabel.setVisibility(View.GONE);
            }

            if (this.activity.adImageView != null) {
                this.activity.adImageView.setVisibility(View.VISIBLE);
                this.activity.adImageView.setImageBitmap(bitmap);
            }
        }
    }
}
