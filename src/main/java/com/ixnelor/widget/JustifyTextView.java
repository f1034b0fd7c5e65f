/*
 * Draws a TextView's lines itself so each full line spans the text width. Gaps between words are
 * widened, while the last line, lines ending in a newline, and one-word lines are drawn as they
 * are.
 */
package com.ixnelor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that justifies its text: every line but the last of a paragraph is stretched to the
 * full width by widening the gaps between its words.
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * super.onDraw is not called, so the paint's color and drawable state are set here, and every
     * line is drawn from the layout's line ranges and baselines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        String text = getText().toString();
        float width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.substring(layout.getLineStart(i), layout.getLineEnd(i));
            float x = getCompoundPaddingLeft();
            float y = getExtendedPaddingTop() + layout.getLineBaseline(i);
            String[] words = line.trim().split(" +");

            // The last line, a line ending a paragraph, and a line of one word are drawn trimmed
            // and left-aligned.
            if (i == layout.getLineCount() - 1 || line.endsWith("\n") || words.length < 2) {
                canvas.drawText(line.trim(), x, y, paint);
                continue;
            }

            // The free space is split evenly between words. For example, a width of 200 with
            // letters measuring 140 across 4 words gives a gap of (200 - 140) / 3 = 20.
            float gap = (width - paint.measureText(line.trim().replace(" ", ""))) / (words.length - 1);
            for (String word : words) {
                canvas.drawText(word, x, y, paint);
                x += paint.measureText(word) + gap;
            }
        }
    }
}
