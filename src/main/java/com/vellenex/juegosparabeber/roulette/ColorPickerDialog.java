/*
 * Builds a dialog with a grid of colors read from a resource array and shows it as soon as it is
 * constructed, so callers only need to create it. A tap on a grid cell passes that color and its
 * index to the listener and closes the dialog.
 */
package com.vellenex.juegosparabeber.roulette;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.vellenex.juegosparabeber.R;

public class ColorPickerDialog extends AlertDialog.Builder {

	Context context;
	OnColorPickedListener listener;
	int[] colors;
	/**
	 * Stays -1 until a cell is tapped.
	 */
	int selectedPosition = -1;

	public ColorPickerDialog(Context context, OnColorPickedListener listener) {
		super(context);

		this.listener = listener;
		this.context = context;

		setupGrid();
	}

	private void setupGrid() {
		colors = context.getResources().getIntArray(R.array.color_picker_colors);

		View view = LayoutInflater.from(context).inflate(
				R.layout.gridview_colors, null);

		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl);
		GridView gv = (GridView) view.findViewById(R.id.gv);
		ColorGridAdapter adapter = new ColorGridAdapter(context, colors);

		setTitle(context.getResources().getString(R.string.select_a_color));
		setView(rl);
		gv.setAdapter(adapter);

		// show() returns the dialog instance that the item click handler below needs in order to
		// dismiss itself after reporting the choice.
		final AlertDialog dialog = show();

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// selectedPosition records the tapped index, which listeners receive as the
				// position.
				selectedPosition = position;
				listener.onColorPicked(colors[position], selectedPosition);
				dialog.dismiss();
			}
		});
	}

	public interface OnColorPickedListener {
		public void onColorPicked(int color, int position);
	}
}
