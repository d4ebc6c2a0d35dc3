/*
 * Feeds a fixed list of drawable images to an adapter view, one ImageView for each entry of
 * imageIds.
 */
package com.vellenex.juegosparabeber;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter{
	private Context context;
	
	public ImageAdapter(Context c){
		context = c;
	}
	@Override
	public int getCount(){
		// The count is the array length, which is 24 entries.
		return imageIds.length;
	}
	
	@Override
	public Object getItem(int position){
		// Items have neither an object nor a stable id, so callers index imageIds by position.
		return null;
	}
	
	@Override
	public long getItemId(int position){
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ImageView imageView;
		// A recycled view can be cast safely because this method only ever creates ImageViews.
		if(convertView == null){
			imageView = new ImageView(this.context);
		}else{
			imageView = (ImageView) convertView;
		} 
		
		imageView.setImageResource(imageIds[position]);
		// CENTER_INSIDE together with adjustViewBounds shrinks large images to fit without
		// cropping and keeps their aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setAdjustViewBounds(true);
		return imageView;
	}
	
	// Imagenes de los retos de la aplicacion
	static final Integer[] imageIds = {
			R.drawable.retos_04, R.drawable.retos_06, R.drawable.retos_07, 
			R.drawable.retos_03, R.drawable.retos_08, R.drawable.retos_02,
			R.drawable.retos_09, R.drawable.retos_10, R.drawable.retos_05,
			R.drawable.retos_11,R.drawable.retos_01, R.drawable.retos_12,
			R.drawable.retos_04a, R.drawable.retos_06a, R.drawable.retos_07a,
			R.drawable.retos_03a, R.drawable.retos_08a, R.drawable.retos_02a,
			R.drawable.retos_09a, R.drawable.retos_10a, R.drawable.retos_05a,
			R.drawable.retos_11a,R.drawable.retos_01a, R.drawable.retos_12a
	};

}
