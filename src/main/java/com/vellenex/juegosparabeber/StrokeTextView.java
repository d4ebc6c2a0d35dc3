/*
 * Draws text with an outline: onDraw first draws the text with a stroke paint in the outline color
 * and width, then lets TextView draw the normal text on top. The outline is centered horizontally
 * in the view and drawn on the view's baseline.
 */
package com.vellenex.juegosparabeber;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrokeTextView extends TextView {

    /**
     * Color and width start at 0 until the setters are called, and they are read at the next draw.
     */
    private int strokeColor;
    private int strokeWidth;
    private TextPaint strokePaint;

    public StrokeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public StrokeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(final Context context) {
        super(context);
    }

    public void setStrokeColor(final int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(final int width) {
        strokeWidth = width;
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        if (strokePaint == null) {
            strokePaint = new TextPaint();
        }

        // Copies size, typeface and flags from the view's paint so the outline matches the shape
        // of the glyphs.
        strokePaint.setTextSize(this.getTextSize());
        strokePaint.setTypeface(this.getTypeface());
        strokePaint.setFlags(this.getPaintFlags());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);

        final String text = (String) this.getText().toString();
        final float textLength = strokePaint.measureText(text);
        final float viewWidth = this.getWidth();

        // Centers the outline whatever the gravity: a 300-pixel view with 200-pixel text starts it
        // at 50.
        final float startPosition = (viewWidth - textLength) / 2.0f;
        final float baseHeight = this.getBaseline();

        canvas.drawText(text, startPosition, baseHeight, strokePaint);

        // The normal text is drawn over the stroke, so only the part of the outline outside the
        // glyphs shows.
        super.onDraw(canvas);
    }

}
