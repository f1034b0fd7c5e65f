/*
 * Stand-in for the Cast framework's image fetcher that the project's expanded
 * controller uses: fetch(Uri) fetches an image off the main thread, scaled to the hints' size when
 * they give one, and hands it to the listener on the main thread; clear() drops a pending fetch.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.framework.media.ImageHints;

import java.io.InputStream;
import java.net.URL;

public class ImageFetcher {
    public ImageFetchListener listener;
    private final ImageHints hints;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Uri pending;

    public ImageFetcher(Context context, ImageHints hints) {
        this.hints = hints;
    }

    public void fetch(final Uri uri) {
        pending = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // No image: the callback gets null.
                }
                if (bitmap != null && hints.getWidthInPixels() > 0 && hints.getHeightInPixels() > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, hints.getWidthInPixels(), hints.getHeightInPixels(), true);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(pending) && listener != null) {
                            pending = null;
                            listener.onImageFetched(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void clear() {
        pending = null;
    }
}
