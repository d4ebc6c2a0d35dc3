/*
 * Image view that forces itself square by measuring with the smaller of the width and height
 * offered by its parent.
 */
package com.vellenex.juegosparabeber.roulette;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RouletteShadowView extends ImageView {

	public RouletteShadowView(Context context) {
		super(context);
	}
	
	public RouletteShadowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RouletteShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Compares the sizes, not the raw specs, whose high bits carry the mode.
		int min = MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec) ? widthMeasureSpec : heightMeasureSpec;
		// Passing one spec for both axes keeps its mode as well, e.g. a width of 300 and a height
		// of 500 give a 300 square.
		super.onMeasure(min, min);
	}
}
