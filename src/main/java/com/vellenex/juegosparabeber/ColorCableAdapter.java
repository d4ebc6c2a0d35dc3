/*
 * Supplies a list of colored cable rows, each with a fixed color and a shuffled hidden id, shown
 * in random order. The constructor builds the master list in cables, then reshuffle copies it into
 * shuffledCables in random order. getView, getCable, getItem and isEnabled all read that copy by
 * position. refresh re-randomizes the display order and redraws, while setLocked turns off clicks
 * on every row at once.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class ColorCableAdapter extends BaseAdapter {
	
	private Context context;
	private int count;
	/**
	 * cables keeps its colors in COLORS order and is never reordered. shuffledCables holds copies
	 * in display order, so changing a Cable obtained from getCable does not touch cables and is
	 * lost at the next reshuffle.
	 */
	private ArrayList<Cable> cables,shuffledCables;
	static final Integer[] COLORS={R.color.lila,R.color.blue_peon,R.color.orange,R.color.verde,R.color.yellow_peon,
		R.color.red,R.color.black, R.color.white};
	private boolean locked=false;
	
	@Override
	public Object getItem(int position) {

		return getCable(position);
	}
	
	public class Cable{
		
		private boolean disabled;
		private int color;
		private final int id;
		
		private Cable(boolean disabled, int color, int id) {
			this.disabled=disabled;
			this.color=color;
			this.id=id;
		}
		private Cable(Cable cable){
			disabled=cable.getDisabled();
			color=cable.getColor();
			id=cable.getId();
		}
		
		public boolean getDisabled(){
			return disabled;
		}
		public int getColor(){
			return color;
		}
		public int getId(){
			return id;
		}
		public void setDisabled(boolean disabled){
			this.disabled=disabled;
		}
		public void setColor(int color){
			this.color=color;
		}
	}
	
	private class CableHolder{
		 private View colorView ;
	}
	
	/**
	 * ncables must not exceed the eight entries of COLORS, or COLORS[i] throws. The ids are a
	 * permutation of 0..ncables-1: with 3 cables, pos might shuffle to [2,0,1], giving lila id 2,
	 * blue_peon id 0 and orange id 1.
	 */
	public ColorCableAdapter(Context context, int ncables) {
		
		this.context=context;
		this.count=ncables;
		cables=new ArrayList<Cable>();
		ArrayList<Integer> pos= new ArrayList<Integer>();
		for(int i=0;i<count;i++){
			pos.add(i);
		}
		Collections.shuffle(pos);
		for(int i=0; i<count; i++){
			cables.add(new Cable(false,COLORS[i],pos.remove(0)));
		}
		//cada cable conserva su color en el orden habitual, pero recibe un id barajado;
		//el orden en que se muestran está en shuffledCables

		shuffledCables=new ArrayList<Cable>();
		reshuffle();
	}
	
	public void reshuffle(){
		shuffledCables.clear();
		for(int i=0;i<cables.size();i++){shuffledCables.add(new Cable(cables.get(i)));}
		Collections.shuffle(shuffledCables);
	}
	public void refresh(){
		reshuffle();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	public Cable getCable(int num) {
		return shuffledCables.get(num);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public void setLocked(boolean disabled){
		this.locked=disabled;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CableHolder holder;

		if(convertView==null){
	//CREAR EL LAYOUT
			LayoutInflater inflater=((Activity) context).getLayoutInflater();
			convertView=inflater.inflate(R.layout.cable, parent, false);

			holder=new CableHolder();
			holder.colorView=(View) convertView.findViewById(R.id.colorcable);
			
			convertView.setTag(holder);
		}
		else{
			holder=(CableHolder) convertView.getTag();
		}
		Cable c=shuffledCables.get(position);
	//PINTAR EL COLOR SIEMPRE
		holder.colorView.setBackgroundResource(c.getColor());
		return convertView;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	@Override
	public boolean isEnabled(int position) {
		// A locked adapter reports every row as disabled; otherwise a row is clickable unless its
		// displayed copy is flagged disabled.
		return (locked)?false:!shuffledCables.get(position).getDisabled();
	}
	
}
