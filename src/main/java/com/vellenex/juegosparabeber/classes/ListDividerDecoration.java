/*
 * Draws a divider taken from the theme's listDivider attribute between RecyclerView items and
 * reserves room for it through item offsets. In a vertical list a horizontal line is drawn under
 * every child except the last visible one. That line is inset on the left by a dimension resource
 * and on the right by the activity margin. In a horizontal list a vertical line is drawn to the
 * right of every child, spanning the parent's padded height.
 */
package com.vellenex.juegosparabeber.classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellenex.juegosparabeber.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	private static final int[] dividerAttrs = {android.R.attr.listDivider};
	
	
	private Drawable divider;
	
	private int marginRes = R.dimen.i2ti_marginleft_textviews;
	/**
	 * Zero stands for no custom color, so a caller passing 0 gets the gray default.
	 */
	private int dividerColor = 0;
	
	private int orientation;
	private Context context;

	public ListDividerDecoration(Context context, int orientation) {
		initDivider(context, orientation); 
	}
	
	public ListDividerDecoration(Context context, int orientation, boolean inset, int color) {
		// With inset false the left edge uses the activity margin, the same amount the right edge
		// is inset by.
		marginRes = inset ? marginRes : R.dimen.activity_horizontal_margin;
		if (color != 0) dividerColor = color;
		initDivider(context, orientation);
	}
	
	private void initDivider(Context context, int orientation) {
		this.context = context;
		final TypedArray a = context.obtainStyledAttributes(dividerAttrs);
		divider = a.getDrawable(0);
		// SRC_IN paints the chosen color through the drawable's shape; without one the drawable is
		// tinted gray with SRC_ATOP.
		if (dividerColor != 0) {
			divider.setColorFilter(dividerColor, PorterDuff.Mode.SRC_IN);
		} else {
			divider.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
		}
		a.recycle();
		setOrientation(orientation);
	}
	
	public void setOrientation(int orientation) {
		if (orientation != LinearLayoutManager.VERTICAL && 
				orientation != LinearLayoutManager.HORIZONTAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}
	
	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawHorizontalDividers(c, parent);
		} else {
			drawVerticalDividers(c, parent);
		}
	}
	
	public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
		final int left = (int) context.getResources().getDimension(marginRes);
		final int right = parent.getMeasuredWidth() - (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);

		final int childCount = parent.getChildCount();
		// Stopping at childCount-1 leaves no line under the last visible child. Example: a child
		// whose bottom is 200, with bottomMargin 0 and a divider 2 pixels tall, gets a line from
		// 200 to 202.
		for (int i = 0; i < childCount-1; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}
	
	public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int left = child.getRight() + params.rightMargin;
			final int right = left + divider.getIntrinsicWidth();
			divider.setBounds(left, top, right, bottom);
			divider.draw(canvas);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			// Every item, the last included, gets extra space below it (or to its right) equal to
			// the divider's intrinsic size.
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}


}
