package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adaptador utilizado para cargar los jugadores en una lista de selección de jugadores.
 */
public class PlayerListAdapter extends ArrayAdapter<JugadorV34> {

	private final Activity activity;
	private ArrayList<JugadorV34> players;
	
	public PlayerListAdapter(Activity activity, ArrayList<JugadorV34> players){
		// The same list is passed to ArrayAdapter; the count comes from the players field.
		super(activity, R.layout.alertdialog_listview_retosapp, players);
		this.activity = activity;
		this.players = players;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent){
		LayoutInflater inflater = activity.getLayoutInflater();
		
		// A new row is inflated on every call, and the recycled view is ignored.
		view = inflater.inflate(R.layout.alertdialog_listview_retosapp, null, true);
		
		TextView name = (TextView)view.findViewById(R.id.nombre_pj);
		TextView points = (TextView)view.findViewById(R.id.puntos_pj);
		ImageView avatar = (ImageView)view.findViewById(R.id.foto_pj);
		name.setText(players.get(position).getNombre());
		points.setText(players.get(position).getPuntos()+"pts");
		avatar.setImageResource(players.get(position).getAvatarID());
		return view;
	}
	
	public void setPlayers(ArrayList<JugadorV34> players){
		// This replaces the list used by getView and getCount.
		this.players = players;
	}

	@Override
	public int getCount(){
		return players.size();
	}

}
