/*
 * Stand-in for the Cast framework's ad breaks view that the project's expanded
 * controller uses: laid over the seek bar, it marks where the media's ad breaks are; setMax takes
 * the seek bar's range, setAdBreaks the ad breaks (null: none).
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.cast.AdBreakInfo;

import java.util.List;

public class AdBreaksView extends View {
    private final Paint paint = new Paint();
    private int max = 1;
    private List<AdBreakInfo> adBreaks;

    public AdBreaksView(Context context) {
        super(context);
        paint.setColor(Color.YELLOW);
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setAdBreaks(List<AdBreakInfo> adBreaks) {
        this.adBreaks = adBreaks;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adBreaks == null) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (AdBreakInfo adBreak : adBreaks) {
            float x = getPaddingLeft() + width * Math.min(adBreak.getPlaybackPositionInMs(), max) / (float) max;
            canvas.drawRect(x - 2, getPaddingTop(), x + 2, getHeight() - getPaddingBottom(), paint);
        }
    }
}
