// Stand-in for Nachos' chip (com.hootsuite.nachos.chip): a span drawn as a rounded box with its
// text, over one token and the space after it.
package com.hootsuite.nachos.chip;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * In Nachos, Chip is an interface and the spans are ChipSpan objects; here Chip is itself the span
 * class, and NachoTextView creates it directly with its colours.
 */
public class Chip extends ReplacementSpan {

    private final CharSequence text;
    private ColorStateList background;
    private int textColor;

    public Chip(CharSequence text, ColorStateList background, int textColor) {
        this.text = text;
        this.background = background;
        this.textColor = textColor;
    }

    public CharSequence getText() {
        return text;
    }

    public void setColors(ColorStateList background, int textColor) {
        this.background = background;
        this.textColor = textColor;
    }

    @Override
    public String toString() {
        return text.toString();
    }

    private static float padding(Paint paint) {
        return paint.getTextSize() / 3;
    }

    @Override
    public int getSize(Paint paint, CharSequence s, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        // box plus a gap of one padding before the next chip
        return Math.round(paint.measureText(text, 0, text.length()) + 3 * padding(paint));
    }

    @Override
    public void draw(Canvas canvas, CharSequence s, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        float pad = padding(paint);
        float width = paint.measureText(text, 0, text.length()) + 2 * pad;
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        if (background != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(background.getDefaultColor());
            float radius = (bottom - top) / 2f;
            canvas.drawRoundRect(new RectF(x, top, x + width, bottom), radius, radius, paint);
        }
        paint.setColor(textColor);
        canvas.drawText(text, 0, text.length(), x + pad, y, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}
