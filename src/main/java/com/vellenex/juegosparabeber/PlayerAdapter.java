/*
 * Binds a list of JugadorV34 players to grid cells that show avatar, name and points. Each
 * inflated cell keeps a ViewHolder in its tag, so a recycled cell skips the findViewById lookups.
 * The adapter keeps the caller's list itself rather than a copy. Changes to that list show after
 * the adapter is notified.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Clase utilizada para cargar los jugadores dentro del juego "Juega ya".
 *
 */
public class PlayerAdapter extends BaseAdapter {
	Context context;
	ArrayList<JugadorV34> players;
	
	public PlayerAdapter(Context c, ArrayList<JugadorV34> players){
		this.context = c;
		this.players = players;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Reports that not every item is enabled; this class does not override isEnabled.
		return false;
	}
	
	@Override
	public int getCount(){
		return players.size();
	}
	
	@Override
	public Object getItem(int position){
		return this.getPlayer(position);
	}
	
	
	public JugadorV34 getPlayer(int index){
		return this.players.get(index);
	}
	
	@Override
	public long getItemId(int position){
		// Every row returns id 0, so the id cannot tell players apart.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View rowView = convertView;
		ViewHolder viewHolder = null;
		if(rowView == null){
			// The context must be an Activity because of this cast.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.gridview_rebote, parent, false);
			viewHolder = new ViewHolder();
			
			viewHolder.avatarView = (ImageView)rowView.findViewById(R.id.juegayanew_image);
			viewHolder.titleView = (TextView)rowView.findViewById(R.id.juegayanew_title);
			viewHolder.pointsView = (TextView)rowView.findViewById(R.id.juegayanew_pts);
			viewHolder.gridLayout = (LinearLayout)rowView.findViewById(R.id.juegayanew_llgrid);
			// The tag holds the holder; the else branch reads it back when the cell is recycled.
			rowView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder)rowView.getTag();	
		}
		
		JugadorV34 player = players.get(position);
		
		viewHolder.avatarView.setImageResource(player.getAvatarID());
		viewHolder.titleView.setText(player.getNombre());
		// For example, 12 points appear as "12 pts".
		viewHolder.pointsView.setText(String.format("%s pts", player.getPuntos()));
		
		return rowView;
   }
	
	/**
	 * Caches the child views of one cell.
	 */
	private class ViewHolder{
		private LinearLayout gridLayout;
		private ImageView avatarView;
		private TextView titleView;
		private TextView pointsView;		
	}

	
}
