package com.vellenex.juegosparabeber.roulette;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that measures itself as a square from the smaller of the two offered specs.
 */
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
		// Compares raw measure specs, which carry the mode in their high bits, so the minimum is
		// only meaningful when both specs share a mode.
		int min = Math.min(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(min, min);
	}
}
