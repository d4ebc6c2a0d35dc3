/*
 * Draws a fixed-size filled circle with a thin black outline, used as a color swatch whose fill
 * can be read and changed at runtime. Every constructor builds both paints, so setColor can rely
 * on fillPaint existing, and onMeasure computes the size, radius and center that onDraw then uses.
 */
package com.vellenex.juegosparabeber.roulette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ColorPickerCircle extends View {
	private final int borderWidth = 2;
	private final int defaultSizeDp = 40;
	private int size;
	private int radius;
	private int centerX;
	private int centerY;
	/**
	 * Fill color until one is set; the color constructor assigns it before initPaints so the fill
	 * paint starts with that color.
	 */
	private int color = -1;
	private Paint fillPaint;
	private Paint strokePaint;
	
	public ColorPickerCircle(Context context) {
		super(context);
		initPaints(context);
	}
	
	public ColorPickerCircle(Context context, int color) {
		super(context);
		this.color = color;
		initPaints(context);
	}
	
	public ColorPickerCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}
	
	public ColorPickerCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}
	
	private void initPaints(Context context){
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(color);
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(borderWidth);
		strokePaint.setColor(Color.BLACK);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(centerX, centerY, radius, fillPaint);
		// The outline is drawn after the fill so it stays visible on top of the swatch edge.
		canvas.drawCircle(centerX, centerY, radius, strokePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores both measure specs: the view is always a 40dp square, e.g. 80px at a density of
		// 2, giving radius 80/2-2 = 38 and center 40, which keeps the 2px stroke inside the
		// bounds.
		size = dpToPx(getContext(), defaultSizeDp);
		radius = (size/2)-borderWidth;
		centerX = size/2;
		centerY = size/2;
		setMeasuredDimension(size, size);
	}
	
	public int getColor(){
		return this.color;
	}
	
	public void setColor(int color){
		this.color = color;
		fillPaint.setColor(color);
		// Redraws so the new fill shows without a layout pass.
		invalidate();
	}
	
	public static int dpToPx(Context context, int dp) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
