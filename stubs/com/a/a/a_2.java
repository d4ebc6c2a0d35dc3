// Stand-in for the obfuscated letter-tile drawable library: a square tile of one colour with a
// text centred on it. a() = builder, ShapeBuilder.a() = begin config, ConfigBuilder
// a/b/c(int) = width/height/text colour, ConfigBuilder.b() = end config,
// ShapeBuilder.a(text, color) = build.
package com.a.a;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

public class a_2 extends ShapeDrawable {
    private final String text;
    private final Paint textPaint;
    private final int width;
    private final int height;

    private a_2(ShapeBuilder builder, String text, int color) {
        super(new RectShape());
        this.text = text;
        this.width = builder.width;
        this.height = builder.height;
        getPaint().setColor(color);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static ShapeBuilder a() {
        return new ShapeBuilder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.centerX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * This builder keeps only width, height and text colour. The public library's builder also
     * offers font, text size, bold, upper case, border and round or oval shapes, so here every
     * tile is a plain rectangle with text sized to half its shorter side.
     */
    public static class ShapeBuilder {
        private int width = -1;
        private int height = -1;
        private int textColor = Color.WHITE;

        public ConfigBuilder a() {
            return new ConfigBuilder(this);
        }

        public a_2 a(String text, int color) {
            return new a_2(this, text, color);
        }
    }

    public static class ConfigBuilder {
        private final ShapeBuilder shape;

        ConfigBuilder(ShapeBuilder shape) {
            this.shape = shape;
        }

        public ConfigBuilder a(int width) {
            shape.width = width;
            return this;
        }

        public ConfigBuilder b(int height) {
            shape.height = height;
            return this;
        }

        public ConfigBuilder c(int textColor) {
            shape.textColor = textColor;
            return this;
        }

        public ShapeBuilder b() {
            return shape;
        }
    }
}
