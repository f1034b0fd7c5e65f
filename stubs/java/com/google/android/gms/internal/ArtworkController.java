/*
 * Stand-in for the Cast framework's artwork controller that the project's expanded
 * controller uses: shows the first image of the media on the device, and the placeholder view
 * until there is one.
 */
package com.google.android.gms.internal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;

/**
 * Remembers the shown image URL so that repeated status updates fetch nothing new; a new URL shows
 * the placeholder until its fetch returns a bitmap, and a failed fetch leaves the placeholder
 * showing.
 */
public class ArtworkController extends UIController {
    private final ImageView imageView;
    private final View placeholder;
    private final ImageFetcher fetcher;
    private Uri shown;

    public ArtworkController(final ImageView imageView, Activity activity, ImageHints hints, View placeholder) {
        this.imageView = imageView;
        this.placeholder = placeholder;
        this.fetcher = new ImageFetcher(activity.getApplicationContext(), hints);
        fetcher.listener = new ImageFetchListener() {
            @Override
            public void onImageFetched(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    showImage(true);
                }
            }
        };
    }

    @Override
    public void onMediaStatusUpdated() {
        RemoteMediaClient client = getRemoteMediaClient();
        MediaInfo mediaInfo = client == null ? null : client.getMediaInfo();
        Uri uri = null;
        if (mediaInfo != null && mediaInfo.getMetadata() != null && !mediaInfo.getMetadata().getImages().isEmpty()) {
            uri = mediaInfo.getMetadata().getImages().get(0).getUrl();
        }
        if (uri == null) {
            fetcher.clear();
            shown = null;
            showImage(false);
        } else if (!uri.equals(shown)) {
            shown = uri;
            showImage(false);
            fetcher.fetch(uri);
        }
    }

    private void showImage(boolean image) {
        imageView.setVisibility(image ? View.VISIBLE : View.INVISIBLE);
        if (placeholder != null) {
            placeholder.setVisibility(image ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
