/*
 * Feeds a grid one ColorPickerCircle per entry of the colors array, in array order. getItem boxes
 * the int color, the position doubles as the item id, and getView builds a new circle on every
 * call instead of reusing convertView.
 */
package com.vellenex.juegosparabeber.roulette;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * One color circle per color, in the order of the array.
 */
public class ColorGridAdapter extends BaseAdapter {

	private Context context;
	private int[] colors;

	public ColorGridAdapter(Context context, int[] colors) {
		this.context = context;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return new ColorPickerCircle(context, colors[position]);
	}
}
