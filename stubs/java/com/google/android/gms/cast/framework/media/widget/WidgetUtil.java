/*
 * Stand-in for the Cast framework's UI helper, under the name the project's expanded controller
 * uses: a blurred copy of a bitmap, and a drawable tinted with a colour resource (0: untinted).
 */
package com.google.android.gms.cast.framework.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public final class WidgetUtil {
    private WidgetUtil() {
    }

    public static Bitmap blur(Context context, Bitmap bitmap) {
        // Blurs by scaling down to an eighth and back up, with filtering.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public static Drawable getTintedDrawable(Context context, int colorResId, int drawableResId) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableResId).mutate());
        if (colorResId != 0) {
            DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(context, colorResId));
        }
        return drawable;
    }
}
